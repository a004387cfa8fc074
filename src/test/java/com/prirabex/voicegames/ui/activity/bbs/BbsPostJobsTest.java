/*
 * Tests for the board run against the stub server's Store. Other users' posts and replies are
 * created by sending the same uploads their apps send, and the Store's lists give back the new
 * ids. A speaker listener counts the audio bytes the app writes and sleeps for their duration.
 * Playback is awaited by byte count, and held record presses last real seconds. List helpers read
 * rows and headers through the adapters, unwrapping the HeaderViewListAdapter so row indexes skip
 * headers. Menus are read from the latest dialog and chosen by position.
 */
package com.prirabex.voicegames.ui.activity.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.ui.activity.BBs_Main_Activity;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.activity.friend.ReportUserActivity;
import com.prirabex.voicegames.ui.activity.setting.ThirdSharedActivity;
import com.ralbevio.sd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.Store;

/** Reading a board post: its voice and replies, replying, favourites, likes, deleting, calling, reporting; my board. */
public class BbsPostJobsTest extends JobTestBase {

    /**
     * Total bytes written to any AudioTrack since the test began; awaitPlayed waits on it and it
     * only grows.
     */
    private final AtomicLong played = new AtomicLong();
    /** the device's speaker plays in real time (8 kHz, 16 bit: 16 bytes a millisecond) */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            played.addAndGet(data.length);
            try {
                // Sleeps one millisecond per 16 bytes, e.g. a 3200-byte buffer blocks 200 ms, as a
                // real speaker would; an interrupt only restores the flag.
                Thread.sleep(data.length / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    };
    private long me, other;

    @Before
    public void speakerAndUsers() {
        // The listener registry is static, so the listener is added before each test and removed
        // after it.
        ShadowAudioTrack.addAudioDataListener(speaker);
        // Both accounts exist in every test; me is the one that logs in, other writes posts and
        // replies.
        me = registerAccount("13800000001", "secret1", "测试用户");
        other = registerAccount("13800000002", "secret2", "小红");
    }

    @After
    public void speakerOff() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    // ---------------------------------------------------------------- what other users' apps send

    private int post(long uid, String title) throws Exception {
        // Upload 49 posts a voice of 2 × 1900 bytes, two seconds at 1900 bytes a second as reply
        // uses, with a URL-encoded title.
        data(upload(49, "id", uid, new byte[2 * 1900], "title", URLEncoder.encode(title, "UTF-8"), "forumID", "1",
                "p", "android"));
        List<Store.Post> all = server.store.posts();
        // The new post is taken as the last one the Store lists.
        return all.get(all.size() - 1).id;
    }

    /** a voice reply of the given seconds to a post (floor 0) or inside a floor; returns its id */
    private int reply(long uid, int bbsId, int floorId, long to, String toNick, int seconds) {
        // Upload 46 with a replyid of 0 replies to the post itself; a floor's id places the reply
        // inside that floor.
        String answer = upload(46, "userid", uid, new byte[seconds * 1900], "bbsid", String.valueOf(bbsId),
                "replyid", String.valueOf(floorId), "floorid", "0", "objid", String.valueOf(to), "objnick", toNick,
                "lastid", "0", "p", "android");
        // The answer is URL-encoded, so success shows as the encoded form of ret 200.
        assertTrue(answer, answer.contains("%22ret%22%3A%22200%22"));
        List<Store.Reply> all = server.store.replies();
        return all.get(all.size() - 1).id;
    }

    // ---------------------------------------------------------------- screens

    /** logs in and opens the post with this title from the board's list */
    private BBS_LookListActivity open(String mobile, String password, String title) {
        BBs_Main_Activity board = tab((MainActivity) logIn(mobile, password), "bbs_tab");
        // The tag is the one a FragmentPagerAdapter gives page 0 of the pager, the list of all
        // posts.
        ListView all = board.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0")
                .getView().findViewById(R.id.lv_community_list);
        // The wrapped adapter counts posts only, so i is a post index without headers.
        ListAdapter rows = ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, all);
            if (title.equals(((TextView) row.findViewById(R.id.tv_card_disign)).getText().toString())) {
                // below the refresh header and the banner
                all.performItemClick(row, i + 2, i + 2);
                return next(board, BBS_LookListActivity.class);
            }
        }
        throw new AssertionError("no post " + title);
    }

    private BBS_LookListActivity open(String title) {
        return open("13800000001", "secret1", title);
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** a header view of a list (0 is the refresh header) */
    private static View header(ListView list, int index) {
        // Indexes count headers: 0 is the refresh header, 1 shows the post's title and author, 2
        // its voice and buttons.
        return list.getAdapter().getView(index, null, list);
    }

    /** row i of the list's own items, as drawn now */
    private static View row(ListView list, int i) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** the names on the rows of a list */
    private static List<String> nicks(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            out.add(text(row(list, i), R.id.tv_community_user_name));
        }
        return out;
    }

    /** long-presses a voice bubble and returns the choices of the menu that opens */
    private List<String> longPress(View bubbleRow) {
        // A long click on the voice bubble opens the menu dialog that longPress reads.
        bubbleRow.findViewById(R.id.rl_play_sound).performLongClick();
        settle();
        ListView menu = latestDialog().findViewById(R.id.dialog_menu_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            out.add(text(menu.getAdapter().getView(i, null, menu), R.id.item_menu_text));
        }
        return out;
    }

    private void choose(int index) {
        ListView menu = latestDialog().findViewById(R.id.dialog_menu_list);
        // The index serves as both position and id; no row view is passed.
        menu.performItemClick(null, index, index);
        settle();
    }

    /** waits (up to 10 s) until at least this much sound has been played */
    private void awaitPlayed(long bytes) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, before the assertion reports what was
        // played.
        for (int i = 0; i < 500 && played.get() < bytes; i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue("played " + played.get(), played.get() >= bytes);
    }

    private static void touch(View v, int action) {
        // Down and up both land at (10, 10) with the current time, enough for the button's touch
        // handling.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** holds the record button for a voice reply of about two seconds and lets go */
    private void holdToReply(Activity screen) throws InterruptedException {
        View button = screen.findViewById(R.id.record_button);
        touch(button, MotionEvent.ACTION_DOWN);
        assertTrue(latestDialog().isShowing());
        // A real 2.3-second wait makes the recording about two seconds long; idling the main
        // looper runs timers posted meanwhile before release.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        touch(button, MotionEvent.ACTION_UP);
        settle();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void aPostIsReadAndTheVoicesOfThePostAndAReplyArePlayed() throws Exception {
        int p = post(other, "听我唱歌");
        reply(other, p, 0, other, "小红", 1);
        BBS_LookListActivity look = open("听我唱歌");
        ListView floors = list(look, R.id.lv_community_list);
        assertEquals("听我唱歌", text(header(floors, 1), R.id.tv_card_disign));
        // The post's voice of 2 × 1900 bytes is shown as two seconds.
        assertEquals("2＂", text(header(floors, 2), R.id.tv_sounds_length));
        assertEquals(Arrays.asList("小红"), nicks(floors));

        header(floors, 2).findViewById(R.id.rl_play_sound).performClick();
        // 2 × 50 × 320 = 32000 bytes, two seconds at 16 bytes a millisecond; the one-second reply
        // then adds 16000 for the 48000 below.
        awaitPlayed(2 * 50 * 320);
        row(floors, 0).findViewById(R.id.rl_play_sound).performClick();
        awaitPlayed(3 * 50 * 320);
    }

    @Test
    public void aVoiceReplyToThePostAndOneInsideAFloorShowAtOnce() throws Exception {
        microphone();
        int p = post(other, "聊聊天");
        int floor = reply(other, p, 0, other, "小红", 1);
        reply(other, p, floor, other, "小红", 1);
        BBS_LookListActivity look = open("聊聊天");
        ListView floors = list(look, R.id.lv_community_list);

        holdToReply(look);
        // After release the progress label reports the send as successful.
        assertEquals("发送成功", text(look.getWindow().getDecorView(), R.id.record_button_progress));
        assertEquals(Arrays.asList("小红", "测试用户"), nicks(floors));
        // Index 2 is the third reply stored: the floor, its child, then this one.
        Store.Reply mine = server.store.replies().get(2);
        assertEquals(me, mine.uid);
        // A parent of 0 means the reply went to the post, not into a floor.
        assertEquals(0, mine.parent);

        // the floor's own page: its replies, then one more
        row(floors, 0).performClick();
        BBS_LookFloorListActivity page = next(look, BBS_LookFloorListActivity.class);
        ListView replies = list(page, R.id.lv_community_list);
        assertEquals("小红", text(header(replies, 1), R.id.tv_community_user_name));
        // A reply inside a floor is labelled with its author's nick and the nick it answers.
        assertEquals(Arrays.asList("小红回复:小红"), nicks(replies));
        holdToReply(page);
        assertEquals(Arrays.asList("小红回复:小红", "测试用户回复:小红"), nicks(replies));
        assertEquals(floor, server.store.replies().get(3).parent);
    }

    @Test
    public void aPostIsFavouritedAndUnfavourited() throws Exception {
        int p = post(other, "收藏我");
        BBS_LookListActivity look = open("收藏我");
        View buttons = header(list(look, R.id.lv_community_list), 2);
        // button_one toggles: the first tap favourites, the second removes it, each with its own
        // toast.
        buttons.findViewById(R.id.button_one).performClick();
        settle();
        assertEquals("收藏帖子成功", toast());
        assertTrue(server.store.isFavorite(me, p));
        buttons.findViewById(R.id.button_one).performClick();
        settle();
        assertEquals("取消收藏成功", toast());
        assertFalse(server.store.isFavorite(me, p));
    }

    @Test
    public void aLikedPostOffersSharingAndIsNotLikedAgain() throws Exception {
        int p = post(other, "点赞我");
        BBS_LookListActivity look = open("点赞我");
        ListView floors = list(look, R.id.lv_community_list);
        header(floors, 2).findViewById(R.id.button_two).performClick();
        settle();
        // Header 1 shows the like count, now 1.
        assertEquals("1", text(header(floors, 1), R.id.thumbup_count));
        ThumbUpSuccessDialogActivity thumbs = next(look, ThumbUpSuccessDialogActivity.class);
        click(thumbs, R.id.start_shared_btn);
        ThirdSharedActivity share = next(thumbs, ThirdSharedActivity.class);
        assertTrue(share.getIntent().getBooleanExtra("is_shared_bbs", false));
        assertEquals(p, share.getIntent().getIntExtra("shared_bbs_id", 0));
        assertEquals("点赞我", share.getIntent().getStringExtra("shared_bbs_title"));

        header(floors, 2).findViewById(R.id.button_two).performClick();
        settle();
        // A second like is refused with a toast, and the server's count stays at one.
        assertEquals("已经赞过了", toast());
        assertEquals(1, server.store.post(p).like);
    }

    @Test
    public void onlyYourOwnReplyOffersDeleteAndIsDeleted() throws Exception {
        int p = post(other, "楼层");
        int theirs = reply(other, p, 0, other, "小红", 1);
        int mine = reply(me, p, 0, other, "小红", 1);
        int myChild = reply(me, p, theirs, other, "小红", 1);
        BBS_LookListActivity look = open("楼层");
        ListView floors = list(look, R.id.lv_community_list);

        // On someone else's reply the first choice is report; on one's own it is delete, and
        // choose(0) picks it.
        assertEquals(Arrays.asList("举报", "回复", "加好友"), longPress(row(floors, 0)));
        latestDialog().dismiss();
        assertEquals(Arrays.asList("删除", "回复", "加好友"), longPress(row(floors, 1)));
        choose(0);
        assertEquals(Arrays.asList("小红"), nicks(floors));
        // The deleted reply is gone from the Store as well as from the list.
        assertEquals(null, server.store.replies().stream().filter(r -> r.id == mine).findAny().orElse(null));

        // my reply inside their floor, on the floor's page
        row(floors, 0).performClick();
        BBS_LookFloorListActivity page = next(look, BBS_LookFloorListActivity.class);
        ListView replies = list(page, R.id.lv_community_list);
        assertEquals(Arrays.asList("删除", "回复", "加好友"), longPress(row(replies, 0)));
        choose(0);
        assertEquals(0, rows(replies));
        assertFalse(server.store.replies().stream().anyMatch(r -> r.id == myChild));
    }

    @Test
    public void anAdministratorIsOfferedDeleteOnAnyReply() throws Exception {
        int p = post(other, "管理");
        reply(other, p, 0, other, "小红", 1);
        // Method 101 is set on the server before open logs in, so the app learns of it at login.
        server.store.user(me).method = 101;
        BBS_LookListActivity look = open("管理");
        assertEquals(Arrays.asList("删除", "回复", "加好友"), longPress(row(list(look, R.id.lv_community_list), 0)));
    }

    @Test
    public void theAuthorOfAReplyIsCalledOrMessaged() throws Exception {
        // the ring tones of the call screen
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        int p = post(me, "找人连麦");
        reply(other, p, 0, me, "测试用户", 3);
        BBS_LookListActivity look = open("找人连麦");
        ListView floors = list(look, R.id.lv_community_list);

        // while their reply to me plays, it offers a call back
        row(floors, 0).findViewById(R.id.rl_play_sound).performClick();
        // 320 bytes is 20 ms of sound, enough to know playback has begun, which is when the call
        // button appears.
        awaitPlayed(320);
        View playing = row(floors, 0);
        assertEquals(View.VISIBLE, playing.findViewById(R.id.tv_start_call).getVisibility());
        playing.findViewById(R.id.tv_start_call).performClick();
        Calling_Out_Activity call = next(look, Calling_Out_Activity.class);
        assertEquals(other, call.getIntent().getLongExtra("friend_id", 0));
        // Scene type 3 is the value the board's call button passes.
        assertEquals(3, call.getIntent().getIntExtra("scene_type", 0));

        assertEquals("加好友", longPress(row(floors, 0)).get(2));
        // The third choice opens a chat with the reply's author, flagged as not a friend.
        choose(2);
        ChattingActivity chat = next(look, ChattingActivity.class);
        assertEquals(other, chat.getIntent().getLongExtra("user_id", 0));
        assertFalse(chat.getIntent().getBooleanExtra("user_isfriend", true));
    }

    @Test
    public void aPostAndAReplyAreReported() throws Exception {
        int p = post(other, "举报我");
        int floor = reply(other, p, 0, other, "小红", 1);
        BBS_LookListActivity look = open("举报我");

        click(look, R.id.title_more);
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = more.getContentView().findViewById(R.id.city_manager_pupupwindow);
        // Position 2 of the title bar's popup reports the post.
        items.performItemClick(null, 2, 2);
        settle();
        ReportUserActivity report = next(look, ReportUserActivity.class);
        click(report, R.id.layout_01);
        click(report, R.id.feedback_submit);
        assertEquals("举报成功", toast());

        longPress(row(list(look, R.id.lv_community_list), 0));
        // On another user's reply the first menu choice is report.
        choose(0);
        report = next(look, ReportUserActivity.class);
        click(report, R.id.layout_02);
        click(report, R.id.feedback_submit);
        String logs = server.store.logs().toString();
        // The Store logs each report with reporter, reported user, type (1 for a post, 2 for a
        // reply) and target id.
        assertTrue(logs, logs.contains("report " + me + " -> " + other + " type 1 target " + p));
        assertTrue(logs, logs.contains("report " + me + " -> " + other + " type 2 target " + floor));
    }

    /** the list of the tab page that is shown */
    private static ListView shownList(BBS_Tab_Activity tabs, int id) {
        // The tab pages are children of fl_page; only the visible one holding the list counts.
        ViewGroup pages = tabs.findViewById(R.id.fl_page);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.getVisibility() == View.VISIBLE && page.findViewById(id) != null) {
                return page.findViewById(id);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            out.add(text(row(list, i), R.id.tv_card_disign));
        }
        return out;
    }

    @Test
    public void myBoardShowsRepliesToMeMyPostsAndMyFavourites() throws Exception {
        int mine = post(me, "我的主题");
        reply(other, mine, 0, me, "测试用户", 1);
        int theirs = post(other, "别人的主题");
        serverCall("Favorite.Add", "userId", me, "type", 1, "bbsId", theirs);
        BBs_Main_Activity board = tab((MainActivity) logIn("13800000001", "secret1"), "bbs_tab");
        // The dot shows because a reply to the user's post is still unread.
        assertEquals(View.VISIBLE, board.findViewById(R.id.show_new_dot).getVisibility());

        click(board, R.id.bt_title_num);
        BBS_Tab_Activity tabs = next(board, BBS_Tab_Activity.class);
        ListView replies = shownList(tabs, R.id.lv_reply_list);
        assertEquals(Arrays.asList("小红"), nicks(replies));
        // read now: the server counts none, and the title bar shows none
        assertEquals(0, serverCall("Bbs.GetReplyCount", "userId", me).get("count").getAsInt());
        assertEquals(View.GONE, board.findViewById(R.id.show_new_dot).getVisibility());

        // Position 1 because the list's refresh header sits at 0.
        replies.performItemClick(row(replies, 0), 1, 1);
        BBS_LookFloorListActivity page = next(tabs, BBS_LookFloorListActivity.class);
        assertEquals("小红", text(header(list(page, R.id.lv_community_list), 1), R.id.tv_community_user_name));

        // The theme and collection tabs each show a page with a list of the same id, so shownList
        // tells them apart by visibility.
        click(tabs, R.id.bt_theme);
        assertEquals(Arrays.asList("我的主题"), titles(shownList(tabs, R.id.lv_theme_list)));
        click(tabs, R.id.bt_collection);
        assertEquals(Arrays.asList("别人的主题"), titles(shownList(tabs, R.id.lv_theme_list)));
    }
}
