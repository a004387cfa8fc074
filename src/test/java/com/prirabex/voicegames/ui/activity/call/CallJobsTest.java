/*
 * Drives the app's random matching and voice calls end to end under Robolectric. Each test
 * registers accounts on the test server and logs in through the launcher, and an ImPeer plays the
 * other user by sending and awaiting IM frames such as talk_regist, talk_reply, nat_request and
 * nat_reply. The device is prepared before each test (paused choreographer, ring media info, WiFi)
 * and the peer is closed after it. Helpers move from screen to screen with click and next, and
 * await polls by sleeping and settling the looper, so that work posted from server and network
 * threads reaches the UI. The fields me, other, lastUser, peer and matching carry ids and screens
 * from one helper to the next within a test.
 */
package com.prirabex.voicegames.ui.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.media.MyRingAudio;
import com.prirabex.voicegames.ui.activity.ConnectionActivity;
import com.prirabex.voicegames.ui.activity.ContactActivity;
import com.prirabex.voicegames.ui.activity.ContactChatTabActivity;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.friend.LookFriendInfoActivity;
import com.prirabex.voicegames.voip.ImPeer;
import com.ralbevio.sd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Random matching and voice calls, from the launcher, with the other party played through its own IM connection. */
public class CallJobsTest extends JobTestBase {

    /**
     * Server user ids: me is the app's account, other is the first peer, and lastUser is whichever
     * account user() registered most recently.
     */
    private long me, other, lastUser;
    /**
     * The first peer, closed after every test; any extra peer a test opens is closed by that test
     * in its own finally block.
     */
    private ImPeer peer;
    /**
     * Set by matched, so a later step can wait on this same matching screen for the next talk, or
     * check that it has finished.
     */
    private MatchingActivity matching;

