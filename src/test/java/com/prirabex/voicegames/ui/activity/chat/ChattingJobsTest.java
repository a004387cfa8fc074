/*
 * Exercises the chat screen end to end: text and voice sent to a friend, a text that fails offline
 * and is resent, a received voice that is downloaded and played, and a stranger added as a friend.
 * Each test starts in logInWith, which registers both accounts, optionally makes them friends,
 * logs the app in and connects an ImPeer as the other user; chatWithFriend or openConversation
 * then walks the tabs to a ChattingActivity. Messages travel as msg frames whose content is
 * Base64-encoded UTF-8, and decoded reads them back. Fake microphone sources and audio listeners
 * are global Robolectric state, so they are installed per test and removed afterwards so they
 * cannot leak into other tests.
 */
package com.prirabex.voicegames.ui.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.db.DB_StrangeMessage;
import com.prirabex.voicegames.file.FileManager;
import com.prirabex.voicegames.net.FileDownloader;
import com.prirabex.voicegames.net.HttpInterfaceUri;
import com.prirabex.voicegames.net.utils.MyCrptyUtils;
import com.prirabex.voicegames.net.utils.UploadUtil;
import com.prirabex.voicegames.ui.activity.ChatActivity;
import com.prirabex.voicegames.ui.activity.ContactActivity;
import com.prirabex.voicegames.ui.activity.ContactChatTabActivity;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.MainChatJobsTest;
import com.prirabex.voicegames.ui.activity.friend.LookFriendInfoActivity;
import com.prirabex.voicegames.voip.ImPeer;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.voip.iLBC;
import com.prirabex.voicegames.webapi.ProcolApi;
import com.ralbevio.sd.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The chat screen: sending text and voice, failures and resending, playing, adding a stranger. */
public class ChattingJobsTest extends JobTestBase {

    /**
     * Server ids of the app's account (me) and of the user the peer logs in as (other).
     */
    private long me, other;
    private ImPeer peer;

    @After
    public void closePeer() throws Exception {
        // The fake microphone is global state, so it is cleared even after tests that never set
        // one.
        ShadowAudioRecord.clearSource();
        if (peer != null) {
            peer.close();
        }
    }

    /** logs in; the other user has an account (a friend or not) and is online through its own IM connection */
    private MainActivity logInWith(boolean friends) throws Exception {
        // Both accounts exist before the login, so the app can load the friendship created just
        // below.
        other = registerAccount("13800000002", "secret2", "小明");
        me = registerAccount("13800000001", "secret1", "测试用户");
        if (friends) {
            serverCall("Friend.FriendAdd", "userId", me, "friendId", other);
        }
        MainActivity main = (MainActivity) logIn("13800000001", "secret1");
        awaitImLogin();
        // The peer connects only after the app's IM login has finished.
        peer = new ImPeer(server.imPort, other, "secret2");
        return main;
    }

    /** Main, friends tab, contacts, the friend's profile, "send message" */
    private ChattingActivity chatWithFriend(MainActivity main) {
        click(main, R.id.tab_friend_layout);
        ContactChatTabActivity contactChat = tab(main, "friend_tab");
        click(contactChat, R.id.bt_friend_text);
        ContactActivity contacts = tab(contactChat, "friend_tab");
        // Row 1 of the friend list opens the friend's profile, where the SMS entry leads to the
        // chat.
        shadowOf((ListView) contacts.findViewById(R.id.show_friend_list)).performItemClick(1);
        LookFriendInfoActivity info = next(contacts, LookFriendInfoActivity.class);
        click(info, R.id.sms_layout);
        return next(info, ChattingActivity.class);
    }

