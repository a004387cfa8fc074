/*
 * Runs the account flows from app launch through the start, register and login screens, and checks
 * both what the screens show and what server.store keeps. Tests launch or restart the app and
 * follow each started activity with next. Accounts are made either through the screens or directly
 * through AccountApi, so only the flow under test goes through the UI. State held in
 * LoginUserSession survives restartApp, which is how auto-login and a refused stored password are
 * exercised. The SMS code comes from smsCode and is either delivered to the app or typed by hand.
 */
package com.prirabex.voicegames.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.setting.SelectBirthdayBottomActivity;
import com.prirabex.voicegames.voip.ImPeer;
import com.prirabex.voicegames.webapi.AccountApi;
import com.ralbevio.sd.R;

import org.junit.Test;

import stubserver.Store;

/** Account jobs of the start, register and login screens, run from the launcher against the stand-in server. */
public class AccountJobsTest extends JobTestBase {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartLeadsToStartScreen() {
        // With nobody logged in, launch lands on AppStartActivity and not on the main screen.
        assertEquals(AppStartActivity.class, launch().getClass());
    }

    @Test
    public void registerWithSmsCodeThenProfileIntoMain() {
        Activity start = launch();
        click(start, R.id.register_button);
        Activity reg = next(start, RegisterGetPassActivity.class);
        type(reg, R.id.input_mobile_edit, "13800000011");
        click(reg, R.id.register_next_step_img);
        // the code arrives by SMS and SmsReceiver fills it in
        deliverSms("13800000011");
        // The field must hold exactly the code the server issued for this number.
        assertEquals(smsCode("13800000011"), text(reg, R.id.input_yanzhen_code));
        type(reg, R.id.input_password, "secret1");
        click(reg, R.id.register_button);

        Activity info = next(reg, RegisterUserInfoActivity.class);
        type(info, R.id.nickname_text, "小明");
        // Female is chosen here, and the server's sex field is expected to be 1 below.
        click(info, R.id.sex_select_female);
        click(info, R.id.birthday_layout);
        Activity birthday = next(info, SelectBirthdayBottomActivity.class);
        // The bottom picker is saved unchanged, so its starting date becomes the birthday.
        click(birthday, R.id.save_text);
        returnResult(birthday, info);
        // The shown date is read back for the later comparison, so the test does not depend on the
        // picker's starting date.
        String chosen = text(info, R.id.show_birthday_text);
        click(info, R.id.register_finish_button);

        next(info, MainActivity.class);
        // Reaching MainActivity also finishes the register screen.
        assertTrue(reg.isFinishing());
        Store.User u = server.store.user(LoginUserSession.getInstance().getUsserId());
        assertEquals("13800000011", u.mobile);
        assertEquals("小明", u.nick);
        assertEquals(1, u.sex);
        // The server pads months and days with 0 and the screen does not. replaceAll("-0", "-")
        // turns 1995-06-05 into 1995-6-5 so the two match.
        assertEquals(chosen, u.birth.replaceAll("-0", "-"));
        assertEquals(9, u.status);
    }

    @Test
    public void profileLeftOpenIsAskedAtLoginAndNeedsNoBirthday() {
        // the account was made, its profile never saved: the login leads to the profile form
        JsonObject code = data(AccountApi.getInstance().getRegistrationCode("13800000051"));
        data(AccountApi.getInstance().registrationSetPassword("13800000051", code.get("regcode").getAsString(),
                "secret1"));
        Activity info = logIn("13800000051", "secret1");
        // With no saved profile, the login leads to the profile form instead of the main screen.
        assertEquals(RegisterUserInfoActivity.class, info.getClass());
        type(info, R.id.nickname_text, "小周");
        click(info, R.id.sex_select_male);
        // The form is finished with no birthday picked and still opens the main screen.
        click(info, R.id.register_finish_button);
        next(info, MainActivity.class);
        // The profile now counts as saved, so a restart logs in straight to the main screen.
        assertEquals(MainActivity.class, restartApp().getClass());
    }

    @Test
    public void logInRefusesWrongPasswordWithServerMessage() {
        // The account is made on the server side, so the login screen is the only UI step.
        registerAccount("13800000021", "secret1", "老王");
        Activity start = launch();
        click(start, R.id.login_button);
        Activity login = next(start, UserLoginActivity.class);
        type(login, R.id.input_username, "13800000021");
        type(login, R.id.input_password, "wrong12");
        click(login, R.id.user_login_button);
        // The toast shows the server's message for the wrong password.
        assertEquals("密码错误", toast());
        // The login screen stays open, so the right password is retried on the same screen.
        assertTrue(!login.isFinishing());

        type(login, R.id.input_password, "secret1");
        click(login, R.id.user_login_button);
        next(login, MainActivity.class);
    }

