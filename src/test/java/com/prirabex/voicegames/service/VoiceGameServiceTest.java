/*
 * Runs VoiceGameService against a local StubServer, with an ImPeer logged in as a second account,
 * and checks how the app reacts to IM frames: a text from someone who is not a friend, an incoming
 * call request, and a second login of the same account. setUp must keep its order: start the stub,
 * point HTTP at it, register both accounts, create the service, wait for the server list to name
 * the stub's IM port, log in and see imloginok, and only then connect the peer. tearDown closes
 * the app's IM session, the peer and the stub in turn.
 */
package com.prirabex.voicegames.service;

import static com.prirabex.voicegames.voip.ImPeer.awaitBroadcast;
import static com.prirabex.voicegames.voip.ImPeer.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.prirabex.voicegames.db.DB_StrangeMessage;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.net.GetServerIp;
import com.prirabex.voicegames.ui.activity.call.Calling_In_Activity;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;
import com.prirabex.voicegames.voip.ImPeer;
import com.prirabex.voicegames.voip.ImSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceGameServiceTest {

    private StubServer server;
    private long me, other;
    private ImPeer peer;

    /** the app logs in over HTTP; the service then logs in to the IM server (event 4) */
    @Before
    public void setUp() throws Exception {
        // The ports the stub listens on are read from httpPort and imPort below.
        server = StubServer.start(0, 0, 0);
        // Set before the service is created and before any request, so the app's HTTP calls go to
        // the stub.
        System.setProperty("voicegames.http", "http://127.0.0.1:" + server.httpPort + "/");
        me = ImPeer.register("13900000001", "mine");
        other = ImPeer.register("13900000002", "theirs");
        // the message ring plays as on a device
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Robolectric.buildService(VoiceGameService.class).create();

        GetServerIp.getInstance().requestServerList();
        // Polls at most 250 times, 20 ms apart (about 5 s), until the first saved server entry
        // carries the stub's IM port, and only then logs in.
        for (int i = 0; i < 250 && AppSharedData.getServerList().get(0).serverPort != server.imPort; i++) {
            Thread.sleep(20);
        }
        LoginUserSession.startLogin("13900000001", "mine", new Handler(Looper.getMainLooper()));
        awaitBroadcast("imloginok");
        // The peer connects as the other user only after the app's IM login, so the frames it
        // sends reach a logged-in service.
        peer = new ImPeer(server.imPort, other, "theirs");
    }

    @After
    public void tearDown() throws Exception {
        ImSession.GetInstance().Close();
        peer.close();
        server.stop();
    }

    @Test
    public void receivedTextIsStoredAndAnnounced() throws Exception {
        JsonObject msg = frame("msg");
        msg.addProperty("to", String.valueOf(me));
        msg.addProperty("id", 77L);
        msg.addProperty("type", "text");
        // Content travels as Base64 of the UTF-8 bytes without line breaks, and the stored body
        // must come back as the decoded text.
        msg.addProperty("content", Base64.encodeToString("你好".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        peer.send(msg);

        awaitBroadcast("message_receiver_action");
        // not a friend: the message goes to the strangers' list
        List<MessageBody> stored = DB_StrangeMessage.getChatingMsgList(other);
        assertEquals(1, stored.size());
        assertEquals("你好", stored.get(0).msg_body);
        assertEquals(77L, stored.get(0).msg_id);
    }

    @Test
    public void incomingCallOpensTheCallingInScreen() throws Exception {
        JsonObject call = frame("nat_request");
        call.addProperty("to", String.valueOf(me));
        call.addProperty("scene", 2);
        peer.send(call);

        // Once the natrequest broadcast is seen, the service has started Calling_In_Activity with
        // the caller's id as a string extra.
        awaitBroadcast("natrequest");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Calling_In_Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(other), started.getStringExtra(Calling_In_Activity.Friend_ID));
    }

    @Test
    public void secondLoginKicksOffAndTellsTheScreens() throws Exception {
        // A second client logging in as the same account; the app's session should then report a
        // kick-off and a login status of 0.
        ImPeer second = new ImPeer(server.imPort, me, "mine");
        try {
            awaitBroadcast("main.user.kickoff");
            assertTrue(ImSession.GetInstance().userKickOff);
            assertEquals(0, ImSession.GetInstance().GetLoginStatus());
        } finally {
            second.close();
        }
    }
}