    /** Main, friends tab, conversations; the first row (through the strangers' row if asked) */
    private ChattingActivity openConversation(MainActivity main, boolean stranger) {
        click(main, R.id.tab_friend_layout);
        // The chat tab is nested inside the activity that the friend tab hosts.
        ChatActivity chat = tab(tab(main, "friend_tab"), "chat_tab");
        // With stranger set, row 0 is the strangers' row and opens StrangeChatActivity, whose own
        // first row is the conversation.
        shadowOf((ListView) chat.findViewById(R.id.chat_list)).performItemClick(0);
        if (stranger) {
            StrangeChatActivity strangers = next(chat, StrangeChatActivity.class);
            shadowOf((ListView) strangers.findViewById(R.id.chat_list)).performItemClick(0);
            return next(strangers, ChattingActivity.class);
        }
        return next(chat, ChattingActivity.class);
    }

    private void awaitStored(long from) throws InterruptedException {
        // Waits, up to about 10 s, until either the friends' or the strangers' table holds a
        // message from the user; the last settle lets the UI catch up with it.
        for (int i = 0; i < 500 && DB_Message.getMessageCount(from) + DB_StrangeMessage.getMessageCount(from) == 0; i++) {
            Thread.sleep(20);
            settle();
        }
        settle();
    }

    private static String decoded(JsonObject msg) {
        return new String(Base64.decode(msg.get("content").getAsString(), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** the row the list shows for this message */
    private static View row(ListView list, int position) {
        // Laying the list out at 480 by 1600 makes it build its child views; getChildAt counts
        // from the first visible position, so the offset is removed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static MessageBody item(ListView list, int position) {
        return (MessageBody) list.getAdapter().getItem(position);
    }

    @Test
    public void textToAFriendReachesThem() throws Exception {
        ChattingActivity chatting = chatWithFriend(logInWith(true));
        type(chatting, R.id.input_content, "今晚一起玩吗");
        assertEquals(View.VISIBLE, chatting.findViewById(R.id.send_msg).getVisibility());
        click(chatting, R.id.send_msg);

        JsonObject msg = peer.await("msg");
        assertEquals(String.valueOf(me), msg.get("from").getAsString());
        assertEquals("text", msg.get("type").getAsString());
        assertEquals("今晚一起玩吗", decoded(msg));
        ListView list = chatting.findViewById(R.id.message_chat_listview);
        assertEquals(1, list.getAdapter().getCount());
        // send_result 0 marks a delivered message; the offline test expects 1 for a failed one.
        assertEquals(0, item(list, 0).send_result);
        assertEquals(1, DB_Message.getMessageCount(other));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        ChattingActivity chatting = chatWithFriend(logInWith(true));
        type(chatting, R.id.input_content, "   ");
        // The send button is shown only when the text is not blank, yet a click is still handled
        // and answered with a toast.
        assertEquals(View.GONE, chatting.findViewById(R.id.send_msg).getVisibility());
        click(chatting, R.id.send_msg);
        assertEquals("输入的内容不能为空", toast());
        assertEquals(0, ((ListView) chatting.findViewById(R.id.message_chat_listview)).getAdapter().getCount());
        assertEquals(0, DB_Message.getMessageCount(other));
    }

    @Test
    public void voiceRecordedWithTheButtonIsUploadedAndSent() throws Exception {
        // the microphone gives 20 ms of a tone a read, as a device does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read returns no bytes.
                    return 0;
                }
                // Only the high byte of each 16-bit little-endian sample is written, and its sign
                // flips every 32 bytes (16 samples), giving a square wave.
                for (int i = 0; i + 1 < size; i += 2) {
                    data[offset + i + 1] = (byte) (i % 64 < 32 ? 40 : -40);
                }
                return size;
            }
        });
        ChattingActivity chatting = chatWithFriend(logInWith(true));
        click(chatting, R.id.image_speak);
        assertEquals(View.VISIBLE, chatting.findViewById(R.id.input_record_layout).getVisibility());
        View button = chatting.findViewById(R.id.record_button);
        // Pressing the button starts recording and shows the recording dialog; the release 3 s
        // later ends it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(latestDialog().isShowing());
        // Real time passes so the recorder thread can make about 150 reads of 20 ms each.
        Thread.sleep(3000);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();

