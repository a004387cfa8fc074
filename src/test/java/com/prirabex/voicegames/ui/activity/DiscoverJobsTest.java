/*
 * Other accounts are made to look online by registering them, uploading a voice sign and opening
 * an IM connection with ImPeer. The Discover tab then shows them in up to six bubble slots, which
 * the tests poll until the expected number is visible. Main-looper time is advanced to run out the
 * refresh countdown. The shared preferences are back-dated to force a listening-statistics report,
 * which the tests find in the stub server's log. A call is checked by the nat_request frame the
 * called peer receives.
 */
package com.prirabex.voicegames.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.ui.activity.call.Calling_Out_Activity;
import com.prirabex.voicegames.ui.activity.friend.PlayNoSignDialogActivity;
import com.prirabex.voicegames.ui.activity.friend.PlaySignDialogActivity;
import com.prirabex.voicegames.voip.ImPeer;
import com.ralbevio.sd.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Discover: the online users the IM server offers, and calling one from their voice sign. */
public class DiscoverJobsTest extends JobTestBase {

    /**
     * BUBBLES and PLAY are parallel: index i names the same slot in both, which is how
     * awaitBubbles' result picks the play button of a shown user.
     */
    private static final int[] BUBBLES = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, R.id.layout_6};
    private static final int[] PLAY = {R.id.item_one, R.id.item_two, R.id.item_three, R.id.item_four, R.id.item_five, R.id.item_six};

    /** the user records a voice sign (sent as the app's sign upload sends it) */
    private void giveSign(long uid) {
        // Upload type 8 carries 1900 zero bytes, the size the board tests use for one second of
        // voice.
        data(upload(8, "id", uid, new byte[1900]));
    }

    /** another user, with a voice sign, online in IM */
    private ImPeer onlineUser(String mobile, String nick) throws Exception {
        // The account must exist before its sign is uploaded and before its IM peer can log in
        // with the same password.
        long id = registerAccount(mobile, "secret9", nick);
        giveSign(id);
        return new ImPeer(server.imPort, id, "secret9");
    }

    /** waits for the Discover screen to show this many users; returns the index of a shown one */
    private int awaitBubbles(Activity discover, int count) throws InterruptedException {
        int shown = 0, any = -1;
        // Up to 200 rounds, each sleeping 20 ms and then settling, so roughly four seconds plus
        // settle time before giving up.
        for (int round = 0; round < 200; round++) {
            shown = 0;
            for (int i = 0; i < BUBBLES.length; i++) {
                if (discover.findViewById(BUBBLES[i]).getVisibility() == View.VISIBLE) {
                    shown++;
                    any = i;
                }
            }
            // Returns on the first round with an exact match; `any` is the highest visible slot,
            // e.g. slots 1 and 4 shown with count 2 returns 4.
            if (shown == count) {
                return any;
            }
            Thread.sleep(20);
            settle();
        }
        // Reached only when the count never matched; the assertion reports the count of the last
        // round.
        assertEquals("users shown", count, shown);
        return any;
    }

    private Activity discoverTab(MainActivity main) {
        // The tab is opened only after the app's IM login has finished, so its request for online
        // users has a logged-in connection.
        awaitImLogin();
        return tab(main, "discover_tab");
    }

    @Test
    public void onlineUsersAreShownRefreshedAndCounted() throws Exception {
        MainActivity main = loggedIn();
        ImPeer first = onlineUser("13800000002", "甲");
        Activity discover = discoverTab(main);
        int bubble = awaitBubbles(discover, 1);
        assertEquals(View.VISIBLE, discover.findViewById(PLAY[bubble]).getVisibility());

        // a second user comes online; when the countdown has run out the user asks for a new batch
        ImPeer second = onlineUser("13800000003", "乙");
        // Advancing the main looper 61 seconds runs out the countdown, after which the refresh
        // button is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        assertEquals(View.VISIBLE, discover.findViewById(R.id.show_current_button).getVisibility());
        click(discover, R.id.show_current_button);
        bubble = awaitBubbles(discover, 2);

        // listening to a sign is counted; the counts go to the server once a minute has passed since the last report
        click(discover, PLAY[bubble]);
        Activity dialog = next(discover, PlaySignDialogActivity.class);
        click(dialog, R.id.close_dialog_btn);
        // Back-dates the last report by 61 seconds so the next listen comes over a minute after
        // it; commit writes synchronously before the next tap.
        RuntimeEnvironment.getApplication().getSharedPreferences("last_statistical_time", Context.MODE_PRIVATE).edit()
                .putLong("last_time", System.currentTimeMillis() - 61000).commit();
        Thread.sleep(900);
        click(discover, PLAY[bubble]);
        dialog = next(discover, PlaySignDialogActivity.class);
        boolean reported = false;
        // Any log line from the statistics call with a click count of one is enough; the whole log
        // is the failure message.
        for (String log : server.store.logs()) {
            reported |= log.startsWith("Stat.Find1") && log.contains("pluginClickCount=1");
        }
        assertTrue(server.store.logs().toString(), reported);

        // calling needs a voice sign of one's own: without one the app asks to record it
        click(dialog, R.id.start_recorder_btn);
        // The user from loggedIn has uploaded no sign, so the record prompt opens instead of a
        // call.
        next(dialog, PlayNoSignDialogActivity.class);
        first.close();
        second.close();
    }

    @Test
    public void callADiscoveredUserFromTheirSign() throws Exception {
        long me = registerAccount("13800000001", "secret1", "测试用户");
        // Unlike the test above, this user has a sign of their own, so tapping call goes on to the
        // calling screen.
        giveSign(me);
        MainActivity main = (MainActivity) logIn("13800000001", "secret1");
        ImPeer other = onlineUser("13800000002", "甲");
        Activity discover = discoverTab(main);
        click(discover, PLAY[awaitBubbles(discover, 1)]);
        Activity dialog = next(discover, PlaySignDialogActivity.class);
        ShadowChoreographer.setPaused(true); // the calling screen's endless animations run frame by frame
        click(dialog, R.id.start_recorder_btn);
        Calling_Out_Activity calling = next(dialog, Calling_Out_Activity.class);
        assertTrue(calling.getIntent().getBooleanExtra("is_view_from_discover", false));
        // The peer blocks until it reads a nat_request frame; its from field holds the caller's id
        // as text.
        assertEquals(String.valueOf(me), other.await("nat_request").get("from").getAsString());
        other.close();
    }
}
