/*
 * Starts a StubServer and points the app's HTTP base at it, then registers two phone users. The
 * app's ImSession singleton signs in as the first user and an ImPeer acts as the second. Each test
 * checks one IM exchange: refused and accepted logins, a call handshake that ends in RTP start,
 * and talk matching. The app's side is observed only through the broadcasts ImPeer.awaitBroadcast
 * waits for. The peer's side is observed through the frames it awaits.
 */
package com.prirabex.voicegames.voip;

import static com.prirabex.voicegames.voip.ImPeer.awaitBroadcast;
import static com.prirabex.voicegames.voip.ImPeer.frame;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImSessionTest {

    private StubServer server;
    private long me, other;
    private ImPeer peer;

    @Before
    public void setUp() throws Exception {
        // The ports actually in use are read back from httpPort, imPort and natPort.
        server = StubServer.start(0, 0, 0);
        System.setProperty("voicegames.http", "http://127.0.0.1:" + server.httpPort + "/");
        me = ImPeer.register("13800000001", "mine");
        other = ImPeer.register("13800000002", "theirs");
    }

    @After
    public void tearDown() throws Exception {
        // ImSession is a singleton shared by all tests, so it is closed first, before the peer and
        // the server, to keep one test's connection out of the next.
        ImSession.GetInstance().Close();
        if (peer != null) {
            peer.close();
        }
        server.stop();
    }

    private void login() throws Exception {
        ImSession.GetInstance().UserLogin(String.valueOf(me), "mine", "", "127.0.0.1", server.imPort);
        // The peer connects only after the app's own login is confirmed.
        awaitBroadcast("imloginok");
        peer = new ImPeer(server.imPort, other, "theirs");
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
        ImSession.GetInstance().UserLogin(String.valueOf(me), "wrong", "", "127.0.0.1", server.imPort);
        // A refused password is reported with errpwd "1", and the login status stays 0. After the
        // correct password it is 2.
        assertEquals("1", awaitBroadcast("imloginfailed").getStringExtra("errpwd"));
        assertEquals(0, ImSession.GetInstance().GetLoginStatus());

        ImSession.GetInstance().UserLogin(String.valueOf(me), "mine", "", "127.0.0.1", server.imPort);
        awaitBroadcast("imloginok");
        assertEquals(2, ImSession.GetInstance().GetLoginStatus());
    }

    @Test
    public void answeredCallStartsRtpOnBothSides() throws Exception {
        login();
        // The server relays the request to the peer as a nat_request frame whose "from" is the
        // app's user id.
        ImSession.GetInstance().NatRequest("", String.valueOf(other), 2);
        assertEquals(String.valueOf(me), peer.await("nat_request").get("from").getAsString());

        JsonObject answer = frame("nat_reply");
        // The peer answers with code 0, which the app reports as result "OK" in its natreply
        // broadcast.
        answer.addProperty("code", 0);
        peer.send(answer);
        assertEquals("OK", awaitBroadcast("natreply").getStringExtra("result"));
        // The peer also gets rtp_start; its keyValue must equal the one the app later broadcasts.
        JsonObject peerRtp = peer.await("rtp_start");

        // the call screen opens the sound channel, then the service gets the rtp start
        ImSession.startSound();
        Intent rtp = awaitBroadcast("im_rtp_start");
        // The app is told to send RTP to the server's NAT port.
        assertEquals(server.natPort, rtp.getIntExtra("port", 0));
        assertEquals(peerRtp.get("keyValue").getAsInt(), rtp.getIntExtra("keyValue", 0));
    }

    @Test
    public void twoUsersRegisteredForATalkAreMatched() throws Exception {
        login();
        // The app registers for a talk with the same second argument 0 as the peer's "want" below,
        // and the two are matched.
        ImSession.GetInstance().TalkRegist("", 0);
        awaitBroadcast("talkregistok");

        JsonObject regist = frame("talk_regist");
        regist.addProperty("want", 0);
        peer.send(regist);
        JsonObject call = peer.await("talk_call");
        // The server sends the peer a talk_call that names the app's user as "peer" and carries
        // the talkId.
        assertEquals(String.valueOf(me), call.get("peer").getAsString());

        Intent recv = awaitBroadcast("talkrecvcall");
        assertEquals(String.valueOf(other), recv.getStringExtra("BuddyName"));
        // Both sides must get the same talk id; the default -1 makes a missing extra fail.
        assertEquals(call.get("talkId").getAsInt(), recv.getIntExtra("TalkID", -1));
        assertEquals(0, recv.getIntExtra("UserTip", -1));
    }
}