    @Before
    public void device() {
        // the call screens animate without end (the matching radar restarts every 2.5 s): frames are drawn only as
        // the clock moves on, or idling the looper would never end
        ShadowChoreographer.setPaused(true);
        // the rings play as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // on WiFi (Robolectric's default network is a 2G one, where the app refuses calls)
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void closePeer() throws Exception {
        // Stays null in tests that never bring in another user, such as the network and
        // connection-screen tests.
        if (peer != null) {
            peer.close();
        }
    }

    /** as the base, and then one frame drawn (layout passes wait for it and hold back the posted work) */
    @Override
    protected void settle() {
        super.settle();
        // The two base settles around one frame have different jobs: the first runs pending work,
        // the frame releases a layout pass that was waiting for it, and the second runs the work
        // that pass let go.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        super.settle();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** another user (a woman; the app's user is a man), online through its own IM connection */
    private ImPeer user(String mobile, String nick) throws Exception {
        // All peers share one password, and the new id is stored in lastUser, so a caller reads it
        // right after this returns.
        lastUser = registerAccount(mobile, "secret9", nick);
        // The gender is set on the server before the peer's IM connection is opened.
        serverCall("User.ModifyInfo", "userId", lastUser, "gender", 0);
        return new ImPeer(server.imPort, lastUser, "secret9");
    }

    /** logs in; the other user ("小红") is online, a friend or not */
    private MainActivity logInWithOther(boolean friends) throws Exception {
        // The app's account is registered first, and other is copied from lastUser straight after
        // user() returns, before any later user() call overwrites it.
        me = registerAccount("13800000001", "secret1", "测试用户");
        peer = user("13800000002", "小红");
        other = lastUser;
        if (friends) {
            // Only the friend-call tests need this, because they reach the other user through the
            // contacts list.
            serverCall("Friend.FriendAdd", "userId", me, "friendId", other);
        }
        MainActivity main = (MainActivity) logIn("13800000001", "secret1");
        // Waits for the app's own IM session to log in, so that frames the peer sends next are
        // routed to the app.
        awaitImLogin();
        return main;
    }

    /**
     * Builds a frame of the given type from alternating name/value arguments and stores every
     * value as a string: frame("talk_regist", "want", 1) adds want = "1". A trailing name with no
     * value is dropped by the i + 1 < length test.
     */
    private static JsonObject frame(String type, Object... fields) {
        JsonObject f = ImPeer.frame(type);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            f.addProperty((String) fields[i], String.valueOf(fields[i + 1]));
        }
        return f;
    }

    /** the centre button, and the other user looking for a man at the same time */
    private SpeakingActivity matched(MainActivity main, ImPeer with) throws Exception {
        click(main, R.id.tab_connection_layout);
        matching = next(main, MatchingActivity.class);
        // The peer registers only after the app is already on the matching screen; talk_call
        // arriving at the peer shows that the server paired the two, and the app then moves on to
        // the talk screen.
        with.send(frame("talk_regist", "want", 1));
        with.await("talk_call");
        return next(matching, SpeakingActivity.class);
    }

    /** the friend's profile from the contacts, then "call" */
    private LookFriendInfoActivity friendProfile(MainActivity main) {
        click(main, R.id.tab_friend_layout);
        ContactChatTabActivity contactChat = tab(main, "friend_tab");
        click(contactChat, R.id.bt_friend_text);
        ContactActivity contacts = tab(contactChat, "friend_tab");
        shadowOf((ListView) contacts.findViewById(R.id.show_friend_list)).performItemClick(1);
        return next(contacts, LookFriendInfoActivity.class);
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s in all), and settles the looper after each
     * sleep; it fails with the given message if the condition is still false.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** what the voice engine (MediaEngine) was told, as it logs it */
    private static String engineLog() {
        // Each message is followed by a newline, so endsWith("stop\n") checks that stop was the
        // last thing the engine logged.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaEngine")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void centreButtonMatchesAUserAndOpensTheTalkScreen() throws Exception {
        MainActivity main = logInWithOther(false);
        SpeakingActivity talk = matched(main, peer);

        // buddy_name holds the partner's id as a string; the nickname is polled for because it
        // only appears after the screen has opened.
        assertEquals(String.valueOf(other), talk.getIntent().getStringExtra("buddy_name"));
        assertEquals(View.VISIBLE, talk.findViewById(R.id.switch_btn_layout).getVisibility());
        await("partner's name shown", () -> "小红".equals(text(talk, R.id.show_buddy_name)));
    }

    @Test
    public void talkStartsTheEngineSwitchesTheSpeakerAndAfterThreeMinutesMakesFriends() throws Exception {
        MainActivity main = logInWithOther(false);
        SpeakingActivity talk = matched(main, peer);
        // the other side takes the talk too: the server starts the audio on both sides
        peer.send(frame("talk_reply", "talkId", talk.getIntent().getIntExtra("Talk_ID", 0), "reply", "UserReceived"));
        // The peer reads the port from its rtp_start frame, and the engine is expected to use that
        // port for the target, tx and rx on localhost.
        int port = peer.await("rtp_start").get("port").getAsInt();
        await("engine started", () -> engineLog().contains("start codec 0 to 127.0.0.1:" + port + " tx " + port
                + " rx " + port + " audio true"));

        AudioManager audio = (AudioManager) talk.getSystemService(Context.AUDIO_SERVICE);
        // A talk starts on the speakerphone, and each tap on voice_btn toggles it.
        assertTrue(audio.isSpeakerphoneOn());
        click(talk, R.id.voice_btn);
        assertFalse(audio.isSpeakerphoneOn());
        click(talk, R.id.voice_btn);
        assertTrue(audio.isSpeakerphoneOn());

        // the talk timer (a java.util.Timer on the wall clock) set to 2:59; its next tick is the third minute
        ReflectionHelpers.setField(talk.callingController, "minute", 2L);
        ReflectionHelpers.setField(talk.callingController, "seconds", 59L);
        String friends = talk.getString(R.string.speaking_add_friend_success);
        // Real sleeps let the wall-clock Timer fire; the tip changes only once the count passes
        // three minutes and the friendship has been made.
        await("friends after three minutes", () -> friends.equals(text(talk, R.id.add_friend_tips)));
        assertTrue(text(talk, R.id.show_timer).startsWith("03 : 0"));
        // The server must record the friendship in both directions.
        assertTrue(server.store.isFriend(me, other));
        assertTrue(server.store.isFriend(other, me));
    }

    @Test
    public void switchLeavesThePartnerAndMatchesTheNextOne() throws Exception {
        MainActivity main = logInWithOther(false);
        SpeakingActivity first = matched(main, peer);

        // Switching sends talk_clear to the partner and closes the talk screen, but the matching
        // screen stays to look again.
        click(first, R.id.switch_btn);
        peer.await("talk_clear");
        assertTrue(first.isFinishing());

        // A second woman joins the pool only after the first talk has been cleared, so the app,
        // still matching, pairs with her; lastUser now holds her id.
        ImPeer next = user("13800000003", "小兰");
        try {
            next.send(frame("talk_regist", "want", 1));
            next.await("talk_call");
            SpeakingActivity second = next(matching, SpeakingActivity.class);
            assertEquals(String.valueOf(lastUser), second.getIntent().getStringExtra("buddy_name"));
        } finally {
            next.close();
        }
    }

    @Test
    public void hangUpStopsTheEngineAndBothLeave() throws Exception {
        MainActivity main = logInWithOther(false);
        SpeakingActivity talk = matched(main, peer);
        peer.send(frame("talk_reply", "talkId", talk.getIntent().getIntExtra("Talk_ID", 0), "reply", "UserReceived"));
        await("engine started", () -> engineLog().contains("start"));

        click(talk, R.id.hang_up_button);
        peer.await("talk_clear");
        peer.await("rtp_stop");
        // Requires stop to be the engine's last logged message, not just one that has been seen.
        await("engine stopped", () -> engineLog().endsWith("stop\n"));
        assertTrue(talk.isFinishing());
        assertTrue(matching.isFinishing());
        // the app has left the pool: looking again, the other user is the only one in it
        peer.send(frame("talk_regist", "want", 1));
        // A usercount of 1 counts only the peer, which shows that the app's registration was taken
        // out of the pool.
        assertEquals(1, peer.await("talk_query").get("usercount").getAsInt());
    }

    @Test
    public void callingAFriendRingsAndOpensTheTalkWhenAnswered() throws Exception {
        MainActivity main = logInWithOther(true);
        LookFriendInfoActivity info = friendProfile(main);
        click(info, R.id.call_layout);
        Calling_Out_Activity calling = next(info, Calling_Out_Activity.class);

        // The outgoing request names the app's user in from, and the ring plays while the call
        // waits for an answer.
        assertEquals(String.valueOf(me), peer.await("nat_request").get("from").getAsString());
        assertTrue(MyRingAudio.getCallMusicPlayer().ringIsPlaying());
        // Code 0 answers the call; the next test sends code 1 to refuse it.
        peer.send(frame("nat_reply", "code", 0));

        SpeakingActivity talk = next(calling, SpeakingActivity.class);
        // speak_type 3 marks an outgoing friend call; the incoming-call test expects 2.
        assertEquals(3, talk.getIntent().getIntExtra("speak_type", 0));
        assertEquals(String.valueOf(other), talk.getIntent().getStringExtra("buddy_name"));
        assertTrue(calling.isFinishing());
    }

    @Test
    public void refusedAndUnansweredCallsShowWhy() throws Exception {
        MainActivity main = logInWithOther(true);
        LookFriendInfoActivity info = friendProfile(main);
        click(info, R.id.call_layout);
        Calling_Out_Activity refused = next(info, Calling_Out_Activity.class);
        peer.await("nat_request");
        peer.send(frame("nat_reply", "code", 1));
        await("refusal shown", () -> "对方拒绝接听".equals(text(refused, R.id.calling_text)));
        // Within 2.5 s of idle time the refusal screen closes itself.
        idleFor(2500);
        assertTrue(refused.isFinishing());

        // The server gives up on the unanswered call after 300 ms, so the test does not wait for
        // the default timeout.
        server.im.callTimeoutMs = 300;
        Thread.sleep(800); // the call button ignores a second tap within 0.8 s
        click(info, R.id.call_layout);
        Calling_Out_Activity unanswered = next(info, Calling_Out_Activity.class);
        peer.await("nat_request");
        await("no answer shown", () -> "无人接听".equals(text(unanswered, R.id.calling_text)));
    }

    @Test
    public void incomingCallIsAnsweredOnTheGlowPadAndEndsWhenTheCallerHangsUp() throws Exception {
        MainActivity main = logInWithOther(true);
        // A call from the peer to the app's user opens the incoming-call screen over the main
        // screen.
        peer.send(frame("nat_request", "to", me, "scene", 2));
        Calling_In_Activity ringing = next(main, Calling_In_Activity.class);
        await("caller's name shown", () -> "小红".equals(text(ringing, R.id.show_user_nickName)));

        // the handle dragged from the centre to the right, onto the answer target
        View pad = ringing.findViewById(R.id.glow_pad_view);
        // The drag starts at the pad's centre, moves five times 22 px to the right every 20 ms,
        // and lifts at cx + 110, so the handle travels 110 px in 120 ms.
        float cx = pad.getWidth() / 2f;
        float cy = pad.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, cx + 22 * i, cy, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, cx + 110, cy, 0));
        settle();