        JsonObject msg = peer.await("msg");
        assertEquals("audio", msg.get("type").getAsString());
        // The content decodes to length, an underscore, then the URL; the limit of 2 keeps any
        // underscore inside the URL.
        String[] lengthUrl = decoded(msg).split("_", 2);
        byte[] uploaded;
        try (InputStream in = new URL(lengthUrl[1]).openStream()) {
            uploaded = in.readAllBytes();
        }
        // The stated length is the upload size over 1900 bytes (50 frames of 38 bytes), rounded:
        // 5700 bytes gives 3.
        assertEquals(Math.round(uploaded.length / 1900.0), Long.parseLong(lengthUrl[0]));
        assertTrue("length " + lengthUrl[0], Long.parseLong(lengthUrl[0]) >= 2);
        // the recording is kept under the name of its URL, and listed as sent
        File local = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio,
                FileDownloader.getNetUrlNameBy(lengthUrl[1])));
        assertTrue(local.exists());
        ListView list = chatting.findViewById(R.id.message_chat_listview);
        assertEquals(lengthUrl[1], item(list, 0).msg_body);
        assertEquals(0, item(list, 0).send_result);
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // WiFi is connected or disconnected as asked, and mobile data is always disconnected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED));
        // When down there is no active network, and the CONNECTIVITY_ACTION broadcast lets the
        // app's receivers react as they would on a device.
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    @Test
    public void aTextSentWhileOfflineIsMarkedFailedAndResent() throws Exception {
        ChattingActivity chatting = chatWithFriend(logInWith(true));
        // the network goes away, and with it the IM link
        network(false);
        server.im.drop(me);
        // Waits, without settling the looper, until the IM session reports status 0 after the
        // server has dropped the app's connection.
        for (int i = 0; i < 500 && ImSession.GetInstance().GetLoginStatus() != 0; i++) {
            Thread.sleep(20);
        }
        settle();
        type(chatting, R.id.input_content, "收到请回复");
        click(chatting, R.id.send_msg);
        ListView list = chatting.findViewById(R.id.message_chat_listview);
        // A failed send is kept in the list with send_result 1 and a visible failure mark.
        assertEquals(1, item(list, 0).send_result);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.msg_send_failure).getVisibility());

        // back online the app logs in again; the user taps the mark and resends
        network(true);
        awaitImLogin();
        // Tapping the mark opens a dialog, and its right button resends the message.
        row(list, 0).findViewById(R.id.msg_send_failure).performClick();
        settle();
        latestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
        settle();
        assertEquals("收到请回复", decoded(peer.await("msg")));
        assertEquals(0, item(list, 0).send_result);
        // After a successful resend the mark becomes invisible but still takes up its space.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.msg_send_failure).getVisibility());
    }

    /** the other user's app uploads a recording (frames its codec made from a tone) and sends its URL and length */
    private byte[] receiveVoice() throws Exception {
        // Encodes 100 blocks of 320 PCM bytes (the same square wave as the fake microphone) into
        // 38-byte frames, so the file is 3800 bytes.
        iLBC codec = new iLBC();
        codec.EncoderInit();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] pcm = new byte[320];
        byte[] frame = new byte[38];
        for (int f = 0; f < 100; f++) {
            for (int i = 0; i < 320; i += 2) {
                pcm[i + 1] = (byte) (i % 64 < 32 ? 40 : -40);
            }
            codec.Encoder(pcm, frame);
            file.write(frame);
        }
        File f = File.createTempFile("voice", ".g729");
        Files.write(f.toPath(), file.toByteArray());
        String ts = String.valueOf(System.currentTimeMillis());
        Map<String, String> p = new HashMap<>();
        // The request is signed the way the app signs it: service 59, the timestamp, nonce 815 and
        // the other user's id, with Signature set to the MD5 of the app's token, timestamp, nonce
        // and id joined together.
        p.put("service", HttpInterfaceUri.getHttpInterfraceService(59));
        p.put("timestamp", ts);
        p.put("nonce", "815");
        p.put("id", String.valueOf(other));
        p.put("Signature", MyCrptyUtils.MD5(ProcolApi.getInstance().getToken() + ts + "815" + other));
        JsonObject up = data(UploadUtil.formUpload(ProcolApi.getInstance().getHttpUrl(), p,
                Collections.singletonMap("file", f.getPath())));
        JsonObject msg = ImPeer.frame("msg");
        msg.addProperty("to", String.valueOf(me));
        msg.addProperty("id", 2001L);
        msg.addProperty("type", "audio");
        // The content is built in the same "length_url" form the app sends, then Base64-encoded
        // with no line breaks.
        msg.addProperty("content", Base64.encodeToString((up.get("recorderLenth").getAsInt() + "_"
                + up.get("url").getAsString()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        peer.send(msg);
        // Returns only after the app has stored the message, so the conversation row exists when
        // the test opens it.
        awaitStored(other);
        return file.toByteArray();
    }

    @Test
    public void aReceivedVoiceIsDownloadedDecodedAndPlayed() throws Exception {
        MainActivity main = logInWith(true);
        byte[] voice = receiveVoice();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects the bytes written to any AudioTrack; the writer and the final check both lock
        // played, because playback runs on another thread.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audioData, format) -> {
            synchronized (played) {
                played.write(audioData, 0, audioData.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            ChattingActivity chatting = openConversation(main, false);
            ListView list = chatting.findViewById(R.id.message_chat_listview);
            MessageBody received = item(list, 0);
            assertEquals(1, received.commType);
            // size is the file length over 1900 in whole units: 3800 gives 2.
            assertEquals(voice.length / 1900, received.size);
            row(list, 0).findViewById(R.id.rl_play_sound).performClick();
            settle();
            // downloaded into the voice files, then played frame by frame through the codec
            File local = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio,
                    FileDownloader.getNetUrlNameBy(received.msg_body)));
            assertTrue(local.exists());
            // Each 38-byte frame should play as 320 PCM bytes: 3800 / 38 × 320 = 32000 bytes. The
            // loop waits up to about 5 s for them.
            for (int i = 0; i < 250 && played.size() < voice.length / 38 * 320; i++) {
                Thread.sleep(20);
            }
            synchronized (played) {
                assertEquals(voice.length / 38 * 320, played.size());
                byte[] pcm = played.toByteArray();
                boolean sound = false;
                for (byte b : pcm) {
                    // Any non-zero byte counts as sound; all zeros means only silence was played.
                    sound |= b != 0;
                }
                assertTrue("silence played", sound);
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void aStrangerIsAddedAsAFriendFromTheChat() throws Exception {
        MainActivity main = logInWith(false);
        // A stranger's message with id 3001 lands in the strangers' table, which opens the
        // conversation through the strangers' row.
        MainChatJobsTest.say(peer, me, 3001, "交个朋友吧");
        awaitStored(other);
        ChattingActivity chatting = openConversation(main, true);
        assertEquals(View.VISIBLE, chatting.findViewById(R.id.show_add_friend_layout).getVisibility());
        click(chatting, R.id.add_friend_button);

        assertTrue(server.store.isFriend(me, other));
        // Adding the friend also sends the agreement text to the peer as a chat message.
        assertEquals(chatting.getString(R.string.chat_agree_add_friend_text), decoded(peer.await("msg")));
        // the conversation has moved to the main list
        assertEquals(0, DB_StrangeMessage.getMessageCount(other));
        // Two messages: the stranger's original one and the agreement reply, both now in the
        // friends' table.
        assertEquals(2, DB_Message.getMessageCount(other));
        // and shows each message once
        assertEquals(2, ((ListView) chatting.findViewById(R.id.message_chat_listview)).getAdapter().getCount());
        assertFalse(chatting.findViewById(R.id.show_add_friend_layout).getVisibility() == View.VISIBLE);
    }
}
