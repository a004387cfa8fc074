/*
 * The tests log in a user who, on the server, is friends with another account, and have other
 * accounts send IM text messages through their own ImPeer connections. `awaitStored` polls the
 * app's two message tables until the messages land. The tests then read the conversation lists
 * through their adapters, opening rows, long-pressing to delete and firing the notification's
 * intent. The `me` field, filled by `logInWithFriend`, is the recipient every `say` call targets.
 */
package com.prirabex.voicegames.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.db.DB_StrangeMessage;
import com.prirabex.voicegames.ui.activity.call.MatchingActivity;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.activity.chat.MessageBody;
import com.prirabex.voicegames.ui.activity.chat.StrangeChatActivity;
import com.prirabex.voicegames.voip.ImPeer;
import com.ralbevio.sd.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The main screen, its tabs and centre button, and the lists of conversations. */
public class MainChatJobsTest extends JobTestBase {

    /**
     * Set only by logInWithFriend; the tab test, which uses loggedIn, leaves it at zero and never
     * sends messages.
     */
    private long me;

    /** the user, friends with the given user on the server, logs in from the launcher */
    private MainActivity logInWithFriend(long friend) {
        me = registerAccount("13800000001", "secret1", "测试用户");
        // The friendship is created on the server before login, so the app learns of it when it
        // loads the user's data.
        serverCall("Friend.FriendAdd", "userId", me, "friendId", friend);
        MainActivity main = (MainActivity) logIn("13800000001", "secret1");
        // Waits for the IM connection so messages sent right after this are received rather than
        // missed.
        awaitImLogin();
        return main;
    }