        // A result of OK means the app accepted the call; speak_type 2 marks the talk as incoming.
        assertEquals("OK", peer.await("nat_reply").get("result").getAsString());
        SpeakingActivity talk = next(ringing, SpeakingActivity.class);
        assertEquals(2, talk.getIntent().getIntExtra("speak_type", 0));

        // The caller's nat_stop is enough to close the talk with no tap in the app.
        peer.send(frame("nat_stop"));
        await("talk ended", talk::isFinishing);
    }

    @Test
    public void aCallDuringATalkIsAnsweredBusy() throws Exception {
        MainActivity main = logInWithOther(false);
        SpeakingActivity talk = matched(main, peer);

        // A third user calls while the app is already talking to the matched peer.
        ImPeer caller = user("13800000003", "小兰");
        try {
            caller.send(frame("nat_request", "to", me, "scene", 1));
            // The app broadcasts natrequest when it receives a call frame, so finding that
            // broadcast shows the call reached it.
            await("call rung", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .anyMatch(i -> "natrequest".equals(i.getAction())));
            settle();
            // The app turns the caller away as busy without opening a ringing screen.
            assertEquals("RefusedByBusy", caller.await("nat_reply").get("result").getAsString());
        } finally {
            caller.close();
        }
        settle();
        assertFalse(talk.isFinishing());
        // No activity may start: neither the ringing screen nor anything else covers the talk.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void matchingRefusesToStartWithoutANetwork() throws Exception {
        MainActivity main = loggedIn();
        // With no active network at all, the app must refuse before opening the matching screen.
        shadowOf(connectivity()).setActiveNetworkInfo(null);

        click(main, R.id.tab_connection_layout);
        assertEquals(main.getString(R.string.net_disconnect_error), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void connectionScreenChoosesTheSexToMatchAndStartsMatching() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class);
        ConnectionActivity connection = start(ConnectionActivity.class, intent);

        click(connection, R.id.select_sex_view);
        click(connection, R.id.sex_fmale_text);
        idleFor(400);
        assertEquals(connection.getString(R.string.connection_select_fmale), text(connection, R.id.sex_select_text));
        // Choosing female both changes the label and stores 1 as the saved match sex.
        assertEquals(1, AppSharedData.getSaveMatchSex());

        click(connection, R.id.conntction_start_button);
        // The start button opens the matching screen with the sex that was chosen.
        next(connection, MatchingActivity.class);
    }
}
