/*
 * Drives the community board tab of the main screen against the stub server. Posts and replies
 * reach the server through upload calls, made as another user's app would make them. Store fields
 * such as essence marks, banners and a user's method are set directly before logging in, so the
 * board's first load sees them. Helpers find each pager page's fragment by its switcher tag, read
 * post titles from the list's wrapped adapter, and feed raw touch events for a pull-down refresh.
 */
package com.prirabex.voicegames.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.ui.activity.bbs.BBS_CreateActivity;
import com.prirabex.voicegames.ui.activity.bbs.BBS_LookListActivity;
import com.prirabex.voicegames.ui.activity.setting.PublicWebModuleActivity;
import com.ralbevio.sd.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The community board: browsing all and essence posts, forums, banners, a new voice post, an admin's delete. */
public class BbsBoardJobsTest extends JobTestBase {

    /** another user's voice post of two seconds in a forum, sent as that user's app sends it; returns its id */
    private int post(long uid, int forum, String title) throws Exception {
        // The voice body is 3800 zero bytes, and the title is URL-encoded as UTF-8 before it is
        // sent as a field.
        data(upload(49, "id", uid, new byte[2 * 1900], "title", URLEncoder.encode(title, "UTF-8"),
                "forumID", String.valueOf(forum), "p", "android"));
        // The new post's id is read as the last one in the store, so posts must be made one at a
        // time.
        List<Store.Post> all = server.store.posts();
        return all.get(all.size() - 1).id;
    }

    /** the board tab of the main screen */
    private BBs_Main_Activity board(MainActivity main) {
        return tab(main, "bbs_tab");
    }

