/*
 * Drives the sign-in screen through its QQ, WeChat and Weibo buttons with a fake third-party
 * identity held in system properties, then checks which screen the app opens. A first sign-in must
 * open ThirdRegisterUserInfoActivity with the nickname already filled in, and finishing that form
 * must reach MainActivity with the account known to the server. An account that is already
 * registered goes straight to MainActivity. An unreachable server also falls back to the form. The
 * launch, click, next, idleFor and data helpers are inherited from JobTestBase.
 */
package com.prirabex.voicegames.ui.activity.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.webapi.AccountApi;
import com.ralbevio.sd.R;
import com.ralbevio.sd.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;

import java.net.URLEncoder;

/** Signing in with QQ, WeChat and Weibo (the sign-in stand-ins answer for the identity in voicegames.third.*). */
public class ThirdLoginJobsTest extends JobTestBase {

    @After
    public void forgetIdentity() {
        // Each test sets its own identity before launching, so clearing all three here keeps one
        // test's identity from reaching the next.
        System.clearProperty("voicegames.third.openid");
        System.clearProperty("voicegames.third.nickname");
        System.clearProperty("voicegames.third.sex");
    }

    private static void identity(String openid, String nickname) {
        System.setProperty("voicegames.third.openid", openid);
        System.setProperty("voicegames.third.nickname", nickname);
        // Every identity uses the same sex value, "f"; only the openid and nickname differ between
        // tests.
        System.setProperty("voicegames.third.sex", "f");
    }

    /** a first sign-in: the registration form comes pre-filled, and finishing it registers and logs in */
    private void registersThroughTheForm(Activity form, String nickname, String openid, int type) {
        assertEquals(nickname, ((EditText) form.findViewById(R.id.nickname_text)).getText().toString());
        click(form, R.id.register_finish_button);
        next(form, MainActivity.class);
        // Asks the server directly through loginThird to confirm the account was stored with the
        // nickname under "nick". The type numbers the tests pass are 2 for QQ, 1 for WeChat and 3
        // for Weibo.
        assertEquals(nickname, data(AccountApi.getInstance().loginThird(openid, type)).get("nick").getAsString());
    }

    @Test
    public void firstQqLoginRegisters() {
        identity("QQ0001", "企鹅用户");
        Activity start = launch();
        click(start, R.id.qq_login_layout);
        registersThroughTheForm(next(start, ThirdRegisterUserInfoActivity.class), "企鹅用户", "QQ0001", 2);
    }

    @Test
    public void firstWeChatLoginRegisters() {
        identity("wx0001", "微信用户");
        Activity start = launch();
        click(start, R.id.wechat_login_layout);
        // WeChat answers through the app's own WXEntryActivity
        next(start, WXEntryActivity.class);
        // The registration form is expected only after WXEntryActivity, one step later than for QQ
        // and Weibo.
        registersThroughTheForm(next(start, ThirdRegisterUserInfoActivity.class), "微信用户", "wx0001", 1);
    }

    @Test
    public void firstWeiboLoginRegisters() {
        identity("1234567890", "微博用户");
        Activity start = launch();
        click(start, R.id.weibo_login_layout);
        registersThroughTheForm(next(start, ThirdRegisterUserInfoActivity.class), "微博用户", "1234567890", 3);
    }

    @Test
    public void laterLoginGoesStraightIn() throws Exception {
        // Registering this openid with type 3 beforehand makes the following Weibo sign-in a
        // returning one. The nickname goes in URL-encoded.
        data(AccountApi.getInstance().registerThird("1234567890", 3, URLEncoder.encode("微博老用户", "UTF-8"), 1, "1990-01-01"));
        identity("1234567890", "微博老用户");
        Activity start = launch();
        click(start, R.id.weibo_login_layout);
        // Lets 1600 ms of scheduled work run before MainActivity is expected.
        idleFor(1600);
        next(start, MainActivity.class);
    }

    @Test
    public void failedServerAnswerLeadsToRegistration() {
        identity("QQ0002", "企鹅用户");
        data(AccountApi.getInstance().registerThird("QQ0002", 2, "x", 1, "1990-01-01"));
        Activity start = launch();
        // Set after launch and after the account was registered, so the account exists but the
        // sign-in request fails; the expected result is the registration form, not an error
        // screen.
        System.setProperty("voicegames.http", "http://127.0.0.1:1/"); // the server can no longer be reached
        click(start, R.id.qq_login_layout);
        next(start, ThirdRegisterUserInfoActivity.class);
    }
}