    /** the other user writes to this one over their own IM connection */
    public static void say(ImPeer peer, long to, long id, String text) throws Exception {
        // A msg frame addressed by the recipient's id as text; the content is Base64 of the UTF-8
        // bytes, NO_WRAP so no line breaks enter the JSON.
        JsonObject msg = ImPeer.frame("msg");
        msg.addProperty("to", String.valueOf(to));
        msg.addProperty("id", id);
        msg.addProperty("type", "text");
        msg.addProperty("content", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        peer.send(msg);
    }

    private void awaitStored(long from, int count) throws InterruptedException {
        // A sender's messages can be stored in either table, so both counts are summed; up to 500
        // rounds of 20 ms, about ten seconds.
        for (int i = 0; i < 500 && DB_Message.getMessageCount(from) + DB_StrangeMessage.getMessageCount(from) < count; i++) {
            Thread.sleep(20);
            settle();
        }
        // One more settle after the loop so list and badge updates posted after the store are run.
        settle();
    }

    private ChatActivity conversations(MainActivity main) {
        // The friend tab must open on its inner chat tab, checked before the chat screen is
        // fetched from it.
        click(main, R.id.tab_friend_layout);
        assertEquals("friend_tab", main.getTabHost().getCurrentTabTag());
        ContactChatTabActivity contactChat = tab(main, "friend_tab");
        assertEquals("chat_tab", contactChat.getTabHost().getCurrentTabTag());
        return tab(contactChat, "chat_tab");
    }

    private static String nickAt(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so it works
        // without a layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.friend_nickname)).getText().toString();
    }

    @Test
    public void mainScreenOpensOnTheForumAndEachTabOpensItsScreen() {
        MainActivity main = loggedIn();
        assertEquals("bbs_tab", main.getTabHost().getCurrentTabTag());
        assertTrue(tab(main, "bbs_tab") instanceof BBs_Main_Activity);

        click(main, R.id.tab_discover_layout);
        assertEquals("discover_tab", main.getTabHost().getCurrentTabTag());
        assertTrue(tab(main, "discover_tab") instanceof DiscoverActivity);
        click(main, R.id.tab_friend_layout);
        assertTrue(tab(main, "friend_tab") instanceof ContactChatTabActivity);
        click(main, R.id.tab_user_layout);
        assertEquals("user_tab", main.getTabHost().getCurrentTabTag());
        assertTrue(tab(main, "user_tab") instanceof UserActivity);

        // the centre button opens random matching and leaves the tab as it was
        click(main, R.id.tab_connection_layout);
        next(main, MatchingActivity.class);
        assertEquals("user_tab", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void friendsTalkInTheMainListStrangersInTheirOwnList() throws Exception {
        long friend = registerAccount("13800000002", "secret2", "好友甲");
        long stranger = registerAccount("13800000003", "secret3", "路人乙");
        MainActivity main = logInWithFriend(friend);
        ImPeer f = new ImPeer(server.imPort, friend, "secret2");
        ImPeer s = new ImPeer(server.imPort, stranger, "secret3");
        // Distinct message ids 1001 and 1002 keep the two messages apart.
        say(f, me, 1001, "晚上好");
        say(s, me, 1002, "你好呀");
        awaitStored(friend, 1);
        awaitStored(stranger, 1);

        ChatActivity chat = conversations(main);
        ListView list = chat.findViewById(R.id.chat_list);
        assertEquals(2, list.getAdapter().getCount());
        int strangers = -1;
        for (int i = 0; i < 2; i++) {
            MessageBody row = (MessageBody) list.getAdapter().getItem(i);
            // A msg_id of 10010 marks the single row that gathers all strangers; every other row
            // must be the friend's own conversation.
            if (row.msg_id == 10010) {
                strangers = i;
            } else {
                assertEquals(friend, row.userID);
                assertEquals("好友甲", nickAt(list, i));
            }
        }
        assertTrue("no strangers' row", strangers >= 0);

        // Clicking the strangers' row opens their separate list, which holds one row per stranger.
        shadowOf(list).performItemClick(strangers);
        settle();
        StrangeChatActivity strange = next(chat, StrangeChatActivity.class);
        ListView strangeList = strange.findViewById(R.id.chat_list);
        assertEquals(1, strangeList.getAdapter().getCount());
        assertEquals(stranger, ((MessageBody) strangeList.getAdapter().getItem(0)).userID);
        assertEquals("路人乙", nickAt(strangeList, 0));
        f.close();
        s.close();
    }

    @Test
    public void longPressDeletesAConversation() throws Exception {
        long friend = registerAccount("13800000002", "secret2", "好友甲");
        MainActivity main = logInWithFriend(friend);
        ImPeer f = new ImPeer(server.imPort, friend, "secret2");
        say(f, me, 1001, "晚上好");
        awaitStored(friend, 1);

        ChatActivity chat = conversations(main);
        ListView list = chat.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());
        // Calls the long-click listener directly with position 0, as a long press on the only row
        // would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settle();
        // The right dialog button confirms; afterwards the row, the stored messages and the empty
        // view are all checked.
        latestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DB_Message.getMessageCount(friend));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.list_empty).getVisibility());
        f.close();
    }

    @Test
    public void aMessageWhileElsewhereIsStoredListedNotifiedAndOpensTheChat() throws Exception {
        long friend = registerAccount("13800000002", "secret2", "好友甲");
        MainActivity main = logInWithFriend(friend);
        ChatActivity chat = conversations(main);
        ListView list = chat.findViewById(R.id.chat_list);
        assertEquals(0, list.getAdapter().getCount());
        // Moving to the user tab means the message arrives while the conversation list is not
        // shown; it must still update.
        click(main, R.id.tab_user_layout);

        ImPeer f = new ImPeer(server.imPort, friend, "secret2");
        say(f, me, 1001, "在吗");
        awaitStored(friend, 1);
        assertEquals(1, DB_Message.getMessageCount(friend));
        assertEquals(1, list.getAdapter().getCount());
        TextView badge = main.findViewById(R.id.show_new_notify);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the unread count, here one.
        assertEquals("1", badge.getText().toString());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the friend's id cast to int.
        Notification n = shadowOf(nm).getNotification((int) friend);
        assertNotNull("no notification", n);
        // Sending the content intent stands for the user tapping the notification.
        n.contentIntent.send();
        ChattingActivity chatting = next(main, ChattingActivity.class);
        ListView messages = chatting.findViewById(R.id.message_chat_listview);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("在吗", ((MessageBody) messages.getAdapter().getItem(0)).msg_body);
        // reading it clears the notification and the badge
        assertNull(shadowOf(nm).getNotification((int) friend));
        assertEquals(View.GONE, badge.getVisibility());
        f.close();
    }
}
