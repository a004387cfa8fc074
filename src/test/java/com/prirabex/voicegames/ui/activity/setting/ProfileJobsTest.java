/*
 * Drives the Me tab's profile card and its editor screens by clicking through them under
 * Robolectric, then checks the stub server's stored user, the login session and the text on
 * screen. The helpers chain together: profile() opens the editor from the Me tab; pickBirthday and
 * signScreen open child screens from that editor; record() starts and stops a take. Each flow
 * clicks the child screen's finish or save control before returnResult hands the answer back to
 * the profile screen, which then shows the saved value.
 */
package com.prirabex.voicegames.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.UserActivity;
import com.prirabex.voicegames.ui.view.refresh.XListViewTest;
import com.prirabex.voicegames.ui.view.whell.WheelView;
import com.ralbevio.sd.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicLong;

import stubserver.Store;

/** Me tab: the profile card and the profile editors (avatar, nickname, birthday, sex, voice signature). */
public class ProfileJobsTest extends JobTestBase {

    private PerfectUserInfoActivity profile() {
        return profile(meTab());
    }

    private PerfectUserInfoActivity profile(UserActivity user) {
        // Tapping the card starts the editor, and next() takes that started activity as a
        // PerfectUserInfoActivity.
        click(user, R.id.show_userinfo_layout);
        return next(user, PerfectUserInfoActivity.class);
    }

    /** a new account whose stored birthday is the given one, logged in, on the Me tab */
    private UserActivity meTabBornOn(String birthday) {
        long id = registerAccount("13800000001", "secret1", "测试用户");
        // The birthday is written into the store after registration but before logging in, so the
        // login already receives it.
        server.store.user(id).birth = birthday;
        MainActivity main = (MainActivity) logIn("13800000001", "secret1");
        click(main, R.id.tab_user_layout);
        return tab(main, "user_tab");
    }

