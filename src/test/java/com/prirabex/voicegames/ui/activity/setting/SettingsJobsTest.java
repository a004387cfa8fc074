package com.prirabex.voicegames.ui.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.service.VoiceGameService;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.UserActivity;
import com.prirabex.voicegames.ui.view.refresh.XListViewTest;
import com.prirabex.voicegames.ui.view.whell.WheelView;
import com.ralbevio.sd.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import stubserver.Store;

/** Me tab: call, message and push settings, feedback, settings screen (about, rate, cache) and the upgrade. */
public class SettingsJobsTest extends JobTestBase {

    private UserSettingActivity settings() {
        UserActivity user = meTab();
        click(user, R.id.setting_layout);
        return next(user, UserSettingActivity.class);
    }

    private AboutActivity about() {
        UserSettingActivity settings = settings();
        click(settings, R.id.about_layout);
        return next(settings, AboutActivity.class);
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private MsgSettingActivity msgSettings() {
        UserActivity user = meTab();
        click(user, R.id.call_in_setting_layout);
        return next(user, MsgSettingActivity.class);
    }

    @Test
    public void callAndMessageSettingsAreSavedAndSent() {
        MsgSettingActivity settings = msgSettings();
        boolean ring = AppSharedData.voiceIsSelected();
        boolean vibrate = AppSharedData.vibrationIsSelected();
        boolean strangers = AppSharedData.strangerIsSelected();
        click(settings, R.id.notify_voice);
        click(settings, R.id.notify_vibration);
        click(settings, R.id.notify_free_stranger_msg);
        assertEquals(!ring, AppSharedData.voiceIsSelected());
        assertEquals(!vibrate, AppSharedData.vibrationIsSelected());
        assertEquals(!strangers, AppSharedData.strangerIsSelected());
        assertEquals(strangers ? 0 : 1, server.store.user(myId()).strange);

        // do-not-disturb: switched on, then a start hour one later is picked
        click(settings, R.id.notify_free_time);
        SelectFreeTimeActivity pick = next(settings, SelectFreeTimeActivity.class);
        String before = AppSharedData.getFreeTimeStr();
        WheelView start = pick.findViewById(R.id.start_free_view);
        int row = start.getSelectedView().getHeight();
        XListViewTest.drag(start, 50, 2 * row, 2 * row - 1.3f * row);
        idleFor(2000);
        click(pick, R.id.save_text);
        returnResult(pick, settings);
        String period = AppSharedData.getFreeTimeStr();
        assertNotEquals(before, period);
        assertTrue(AppSharedData.timeIsSelected());
        Store.User u = server.store.user(myId());
        assertEquals(1, u.restStatus);
        assertEquals(period, u.restTime);
        assertEquals("免打扰时段[" + period + "]",
                ((TextView) settings.findViewById(R.id.free_time_text)).getText().toString());
    }

    @Test
    public void aSettingThatCannotBeSentIsShown() {
        MsgSettingActivity settings = msgSettings();
        boolean strangers = AppSharedData.strangerIsSelected();
        server.stop();
        click(settings, R.id.notify_free_stranger_msg);
        assertEquals(settings.getString(R.string.user_submit_failure), toast());
        assertEquals(strangers, AppSharedData.strangerIsSelected());
    }

    @Test
    public void pushSettingIsSavedAndSent() {
        UserSettingActivity settings = settings();
        click(settings, R.id.jpush_notif);
        PushNotifySettingActivity push = next(settings, PushNotifySettingActivity.class);
        assertTrue(AppSharedData.getPushNotifySelectType(myId(), 1));
        click(push, R.id.select_call);
        assertFalse(AppSharedData.getPushNotifySelectType(myId(), 1));
        assertEquals("1,0,1", server.store.user(myId()).pushSettings);
    }

    @Test
    public void feedbackIsSent() {
        UserActivity user = meTab();
        click(user, R.id.feedback_layout);
        FeedBackActivity feedback = next(user, FeedBackActivity.class);
        type(feedback, R.id.feedback_contact, "qq 12345");
        type(feedback, R.id.feedback_content, "通话声音有点小");
        click(feedback, R.id.feedback_submit);
        assertEquals(feedback.getString(R.string.feed_back_success), toast());
        idleFor(1500);
        assertTrue(feedback.isFinishing());
        assertTrue(server.store.logs().contains("feedback " + myId() + " qq 12345: 通话声音有点小"));
    }

    @Test
    public void aboutShowsVersionAgreementAndSite() {
        AboutActivity about = about();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.apk_version)).getText().toString());
        click(about, R.id.look_xieyi_text);
        PublicWebModuleActivity page = next(about, PublicWebModuleActivity.class);
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        WebView web = page.findViewById(R.id.my_webView);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).getLastLoadedUrl());
        click(about, R.id.open_address_layout);
        Intent site = nextIntent();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor-site.example", site.getDataString());
    }

    @Test
    public void rateTheAppAndClearTheCache() throws IOException {
        UserSettingActivity settings = settings();
        click(settings, R.id.evaluation_layout);
        assertEquals("market://details?id=com.ralbevio.sd", nextIntent().getDataString());

        // my signature (as downloaded at login), another voice and a downloaded package
        LoginUserSession.getInstance().setUserSign("http://127.0.0.1:" + server.httpPort + "/files/mine.g729",
                "none.g729");
        File mine = write(FileManager.FileType.Audio, LoginUserSession.getMyNetRecorderName());
        File other = write(FileManager.FileType.Audio, "other.g729");
        File apk = write(FileManager.FileType.Temp, "abc_voicegame.apk");
        click(settings, R.id.clear_cache);
        idleFor(2100);
        assertEquals("清理完成", toast());
        assertTrue(mine.exists());
        assertFalse(other.exists());
        assertFalse(apk.exists());
    }

    private static File write(FileManager.FileType type, String name) throws IOException {
        File f = new File(FileManager.getInitModelFullDir(type, name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1900]);
        }
        return f;
    }

    @Test
    public void noNewVersionWhenTheServerHasTheInstalledOne() {
        AboutActivity about = about();
        click(about, R.id.app_upgrade_layout);
        assertEquals(about.getString(R.string.is_new_version), toast());
    }

    /** the server offers version 1.1; returns its package */
    private byte[] publish(boolean rightMd5) throws Exception {
        byte[] apk = "PK\u0003\u0004 voicegame 1.1".getBytes("UTF-8");
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        server.store.publishVersion("1.1", "修复问题;提升音质", "voicegame-1.1.apk", apk,
                "http://127.0.0.1:" + server.httpPort + "/files/voicegame-1.1.apk",
                rightMd5 ? md5 : new StringBuilder(md5).reverse().toString());
        return apk;
    }

    /** logs in: the main screen finds the new version and offers it; the user accepts */
    private MainActivity acceptUpgrade() {
        MainActivity main = loggedIn();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("修复问题\n提升音质",
                ((TextView) dialog.findViewById(R.id.control_customize_dialog_text)).getText().toString());
        assertTrue(dialog.findViewById(R.id.dialog_right_button_layout).performClick());
        settle();
        return main;
    }

    @Test
    public void newVersionIsDownloadedCheckedAndInstalled() throws Exception {
        byte[] apk = publish(true);
        MainActivity main = acceptUpgrade();
        Intent install = nextIntent();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void downloadWithOtherMd5IsNotInstalled() throws Exception {
        publish(false);
        acceptUpgrade();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_file_is_eoor), toast());
        assertNull(nextIntent());
        File temp = new File(FileManager.getInitModelFullDir(FileManager.FileType.Temp));
        assertEquals(0, temp.list().length);
        // the download is over: the user may check and download again
        assertFalse(VoiceGameService.NewVersionUpgradeing());
    }
}
