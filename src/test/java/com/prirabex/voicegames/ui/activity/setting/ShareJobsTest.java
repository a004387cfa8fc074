/*
 * Walks the share screen, ThirdSharedActivity, through all five targets from two places: the Me
 * tab's share row and a forum post. shareEverywhere taps each grid cell in order and checks how
 * each target answers. The two WeChat cells start WXEntryActivity with error code 0. The QQ and
 * QZone cells close the share screen. Weibo answers with a new intent, which must be fed back
 * through newIntent before the toast and closing are checked. Three of the targets finish the
 * screen, so it is reopened from the same button before each of them.
 */
package com.prirabex.voicegames.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.ui.activity.BBs_Main_Activity;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.bbs.BBS_LookListActivity;
import com.ralbevio.sd.R;
import com.ralbevio.sd.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** Sharing the app or a post to WeChat, Moments, QQ, QZone and Weibo (the share stand-ins accept every share). */
public class ShareJobsTest extends JobTestBase {

    /**
     * Returns the share screen the given button opened, so both tests can share from any activity
     * through any button id.
     */
    private ThirdSharedActivity open(Activity from, int button) {
        click(from, button);
        return next(from, ThirdSharedActivity.class);
    }

    private void tap(ThirdSharedActivity share, int position) {
        GridView grid = share.findViewById(R.id.show_share_select_grid);
        // The grid must hold exactly five targets, because shareEverywhere taps positions 0 to 4
        // in a fixed order.
        assertEquals(5, grid.getAdapter().getCount());
        // The position is passed both as the position and as the id argument.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // settle runs the work the tap queued, so the target's answer has arrived before the
        // checks.
        settle();
    }

    /** shares to each target in turn; the QQ, QZone and Weibo answers close the share screen, so it is opened again */
    private void shareEverywhere(Activity from, int button) {
        ThirdSharedActivity share = open(from, button);
        for (int target = 0; target < 2; target++) {
            // WeChat (chat, then Moments) answers through the app's own WXEntryActivity
            tap(share, target);
            // getIntExtra falls back to -1 when wx_errcode is missing, so only an explicit 0
            // passes.
            assertEquals(0, next(share, WXEntryActivity.class).getIntent().getIntExtra("wx_errcode", -1));
        }
        tap(share, 2);
        assertTrue("QQ", share.isFinishing());
        share = open(from, button);
        tap(share, 3);
        assertTrue("QZone", share.isFinishing());
        share = open(from, button);
        tap(share, 4);
        // Weibo answers the sharing screen with a new intent
        controllerOf(share).newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settle();
        assertEquals("分享成功", toast());
        assertTrue("Weibo", share.isFinishing());
    }

    @Test
    public void theAppIsShared() {
        // The Me tab is looked up by its tag on the main screen that loggedIn returns.
        Activity me = tab(loggedIn(), "user_tab");
        // (the default channel offers no rewarded download row)
        assertEquals(View.GONE, me.findViewById(R.id.download_layout).getVisibility());
        shareEverywhere(me, R.id.shared_layout);
    }

    @Test
    public void aPostIsShared() throws Exception {
        long other = registerAccount("13800000002", "secret2", "小红");
        // A second account uploads a post with a 3800-byte body and a URL-encoded title, so the
        // board has a row to open.
        data(upload(49, "id", other, new byte[2 * 1900], "title", URLEncoder.encode("分享我", "UTF-8"), "forumID", "1",
                "p", "android"));
        BBs_Main_Activity board = tab(loggedIn(), "bbs_tab");
        // The board's first page is found under the tag a FragmentPagerAdapter gives it:
        // "android:switcher:" + pager id + ":0".
        ListView all = board.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0")
                .getView().findViewById(R.id.lv_community_list);
        // The list's adapter is a HeaderViewListAdapter; unwrapping it makes index 0 the first
        // post rather than a header row.
        ListAdapter rows = ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, all);
        assertEquals("分享我", ((TextView) row.findViewById(R.id.tv_card_disign)).getText().toString());
        // below the refresh header and the banner
        all.performItemClick(row, 2, 2);
        BBS_LookListActivity post = next(board, BBS_LookListActivity.class);
        // On the post screen, button_three opens the same share screen.
        shareEverywhere(post, R.id.button_three);
    }
}
