/*
 * Each test sets the build channel in the application's meta-data before opening any screen, then
 * follows the user's taps to the web page that channel leads to. It checks only the address the
 * page's WebView last loaded. `encrypted` rebuilds the data parameter that address is expected to
 * end with, so the channel pages' addresses can be compared exactly. The promotion test also walks
 * a full registration through the stub server, including the SMS code it hands out.
 */
package com.prirabex.voicegames.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.ui.activity.other.CreditActivity;
import com.prirabex.voicegames.ui.activity.setting.PublicWebModuleActivity;
import com.prirabex.voicegames.ui.activity.user.RegisterGetPassActivity;
import com.prirabex.voicegames.ui.activity.user.RegisterUserInfoActivity;
import com.ralbevio.sd.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The pages some channels show: the rewarded download, the credit mall and the promotion after a first registration. */
public class ChannelPagesJobsTest extends JobTestBase {

    /** the channel the app was built for (the build writes it into the application's meta-data) */
    private static void channel(int code) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes into the shadow package info in place, so later reads of channel_code by the app
        // see this value; it must run before the screen under test is created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("channel_code", code);
    }

    private static String url(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.my_webView)).getLastLoadedUrl();
    }

    /** the page address carries what the server encrypted for this user and channel type */
    private static String encrypted(long uid, int type) {
        // Example: uid 7 and type 2 give the text "7|2", whose Base64 is "N3wy", so the address
        // must end with "data=N3wy".
        return Base64.getEncoder().encodeToString((uid + "|" + type).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void creditMallOnItsChannel() {
        // On channel 16 the user tab shows the download entry, and tapping it opens the credit
        // mall rather than a plain web page.
        channel(16);
        Activity me = tab(loggedIn(), "user_tab");
        assertEquals(View.VISIBLE, me.findViewById(R.id.download_layout).getVisibility());
        click(me, R.id.download_layout);
        CreditActivity mall = next(me, CreditActivity.class);
        long uid = LoginUserSession.getInstance().getUsserId();
        // The key is the MD5 of the salt text directly followed by the uid's decimal digits; the
        // URL is the failure message so a mismatch shows the whole address.
        assertTrue(url(mall), url(mall).endsWith("uid=" + uid + "&key=" + MyCrptyUtils.MD5("YOUR_KEY_SALT" + uid)));
    }

    @Test
    public void rewardedDownloadOnItsChannel() {
        // On channel 1 the same entry opens the generic web page, titled and carrying type 2 in
        // its encrypted data.
        channel(1);
        Activity me = tab(loggedIn(), "user_tab");
        click(me, R.id.download_layout);
        PublicWebModuleActivity page = next(me, PublicWebModuleActivity.class);
        assertEquals("有奖下载", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertTrue(url(page), url(page).endsWith("data=" + encrypted(LoginUserSession.getInstance().getUsserId(), 2)));
    }

    @Test
    public void promotionAfterAFirstRegistration() {
        channel(34);
        Activity start = launch();
        click(start, R.id.register_button);
        Activity reg = next(start, RegisterGetPassActivity.class);
        type(reg, R.id.input_mobile_edit, "13800000011");
        // The next-step tap asks the stub server for a code, so smsCode can only read it after
        // this click.
        click(reg, R.id.register_next_step_img);
        type(reg, R.id.input_yanzhen_code, smsCode("13800000011"));
        type(reg, R.id.input_password, "secret1");
        click(reg, R.id.register_button);
        Activity info = next(reg, RegisterUserInfoActivity.class);
        type(info, R.id.nickname_text, "小明");
        click(info, R.id.sex_select_female);
        click(info, R.id.register_finish_button);
        MainActivity main = next(info, MainActivity.class);

        // the first open of the main screen shows the guide mask; closing it offers the promotion
        click(main, R.id.show_mask_layout);
        // The right button of the offer dialog accepts it; settle then lets the web page start
        // before next looks for it.
        latestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
        settle();
        PublicWebModuleActivity page = next(main, PublicWebModuleActivity.class);
        // Type 1 marks the post-registration promotion, against type 2 for the rewarded download
        // above.
        assertTrue(url(page), url(page).endsWith("data=" + encrypted(LoginUserSession.getInstance().getUsserId(), 1)));
    }
}