    /** the post list of page 0 (all) or 1 (essence) of the board */
    private ListView list(BBs_Main_Activity board, int page) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, and
        // the fragment must already have its view for this to return a list.
        return board.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + page)
                .getView().findViewById(R.id.lv_community_list);
    }

    /** the titles of the posts the list shows, top down */
    private static List<String> titles(ListView list) {
        // Header and footer views wrap the adapter in a HeaderViewListAdapter, and the wrapped one
        // counts only post rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built fresh from the adapter, so its title is read whether or not the
            // row is on screen.
            View row = rows.getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_card_disign)).getText().toString());
        }
        return out;
    }

    private static void drag(ListView list, int action, float y) {
        // A single-pointer event at x 50 and the given y, with no meta state.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        // Sent straight to the list's own touch handling, bypassing dispatch through parent views.
        list.onTouchEvent(e);
    }

    @Test
    public void allAndEssencePostsArePagedAndRefreshed() throws Exception {
        long other = registerAccount("13800000002", "secret2", "小红");
        for (int i = 1; i <= 21; i++) {
            post(other, 1, "帖子" + i);
        }
        // The store's post with id 3, titled 帖子3, is marked essence, and it alone should show on
        // page 1.
        server.store.post(3).digest = 1;
        BBs_Main_Activity board = board(loggedIn());
        ListView all = list(board, 0);
        // Of 21 posts, the first load shows 20, newest first.
        assertEquals(20, titles(all).size());
        assertEquals("帖子21", titles(all).get(0));
        // a user (not an admin) gets no delete on a long press
        assertNull(all.getOnItemLongClickListener());

        // load more: the list's footer
        ListAdapter rows = all.getAdapter();
        // The last adapter row is the footer; clicking it fetches the next page, which here holds
        // the one remaining, oldest post.
        rows.getView(rows.getCount() - 1, null, all).performClick();
        idleFor(1000);
        assertEquals(21, titles(all).size());
        assertEquals("帖子1", titles(all).get(20));

        // someone posts meanwhile; pull the list down to refresh it
        post(other, 1, "新帖");
        // Touch down near the top, move down in 30-pixel steps to 800, then lift: a pull long
        // enough to start a refresh.
        drag(all, MotionEvent.ACTION_DOWN, 10);
        for (int y = 30; y <= 800; y += 30) {
            drag(all, MotionEvent.ACTION_MOVE, y);
        }
        drag(all, MotionEvent.ACTION_UP, 800);
        idleFor(1000);
        // After the refresh, the newest post heads the list.
        assertEquals("新帖", titles(all).get(0));

        assertEquals(java.util.Collections.singletonList("帖子3"), titles(list(board, 1)));
    }

    @Test
    public void pickingAForumShowsOnlyItsPosts() throws Exception {
        long other = registerAccount("13800000002", "secret2", "小红");
        post(other, 1, "连麦的帖子");
        post(other, 2, "唱歌的帖子");
        BBs_Main_Activity board = board(loggedIn());
        // The board opens on forum 1, named in the title bar, and lists only its post.
        assertEquals("连麦", ((TextView) board.findViewById(R.id.title_text)).getText().toString());
        assertEquals(java.util.Collections.singletonList("连麦的帖子"), titles(list(board, 0)));

        click(board, R.id.open_menu_layout);
        // The forum picker is the latest popup window, and its row 1 is forum 2.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView forums = picker.getContentView().findViewById(R.id.lv_bbs_type_list);
        View row = forums.getAdapter().getView(1, null, forums);
        assertEquals("唱歌", ((TextView) row.findViewById(R.id.bbs_type_title)).getText().toString());
        // Row 1 is clicked with position and id both 1, as ListView would pass them.
        forums.performItemClick(row, 1, 1);
        settle();
        // After settling, both the title and the list switch to the picked forum.
        assertEquals("唱歌", ((TextView) board.findViewById(R.id.title_text)).getText().toString());
        assertEquals(java.util.Collections.singletonList("唱歌的帖子"), titles(list(board, 0)));
    }

    @Test
    public void bannersOpenAPageOrAPost() throws Exception {
        long other = registerAccount("13800000002", "secret2", "小红");
        int id = post(other, 1, "活动帖");
        String base = "http://127.0.0.1:" + server.httpPort + "/";
        // A banner of type 0 carries a page URL and one of type 1 carries a post id as text; the
        // last argument is the banner image.
        server.store.addBanner(0, base + "files/event.html", "周末活动", base + "files/faces/male/1.png");
        server.store.addBanner(1, String.valueOf(id), "看帖", base + "files/faces/female/1.png");
        BBs_Main_Activity board = board(loggedIn());
        // The banner pager sits in the list's header view, so it is found through the list.
        ViewPager banners = list(board, 0).findViewById(R.id.guidePages);
        assertEquals(2, banners.getAdapter().getCount());

        banners.getChildAt(0).performClick();
        // The first banner opens the web screen with its title and loads its URL.
        PublicWebModuleActivity web = next(board, PublicWebModuleActivity.class);
        assertEquals("周末活动", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        assertEquals(base + "files/event.html", shadowOf((WebView) web.findViewById(R.id.my_webView)).getLastLoadedUrl());

        banners.getChildAt(1).performClick();
        // The second banner opens the post it names.
        BBS_LookListActivity look = next(board, BBS_LookListActivity.class);
        assertEquals("活动帖", ((TextView) look.findViewById(R.id.tv_card_disign)).getText().toString());
    }

    @Test
    public void unreadRepliesOnTheTitleBarComeFromTheServer() throws Exception {
        long me = registerAccount("13800000001", "secret1", "测试用户");
        long other = registerAccount("13800000002", "secret2", "小红");
        int mine = post(me, 1, "我的帖子");
        // The other user's reply to my post, addressed to me by id and nick.
        data(upload(46, "userid", other, new byte[1900], "bbsid", String.valueOf(mine), "replyid", "0",
                "floorid", "0", "objid", String.valueOf(me), "objnick", "测试用户", "lastid", "0", "p", "android"));
        Activity main = logIn("13800000001", "secret1");
        BBs_Main_Activity board = board((MainActivity) main);
        TextView dot = board.findViewById(R.id.show_new_dot);
        // The unread-reply badge shows a count of 1, with the reply coming from the server at
        // login.
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("1", dot.getText().toString());
    }

    /** records a take of the given real time on the new-post screen */
    private void record(BBS_CreateActivity create, long millis) throws InterruptedException {
        // no settling while the app times the take on its pool thread
        assertTrue(create.findViewById(R.id.start_recorder_btn).performClick());
        Thread.sleep(millis);
        // Runs the main-thread work queued during the wait, and then the take is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        click(create, R.id.start_recordering_btn);
    }

    @Test
    public void aVoicePostWithATitleIsCreatedAndListed() throws Exception {
        microphone();
        BBs_Main_Activity board = board(loggedIn());
        click(board, R.id.bt_tiltle_add);
        BBS_CreateActivity create = next(board, BBS_CreateActivity.class);

        // nothing recorded: refused
        click(create, R.id.title_save);
        // Saving before any take gives the recorder-failure toast and leaves the screen open.
        assertEquals(create.getString(R.string.sign_recorder_failure), toast());
        assertFalse(create.isFinishing());

        // A take of 2600 ms of real time, so the stored length should be at least 2 seconds.
        record(create, 2600);
        Thread.sleep(850);
        // recorded, no title: refused
        click(create, R.id.title_save);
        assertEquals("帖子标题不能为空", toast());
        // Neither refused save reached the server.
        assertTrue(server.store.posts().isEmpty());

        type(create, R.id.et_card_title, "今晚一起连麦");
        Thread.sleep(850);
        click(create, R.id.title_save);
        assertEquals("发布成功", toast());
        // The create screen's result is handed back to the board, which then lists the new post
        // first.
        returnResult(create, board);

        Store.Post p = server.store.posts().get(0);
        assertEquals("今晚一起连麦", p.title);
        assertEquals(1, p.forumId);
        // The message shows the stored size if the check fails.
        assertTrue("seconds " + p.size, p.size >= 2);
        assertEquals("今晚一起连麦", titles(list(board, 0)).get(0));
    }

    /** the list's long press on a row, as ListView hands it on */
    private void longPress(ListView list, int position) {
        // The listener is called directly with no row view, and with the given position as both
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        settle();
        // Confirms the delete on the dialog's right-hand button.
        latestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
        settle();
    }

    @Test
    public void anAdministratorDeletesAPostByLongPressingIt() throws Exception {
        long other = registerAccount("13800000002", "secret2", "小红");
        // The first post, marked essence, so it appears on both pages.
        server.store.post(post(other, 1, "精华违规帖")).digest = 1;
        post(other, 1, "违规帖");
        post(other, 1, "正常帖");
        long admin = registerAccount("13800000001", "secret1", "管理员");
        // Changed on the stub's record before logging in, so the account's first session sees it.
        server.store.user(admin).method = 101;
        BBs_Main_Activity board = board((MainActivity) logIn("13800000001", "secret1"));
        ListView all = list(board, 0);
        // Newest first, so the essence post, made first, comes last.
        assertEquals(java.util.Arrays.asList("正常帖", "违规帖", "精华违规帖"), titles(all));

        // the second post: below the refresh header and the banner
        longPress(all, 3);
        assertEquals("删除成功", toast());
        assertEquals(java.util.Arrays.asList("正常帖", "精华违规帖"), titles(all));
        // the first essence post: below the refresh header
        longPress(list(board, 1), 1);
        assertTrue(titles(list(board, 1)).isEmpty());
        // Only the post that was never deleted is left on the server.
        assertEquals(1, server.store.posts().size());
        assertEquals("正常帖", server.store.posts().get(0).title);
    }
}