    @Test
    public void autoLoginAtNextLaunchAndBackToLoginWhenPasswordChanged() {
        loggedIn("13800000031", "secret1", "小李");
        // With the session stored, a restart logs in again without showing the login screen.
        assertEquals(MainActivity.class, restartApp().getClass());

        // the password is changed elsewhere: the stored one is refused (700) at the next launch
        long id = LoginUserSession.getInstance().getUsserId();
        // The password changes through the API and not the app, so the session still holds
        // secret1.
        data(AccountApi.getInstance().updatePassword(id, "secret1", "secret2"));
        Activity start = restartApp();
        // The stored password is refused at launch, so the app goes to the start screen and then
        // on to login, where the dialog gives the reason.
        assertEquals(AppStartActivity.class, start.getClass());
        Activity login = next(start, UserLoginActivity.class);
        assertEquals("此暖暖账号登录异常,请尝试重新登录",
                ((TextView) latestDialog().findViewById(R.id.control_customize_dialog_text)).getText().toString());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() {
        registerAccount("13800000041", "secret1", "小张");
        Activity start = launch();
        click(start, R.id.login_button);
        Activity login = next(start, UserLoginActivity.class);
        click(login, R.id.forget_pass_text);
        Activity reset = next(login, RegisterGetPassActivity.class);
        type(reset, R.id.input_mobile_edit, "13800000041");
        click(reset, R.id.register_next_step_img);
        // the code typed by hand from the SMS
        type(reset, R.id.input_yanzhen_code, smsCode("13800000041"));
        type(reset, R.id.input_password, "newpass1");
        click(reset, R.id.register_button);
        // A successful reset logs straight in to the main screen.
        next(reset, MainActivity.class);

        Activity again = restartApp();
        assertEquals(MainActivity.class, again.getClass());
        // The session keeps the new password, and the restart above used it to log in.
        assertEquals("newpass1", LoginUserSession.getInstance().getUserPassword());
    }

    @Test
    public void registerScreenChecksMobileCodeAndPassword() {
        Activity start = launch();
        click(start, R.id.register_button);
        Activity reg = next(start, RegisterGetPassActivity.class);
        // An empty mobile number is refused first, before its format is checked.
        click(reg, R.id.register_next_step_img);
        assertEquals("请输入手机号码", toast());
        // "12345" is too short to pass the mobile format check.
        type(reg, R.id.input_mobile_edit, "12345");
        click(reg, R.id.register_next_step_img);
        assertEquals("请输入正确的手机号码", toast());

        type(reg, R.id.input_mobile_edit, "13800000051");
        click(reg, R.id.register_next_step_img);
        type(reg, R.id.input_password, "secret1");
        // With a code requested but not typed, the code check comes before the password check.
        click(reg, R.id.register_button);
        assertEquals("请输入验证码", toast());
        type(reg, R.id.input_yanzhen_code, smsCode("13800000051"));
        // "abc" has 3 characters, below the 6 to 30 range the toast names.
        type(reg, R.id.input_password, "abc");
        click(reg, R.id.register_button);
        assertEquals("密码长度为6到30位", toast());
    }

    @Test
    public void loginElsewhereKicksBackToLoginWithReason() throws Exception {
        loggedIn("13800000061", "secret1", "小赵");
        // The app's IM login must be up before a second peer signs in as the same user.
        awaitImLogin();
        // A second ImPeer signs in with the same user id and password on the server's IM port.
        ImPeer elsewhere = new ImPeer(server.imPort, LoginUserSession.getInstance().getUsserId(), "secret1");
        try {
            // The app goes back to the start screen on its own and then on to login, where the
            // dialog gives the reason.
            Activity start = next(null, AppStartActivity.class);
            next(start, UserLoginActivity.class);
            assertEquals("此暖暖账号已在其他设备上登录",
                    ((TextView) latestDialog().findViewById(R.id.control_customize_dialog_text)).getText().toString());
        } finally {
            // The peer is closed in finally, so its connection does not outlive a failed
            // assertion.
            elsewhere.close();
        }
    }
}