    /** the birthday picker is opened, each given wheel is pushed up by a row (its next value), and the date saved */
    private void pickBirthday(PerfectUserInfoActivity profile, int... wheelIds) {
        click(profile, R.id.birthday_layout);
        SelectBirthdayActivity pick = next(profile, SelectBirthdayActivity.class);
        for (int wheelId : wheelIds) {
            WheelView wheel = pick.findViewById(wheelId);
            // The height of one row sets how far to drag, so the same code works whatever size a
            // row is laid out at.
            int row = wheel.getSelectedView().getHeight();
            // Drags from three rows down to 1.7 rows, 1.3 rows upward in all, so the wheel settles
            // one value further on. For a 40 px row it goes from y=120 to y=68 at x=50.
            XListViewTest.drag(wheel, 50, 3 * row, 3 * row - 1.3f * row);
            // Lets the wheel's scroll finish before the next wheel is moved or the date is saved.
            idleFor(2000);
        }
        click(pick, R.id.title_finish);
        returnResult(pick, profile);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileCardShowsMyAccount() {
        UserActivity user = meTab();
        assertEquals("测试用户", text(user, R.id.nick_name));
        // The label carries two spaces after the colon, and the assertion matches them exactly.
        assertEquals("ID:  " + myId(), text(user, R.id.user_id));
        assertTrue(text(user, R.id.user_age_sex).startsWith("女 "));
    }

    @Test
    public void avatarBecomesASystemFace() {
        PerfectUserInfoActivity profile = profile();
        click(profile, R.id.select_picture_layout);
        SelectPictureActivity pick = next(profile, SelectPictureActivity.class);
        GridView grid = pick.findViewById(R.id.show_picture_grid);
        // The picker offers exactly one system face to this account.
        assertEquals(1, grid.getAdapter().getCount());
        // A click is simulated on the adapter's view at position 0, the only face in the grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        settle();
        returnResult(pick, profile);
        String face = server.store.user(myId()).face;
        // The face path is passed as the assertion message, so a failure shows the stored value.
        assertTrue(face, face.endsWith("/files/faces/female/1.png"));
        assertEquals(face, LoginUserSession.getInstance().getCurrentUserFacePath());
    }

    @Test
    public void nicknameIsChanged() {
        PerfectUserInfoActivity profile = profile();
        click(profile, R.id.nickname_layout);
        UpdateNickNameActivity edit = next(profile, UpdateNickNameActivity.class);
        // The leading and trailing spaces are typed on purpose: the stored and displayed nickname
        // must come back trimmed.
        type(edit, R.id.user_nickname, "  新名字 ");
        click(edit, R.id.title_finish);
        returnResult(edit, profile);
        assertEquals("新名字", server.store.user(myId()).nick);
        assertEquals("新名字", text(profile, R.id.nickname_text));
    }

    @Test
    public void emptyNicknameIsRefused() {
        PerfectUserInfoActivity profile = profile();
        click(profile, R.id.nickname_layout);
        UpdateNickNameActivity edit = next(profile, UpdateNickNameActivity.class);
        // The clear button empties the field, so saving meets an empty nickname.
        click(edit, R.id.clear_image);
        click(edit, R.id.title_finish);
        assertEquals(edit.getString(R.string.nickname_empty), toast());
        // A refused nickname keeps the editor open and leaves the stored nick unchanged.
        assertFalse(edit.isFinishing());
        assertEquals("测试用户", server.store.user(myId()).nick);
    }

    @Test
    public void birthdayIsChanged() {
        PerfectUserInfoActivity profile = profile();
        // Only the year wheel moves, so the month and day stay as they were and only the year
        // advances by one.
        pickBirthday(profile, R.id.year_view);
        assertEquals("1996-06-15", server.store.user(myId()).birth);
        assertEquals("1996-06-15", text(profile, R.id.show_birthday_text));
    }

    @Test
    public void birthdayInAShorterMonthTakesItsLastDay() {
        // Moving from May 31 to June, which has 30 days, clamps the day to the month's last day:
        // 1995-05-31 becomes 1995-06-30.
        pickBirthday(profile(meTabBornOn("1995-05-31")), R.id.month_view);
        assertEquals("1995-06-30", server.store.user(myId()).birth);
    }

    @Test
    public void constellationShowsOnceABirthdayIsSet() {
        // With an empty stored birthday, the constellation view starts out hidden.
        UserActivity user = meTabBornOn("");
        assertEquals(View.GONE, user.findViewById(R.id.user_age_constellation).getVisibility());
        PerfectUserInfoActivity profile = profile(user);
        // No wheel is moved, so whatever date the picker opens on is saved.
        pickBirthday(profile);
        profile.finish();
        // Pausing and resuming the Me tab makes it reread the profile and show the constellation.
        controllerOf(user).pause().resume();
        assertEquals(View.VISIBLE, user.findViewById(R.id.user_age_constellation).getVisibility());
    }

    @Test
    public void sexIsChangedWhenItsScreenIsOpened() {
        PerfectUserInfoActivity profile = profile();
        // nothing in the app opens this screen: it is opened the way the profile screen handles its answer
        profile.startActivityForResult(new Intent(profile, SelectSexActivity.class)
                .putExtra(SelectSexActivity.From_key, 1).putExtra(SelectSexActivity.Sex_Str, 1), 1004);
        SelectSexActivity sex = next(profile, SelectSexActivity.class);
        click(sex, R.id.activity_male_layout);
        returnResult(sex, profile);
        // Male is stored as 0 and shown as 男.
        assertEquals(0, server.store.user(myId()).sex);
        assertEquals("男", text(profile, R.id.sex_text));
    }

    /** the microphone is granted and the voice signature screen opened from the profile */
    private UpdateSoundSignActivity signScreen(PerfectUserInfoActivity profile) {
        // The microphone permission must be granted before the screen is opened.
        microphone();
        click(profile, R.id.sign_layout);
        return next(profile, UpdateSoundSignActivity.class);
    }

    /** starts recording and lets the given real time pass (the app times the take on its own thread) */
    private void record(UpdateSoundSignActivity sign, long millis) throws InterruptedException {
        // performClick returns true only when a listener is attached, so this also checks that the
        // button is wired.
        assertTrue(sign.findViewById(R.id.start_recorder_btn).performClick());
        // Real time has to pass because the app times the take on its own thread.
        Thread.sleep(millis);
        // Runs the tasks that the recording thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        click(sign, R.id.start_recordering_btn);
    }

    @Test
    public void voiceSignatureIsRecordedPlayedAndUploaded() throws Exception {
        // An atomic counter is used because the AudioTrack listener may run off the test thread.
        final AtomicLong played = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.addAndGet(data.length);
            }
        });
        PerfectUserInfoActivity profile = profile();
        UpdateSoundSignActivity sign = signScreen(profile);
        record(sign, 3000);
        long bytes = FileManager.getFileByTypeName(FileManager.FileType.Audio, "recorder_sign_temp.g729").length();
        // Requires at least 3800 bytes and a whole multiple of 38 bytes.
        assertTrue("recorded " + bytes, bytes >= 2 * 1900 && bytes % 38 == 0);

        click(sign, R.id.start_play_btn);
        // Polls for up to 100 × 20 ms = 2 s, until the played byte count reaches the expected
        // total.
        for (int i = 0; i < 100 && played.get() < bytes / 38 * 320; i++) {
            Thread.sleep(20);
        }
        // Every 38 recorded bytes must come out as 320 written bytes. For example, 3800 bytes give
        // 100 × 320 = 32000.
        assertEquals(bytes / 38 * 320, played.get());

        click(sign, R.id.title_save);
        assertEquals("签名设置成功", toast());
        returnResult(sign, profile);
        // The tick next to the signature row shows that the profile screen received the result.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.recorder_ok_image).getVisibility());
        Store.User u = server.store.user(myId());
        assertNotNull(u.sign);
        assertEquals(u.sign, LoginUserSession.getInstance().getCurrentUserSignPath());
        // The session's copy of the signature must match the recorded file's length.
        assertEquals(bytes, FileManager.getFileByTypeName(FileManager.FileType.Audio,
                LoginUserSession.getMyNetRecorderName()).length());
    }

    @Test
    public void leavingWithANewVoiceSignatureDiscardsItOnOk() throws Exception {
        UpdateSoundSignActivity sign = signScreen(profile());
        record(sign, 3000);
        click(sign, R.id.title_back);
        // the dialog asks whether to give the take up: its button for that reads OK, not Save
        Dialog ask = latestDialog();
        assertEquals(sign.getString(R.string.btn_ok),
                ((TextView) ask.findViewById(R.id.dialog_right_button_text)).getText().toString());
        ask.findViewById(R.id.dialog_right_button_layout).performClick();
        // Confirming the dialog deletes the temporary take before the screen closes.
        assertFalse(FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_temp.g729"));
        assertTrue(sign.isFinishing());
    }

    @Test
    public void tooShortVoiceSignatureIsRefused() throws Exception {
        UpdateSoundSignActivity sign = signScreen(profile());
        // A take of 400 ms is below the minimum, so it is refused and its temporary file removed.
        record(sign, 400);
        assertEquals(sign.getString(R.string.sign_recorder_short_text), toast());
        assertFalse(FileManager.checkFileIsExists(FileManager.FileType.Audio, "recorder_sign_temp.g729"));
        click(sign, R.id.title_save);
        // With no take left, saving does nothing and the screen stays open.
        assertFalse(sign.isFinishing());
        String stored = server.store.user(myId()).sign;
        // The server either has no signature or an empty one for a new account.
        assertTrue(stored, stored == null || stored.isEmpty());
    }
}
