/*
 * Drives account settings screens through clicks and typed fields, then checks toasts, the
 * visibility of settings rows, the server's stored user record and the local session and database.
 * Each test reaches UserSettingActivity through settings(), starting from loggedIn(), from logIn
 * after server-side setup, or from a third-party login on the launcher. The QQ test sets a system
 * property that the After method clears, so it cannot affect later tests.
 */
package com.prirabex.voicegames.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.db.DB_MyUsers;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.UserActivity;
import com.prirabex.voicegames.ui.activity.user.AppStartActivity;
import com.prirabex.voicegames.webapi.AccountApi;
import com.ralbevio.sd.R;

import org.junit.After;
import org.junit.Test;

/** Account jobs of the settings screen (Main → Me → Settings), run from the launcher against the stand-in server. */
public class AccountSettingJobsTest extends JobTestBase {

    @After
    public void forgetQqUser() {
        System.clearProperty("voicegames.third.openid");
    }

    private UserSettingActivity settings(MainActivity main) {
        // The Me tab is its own activity inside MainActivity, looked up by its tag after its tab
        // button is clicked.
        click(main, R.id.tab_user_layout);
        UserActivity me = tab(main, "user_tab");
        click(me, R.id.setting_layout);
        return next(me, UserSettingActivity.class);
    }

    @Test
    public void changePasswordWhileLoggedIn() {
        UserSettingActivity settings = settings(loggedIn());
        click(settings, R.id.update_password_layout);
        Activity change = next(settings, UpdatePasswordActivity.class);
        // Old, new and repeated passwords are all filled in; the final login through AccountApi
        // with the new password shows the server took the change.
        type(change, R.id.old_password, "secret1");
        type(change, R.id.new_password, "secret2");
        type(change, R.id.repeat_password, "secret2");
        click(change, R.id.title_finish);
        assertEquals("密码修改成功", toast());
        assertTrue(change.isFinishing());
        data(AccountApi.getInstance().userLogin("13800000001", "secret2"));
    }

    @Test
    public void changePasswordScreenChecksItsFields() {
        UserSettingActivity settings = settings(loggedIn());
        click(settings, R.id.update_password_layout);
        Activity change = next(settings, UpdatePasswordActivity.class);
        // Errors are checked in the order the screen reports them: empty fields first, then a new
        // password of 3 characters, outside 6 to 30, then a repeat that differs. After each error
        // the screen stays open.
        click(change, R.id.title_finish);
        assertEquals("密码不能为空", toast());
        type(change, R.id.old_password, "secret1");
        type(change, R.id.new_password, "abc");
        type(change, R.id.repeat_password, "abc");
        click(change, R.id.title_finish);
        assertEquals("密码长度为6-30位", toast());
        type(change, R.id.new_password, "secret2");
        type(change, R.id.repeat_password, "secret3");
        click(change, R.id.title_finish);
        assertEquals("两次输入的新密码不一致", toast());
        assertTrue(!change.isFinishing());
    }

    @Test
    public void bindPhoneToQqAccount() {
        // Creates the third-party account directly through AccountApi; its id is kept to read the
        // server's record after binding.
        long id = data(AccountApi.getInstance().registerThird("QQ0123456789ABCDEF", 2, "小周", 1, "1990-01-01"))
                .get("id").getAsLong();
        System.setProperty("voicegames.third.openid", "QQ0123456789ABCDEF");
        Activity start = launch();
        click(start, R.id.qq_login_layout);
        // Time advances so the launcher can finish logging in and move on to MainActivity.
        idleFor(1600);
        UserSettingActivity settings = settings(next(start, MainActivity.class));
        // A third-party account without a phone has no password row in settings; binding a phone
        // makes the row appear.
        assertEquals(View.GONE, settings.findViewById(R.id.update_password_layout).getVisibility());

        click(settings, R.id.phone_bind_layout);
        Activity bind = next(settings, BindPhoneActivity.class);
        type(bind, R.id.update_input_new_mobile, "13800000071");
        // The first step sends the number, after which the SMS code arrives; the second step
        // submits the password.
        click(bind, R.id.register_next_step_img);
        deliverSms("13800000071");
        type(bind, R.id.update_input_password, "secret1");
        click(bind, R.id.register_next_step_img);
        assertEquals("绑定成功，下次可使用手机号登录", toast());
        idleFor(1600);
        // The bind screen's result goes back to settings, which then shows the password row.
        returnResult(bind, settings);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.update_password_layout).getVisibility());
        assertEquals("13800000071", server.store.user(id).mobile);
        // The bound phone and the new password now log in through AccountApi.
        data(AccountApi.getInstance().userLogin("13800000071", "secret1"));
    }

    @Test
    public void changeBoundPhone() {
        UserSettingActivity settings = settings(loggedIn());
        long id = LoginUserSession.getInstance().getUsserId();
        click(settings, R.id.phone_bind_layout);
        Activity update = next(settings, UpdateBindPhoneActivity.class);
        // This screen takes the current password and the new number first; the code that smsCode
        // returns for that number is typed before the second step.
        type(update, R.id.update_input_password, "secret1");
        type(update, R.id.update_input_new_mobile, "13800000081");
        click(update, R.id.register_next_step_img);
        type(update, R.id.input_yanzhen_code, smsCode("13800000081"));
        click(update, R.id.register_next_step_img);
        assertEquals("修改绑定成功，下次请用账号登录", toast());
        idleFor(1600);
        assertTrue(update.isFinishing());
        assertEquals("13800000081", server.store.user(id).mobile);
        // The session's user name follows the new number, as the server record does.
        assertEquals("13800000081", LoginUserSession.getInstance().getUserName());
    }

    @Test
    public void logOutClearsAccountAndFriendsAndShowsStart() {
        long friend = registerAccount("13800000091", "secret1", "好友");
        long me = registerAccount("13800000001", "secret1", "测试用户");
        // The friendship is made from the friend's side, yet after login the local friend table
        // holds one entry.
        serverCall("Friend.FriendAdd", "userId", friend, "friendId", me);
        MainActivity main = (MainActivity) logIn("13800000001", "secret1");
        UserSettingActivity settings = settings(main);
        assertEquals(1, DB_MyUsers.getUserCount());
        assertEquals(1, DB_MyFriends.getUserCount());

        click(settings, R.id.login_out_text);
        // performClick returns true only when the exit button has a click listener, so the
        // assertion also checks that the button is wired.
        assertTrue(latestDialog().findViewById(R.id.exit_app_layout).performClick());
        settle();
        next(settings, AppStartActivity.class);
        // Logging out empties both local tables and closes MainActivity, leaving the start screen.
        assertEquals(0, DB_MyUsers.getUserCount());
        assertEquals(0, DB_MyFriends.getUserCount());
        assertTrue(main.isFinishing());
    }
}
