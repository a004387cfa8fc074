/*
 * Drives the app's friend screens end to end under Robolectric. Accounts and friendships are
 * created on the server first, the user then logs in from the launcher, and each test walks the
 * real activities through clicks, list item clicks and popup menus. The helpers share the fields
 * me and peer, so logInWithFriends or friendListAfterAMessage must run before anything that reads
 * them. Waiting is done by polling: a helper sleeps 20 ms and calls settle up to 500 times, then
 * asserts, so a failure reports what the screen actually showed. Tests that open an ImPeer close
 * it at their end.
 */
package com.prirabex.voicegames.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.db.DB_Message;
import com.prirabex.voicegames.ui.activity.ChatActivity;
import com.prirabex.voicegames.ui.activity.ContactActivity;
import com.prirabex.voicegames.ui.activity.ContactChatTabActivity;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.MainChatJobsTest;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;
import com.prirabex.voicegames.ui.activity.chat.StrangeChatActivity;
import com.prirabex.voicegames.ui.activity.setting.UpdateNickNameActivity;
import com.prirabex.voicegames.ui.activity.setting.UpdateSoundSignActivity;
import com.prirabex.voicegames.ui.view.refresh.XListView;
import com.prirabex.voicegames.ui.view.refresh.XListViewTest;
import com.prirabex.voicegames.voip.ImPeer;
import com.ralbevio.sd.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Friends and people: the friend list, a friend's or a stranger's profile, voice signs, memos, reports. */
public class FriendJobsTest extends JobTestBase {

    /**
     * Id of the account the tests log in as. It is set by logInWithFriends and by
     * friendListSortsByLastCallTime, and read by friendOnServer and by the server-side assertions.
     */
    private long me;
    /**
     * IM connection that friendListAfterAMessage opens as the friend; tests that use it close it
     * at their end, while other tests keep a local peer of their own.
     */
    private ImPeer peer;

    /** another user with a complete profile and a voice sign */
    private long user(String mobile, String nick) {
        // The upload after registering gives the account the voice sign that the profile tests
        // wait for through recorder_ok_image.
        long id = registerAccount(mobile, "secret9", nick);
        data(upload(8, "id", id, new byte[1900 * 2]));
        return id;
    }

    /** the user's friends are made on the server (Friend.FriendAdd), then the user logs in from the launcher */
    private MainActivity logInWithFriends(long... friends) {
        // Friendships are made before logIn, so the list the app loads already holds them;
        // pullingDownRefreshesTheFriendList covers a friend added afterwards.
        me = registerAccount("13800000001", "secret1", "测试用户");
        for (long f : friends) {
            serverCall("Friend.FriendAdd", "userId", me, "friendId", f);
        }
        MainActivity main = (MainActivity) logIn("13800000001", "secret1");
        // Returns only after the IM login has finished, so callers can rely on online state and
        // incoming messages reaching the app.
        awaitImLogin();
        return main;
    }

    private ContactActivity friendList(MainActivity main) {
        // The friend tab hosts a ContactChatTabActivity whose own inner tab is also tagged
        // friend_tab; clicking bt_friend_text switches that inner host to the contact list, which
        // is then looked up by the same tag.
        click(main, R.id.tab_friend_layout);
        ContactChatTabActivity contactChat = tab(main, "friend_tab");
        click(contactChat, R.id.bt_friend_text);
        return tab(contactChat, "friend_tab");
    }

    /** each row of the friend list as shown: name and online state */
    /** logged in with this friend (甲), who is online and has written to the user; the friend list */
    private ContactActivity friendListAfterAMessage(long friend) throws Exception {
        MainActivity main = logInWithFriends(friend);
        // Logging the friend in over IM makes them show as online; the field keeps the connection
        // so the test can close it.
        peer = new ImPeer(server.imPort, friend, "secret9");
        MainChatJobsTest.say(peer, me, 1001, "晚上好");
        // Waits for the message to be stored locally, so a later check that deleting the friend
        // removed the conversation starts from exactly one message.
        awaitMessage(friend);
        ContactActivity contacts = friendList(main);
        awaitRows(contacts, "甲 在线");
        return contacts;
    }

    private static List<String> rows(ContactActivity contacts) {
        ListView list = contacts.findViewById(R.id.show_friend_list);
        // The ListView wraps its adapter in a HeaderViewListAdapter for its header rows; the
        // wrapped adapter holds friends only, so its index 0 is the first friend.
        android.widget.ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        // A hidden list, with the empty view shown instead, counts as no rows even if the adapter
        // still holds some.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < a.getCount(); i++) {
                // Each row is built fresh with a null convertView, so the text is what the adapter
                // would show now, e.g. "甲 在线" for nickname 甲 when online.
                View row = a.getView(i, null, list);
                rows.add(text(row, R.id.friend_nickname) + " " + text(row, R.id.friend_online));
            }
        }
        return rows;
    }

    /** waits (up to 10 s) for the friend list to show these rows */
    private void awaitRows(ContactActivity contacts, String... expected) throws InterruptedException {
        // Polls 500 times at 20 ms, settling the UI each round; row order matters, since
        // List.equals compares position by position.
        for (int i = 0; i < 500 && !rows(contacts).equals(Arrays.asList(expected)); i++) {
            Thread.sleep(20);
            settle();
        }
        // Repeats the check so that a timeout fails with the rows actually shown.
        assertEquals(Arrays.asList(expected), rows(contacts));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private LookFriendInfoActivity openProfile(ContactActivity contacts, int row) {
        // ListView positions count the header first, so friend row 0 is clicked at position 1.
        shadowOf((ListView) contacts.findViewById(R.id.show_friend_list)).performItemClick(row + 1);
        settle();
        return next(contacts, LookFriendInfoActivity.class);
    }

    /** the user picks an item of the "more" menu; checks its label */
    private void menu(Activity a, int position, String label) {
        click(a, R.id.title_more);
        // The menu is a PopupWindow, not an activity; Robolectric's application shadow hands back
        // the most recent one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.city_manager_pupupwindow);
        // The label is checked before the click, so a reordered menu fails here instead of running
        // the wrong action; the position also serves as the item id.
        View item = items.getAdapter().getView(position, null, items);
        assertEquals(label, text(item, R.id.popupwindow_item_text));
        items.performItemClick(item, position, position);
        settle();
    }

    /** waits (up to 10 s) until the view is visible (a download or an answer shows it) */
    private void awaitVisible(Activity a, int id) throws InterruptedException {
        for (int i = 0; i < 500 && a.findViewById(id).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    private JsonObject friendOnServer(long friend) {
        // Asks the server for this one friend (page 1 of size 1, filtered by friendId) and takes
        // the first entry; an empty friends array makes get(0) throw and fails the test.
        return serverCall("User.GetFriends", "userId", me, "friendId", friend, "pageNo", 1, "pageNumber", 1, "time", 0)
                .getAsJsonArray("friends").get(0).getAsJsonObject();
    }

    private void awaitMessage(long from) throws InterruptedException {
        for (int i = 0; i < 500 && DB_Message.getMessageCount(from) == 0; i++) {
            Thread.sleep(20);
            settle();
        }
        // Exactly one message is expected; a second copy would mean the message was stored twice.
        assertEquals(1, DB_Message.getMessageCount(from));
    }

    @Test
    public void friendListShowsOnlineFriendsFirst() throws Exception {
        long online = user("13800000002", "甲");
        long offline = user("13800000003", "乙");
        MainActivity main = logInWithFriends(online, offline);
        // Only the first friend connects over IM, so the expected order puts that online friend
        // ahead of the offline one.
        ImPeer peer = new ImPeer(server.imPort, online, "secret9");
        awaitRows(friendList(main), "甲 在线", "乙 离线");
        peer.close();
    }

    @Test
    public void friendListSortsByLastCallTime() throws Exception {
        long earlier = user("13800000002", "甲");
        long later = user("13800000003", "乙");
        me = registerAccount("13800000001", "secret1", "测试用户");
        // 乙 is added first and 甲 second, so 乙 leading the list comes from the talk time set below,
        // not from the order of adding.
        serverCall("Friend.FriendAdd", "userId", me, "friendId", later);
        serverCall("Friend.FriendAdd", "userId", me, "friendId", earlier);
        // a second later 乙 and the user talk: that call is the latest
        Thread.sleep(1100);
        // The update is sent from 乙's side, with userId later and friendId me, and the expected
        // list then leads with 乙.
        serverCall("Friend.FriendUpdateTime", "userId", later, "friendId", me, "talkTime", 60);
        MainActivity main = (MainActivity) logIn("13800000001", "secret1");
        awaitImLogin();
        awaitRows(friendList(main), "乙 离线", "甲 离线");
    }

    @Test
    public void pullingDownRefreshesTheFriendList() throws Exception {
        long first = user("13800000002", "甲");
        long second = user("13800000003", "乙");
        ContactActivity contacts = friendList(logInWithFriends(first));
        awaitRows(contacts, "甲 离线");
        // 乙 adds the user as a friend from their own app
        serverCall("Friend.FriendAdd", "userId", second, "friendId", me);
        // Dragging the list down triggers the pull-to-refresh; before it the list still shows only
        // 甲, because this friendship was made after the list loaded.
        XListViewTest.drag((XListView) contacts.findViewById(R.id.show_friend_list), 50, 20, 420);
        settle();
        // After the refresh, the new friend is listed above the earlier one.
        awaitRows(contacts, "乙 离线", "甲 离线");
    }

    @Test
    public void onlineFriendsStayOnlineWhenTheQueryTakesTwoBatches() throws Exception {
        // 21 friends: one more than a batch of the online query
        long[] friends = new long[21];
        for (int i = 0; i < friends.length; i++) {
            // Numbers run from 13900000010 to 13900000030: adding 10 keeps the suffix at two
            // digits, so every number has eleven digits.
            friends[i] = registerAccount("139000000" + (10 + i), "secret9", "友" + i);
        }
        MainActivity main = logInWithFriends(friends);
        // of two online friends, at least one is in the first batch of 20 ids
        ImPeer first = new ImPeer(server.imPort, friends[0], "secret9");
        ImPeer second = new ImPeer(server.imPort, friends[1], "secret9");
        ContactActivity contacts = friendList(main);
        // Waits until 友0 is shown online, which means at least one batch has been answered.
        for (int i = 0; i < 500 && !rows(contacts).contains("友0 在线"); i++) {
            Thread.sleep(20);
            settle();
        }
        // the answer to the other batch arrives too
        Thread.sleep(500);
        settle();
        List<String> rows = rows(contacts);
        // All 21 friends must be listed, and the two online ones must take the first two places in
        // either order; the message shows the rows on failure.
        assertEquals(21, rows.size());
        assertTrue(rows.toString(), rows.subList(0, 2).containsAll(Arrays.asList("友0 在线", "友1 在线")));
        first.close();
        second.close();
    }

    @Test
    public void longPressDeletesAFriendAndTheConversation() throws Exception {
        long friend = user("13800000002", "甲");
        ContactActivity contacts = friendListAfterAMessage(friend);

        ListView list = contacts.findViewById(R.id.show_friend_list);
        // Calls the long-click listener directly; position 1 is the first friend because the
        // header takes position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        settle();
        // The right button of the confirm dialog carries out the delete.
        latestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
        settle();
        assertEquals("删除成功", toast());
        // The deletion is checked in four places: the list, its empty view, the messages stored by
        // friendListAfterAMessage, and the friendship on the server.
        assertEquals(0, rows(contacts).size());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.friend_list_empty).getVisibility());
        assertEquals(0, DB_Message.getMessageCount(friend));
        assertFalse(server.store.isFriend(me, friend));
        peer.close();
    }

    @Test
    public void deleteAFriendFromTheProfile() throws Exception {
        long friend = user("13800000002", "甲");
        ContactActivity contacts = friendListAfterAMessage(friend);

        LookFriendInfoActivity profile = openProfile(contacts, 0);
        // Item 1 of the profile's menu must be the unfriend entry; after confirming, the profile
        // finishes and the list behind it is empty.
        menu(profile, 1, "解除好友");
        latestDialog().findViewById(R.id.dialog_right_button_layout).performClick();
        settle();
        assertEquals("删除成功", toast());
        assertTrue(profile.isFinishing());
        assertEquals(0, rows(contacts).size());
        assertEquals(0, DB_Message.getMessageCount(friend));
        assertFalse(server.store.isFriend(me, friend));
        peer.close();
    }

    @Test
    public void aFriendsProfileShowsTheFriendAndPlaysTheirVoiceSign() throws Exception {
        long friend = user("13800000002", "甲");
        ContactActivity contacts = friendList(logInWithFriends(friend));
        awaitRows(contacts, "甲 离线");
        LookFriendInfoActivity profile = openProfile(contacts, 0);
        assertEquals("甲", text(profile.getWindow().getDecorView(), R.id.friend_nickname));
        // Sex and age share one text view; only the leading sex and space are checked, so the age
        // part does not tie the test to today's date.
        assertTrue(text(profile.getWindow().getDecorView(), R.id.friend_sex_age).startsWith("女 "));
        assertEquals("1995-06-15", text(profile.getWindow().getDecorView(), R.id.show_birthday_text));
        // The two met today because the friendship was made during this test; the pattern
        // "yyyy-M-d" has no zero padding, so June prints as 6, not 06.
        assertEquals("相识于" + new SimpleDateFormat("yyyy-M-d").format(new Date()),
                text(profile.getWindow().getDecorView(), R.id.show_knowthe_time_text));

        // the sign is downloaded, then the user plays it
        awaitVisible(profile, R.id.recorder_ok_image);
        // Counts the bytes written to any AudioTrack while the dialog plays; the listener is
        // registered statically on ShadowAudioTrack, so it is removed again before the assertion.
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audio, format) -> played.addAndGet(audio.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        click(profile, R.id.sign_layout);
        PlaySignDialogActivity dialog = next(profile, PlaySignDialogActivity.class);
        assertEquals("甲", text(dialog.getWindow().getDecorView(), R.id.user_nickname));
        // Settling lets the dialog start playing before the listener is removed.
        settle();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        assertTrue("nothing played", played.get() > 0);
    }

    @Test
    public void memoNameAndMemoEventAreSavedOnTheServerAndShown() throws Exception {
        long friend = user("13800000002", "甲");
        ContactActivity contacts = friendList(logInWithFriends(friend));
        awaitRows(contacts, "甲 离线");
        LookFriendInfoActivity profile = openProfile(contacts, 0);

        // The memo name is edited on UpdateNickNameActivity, the shared free-text screen;
        // returnResult hands its result back to the profile.
        click(profile, R.id.update_beizhu_layout);
        UpdateNickNameActivity edit = next(profile, UpdateNickNameActivity.class);
        type(edit, R.id.user_nickname, "老同学");
        click(edit, R.id.title_finish);
        returnResult(edit, profile);
        assertEquals("老同学", text(profile.getWindow().getDecorView(), R.id.remarksname_text));
        assertEquals("老同学", friendOnServer(friend).get("friendMemo").getAsString());
        // Once set, the memo name replaces the nickname in the friend list row.
        assertEquals(Arrays.asList("老同学 离线"), rows(contacts));

        // A long text with punctuation, so the event memo is checked well beyond the size of a
        // short name.
        String event = "二零一五年夏天在海边认识的，一起看过日出，约好明年再去";
        click(profile, R.id.update_beizhu_event_layout);
        edit = next(profile, UpdateNickNameActivity.class);
        type(edit, R.id.user_nickname, event);
        click(edit, R.id.title_finish);
        returnResult(edit, profile);
        assertEquals(event, text(profile.getWindow().getDecorView(), R.id.remarks_event_text));
        assertEquals(event, friendOnServer(friend).get("friendMemoDesc").getAsString());
    }

    @Test
    public void aStrangersProfileFromTheirMessage() throws Exception {
        long stranger = user("13800000003", "路人乙");
        // With no friends the sender is a stranger, so the message is listed under the strangers
        // entry of the chat tab.
        MainActivity main = logInWithFriends();
        ImPeer peer = new ImPeer(server.imPort, stranger, "secret9");
        MainChatJobsTest.say(peer, me, 1002, "你好呀");
        click(main, R.id.tab_friend_layout);
        ChatActivity chat = tab(tab(main, "friend_tab"), "chat_tab");
        ListView list = chat.findViewById(R.id.chat_list);
        // Waits up to 10 s for the conversation to appear in the chat list.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            settle();
        }
        // The first chat row leads to the strangers' list, and that list's first row leads to the
        // conversation.
        shadowOf(list).performItemClick(0);
        settle();
        StrangeChatActivity strangers = next(chat, StrangeChatActivity.class);
        shadowOf((ListView) strangers.findViewById(R.id.chat_list)).performItemClick(0);
        settle();
        ChattingActivity chatting = next(strangers, ChattingActivity.class);
        ListView messages = chatting.findViewById(R.id.message_chat_listview);
        // Tapping the sender's face on the first message opens the stranger's profile.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.iv_community_face).performClick();
        settle();

        LookStrangeFriendInfoActivity profile = next(chatting, LookStrangeFriendInfoActivity.class);
        awaitVisible(profile, R.id.recorder_ok_image);
        assertEquals("路人乙", text(profile.getWindow().getDecorView(), R.id.friend_nickname));
        assertTrue(text(profile.getWindow().getDecorView(), R.id.friend_sex_age).startsWith("女 "));
        // a stranger can be reported, not deleted
        menu(profile, 0, "举报");
        // The report screen receives the stranger's id as the friend_id extra; the default 0 would
        // make the check fail.
        assertEquals(stranger, next(profile, ReportUserActivity.class).getIntent().getLongExtra("friend_id", 0));
        peer.close();
    }

    @Test
    public void aSignDialogWithoutAnOwnSignSendsTheUserToRecordOne() throws Exception {
        // loggedIn gives an account with no voice sign of its own, which is why the dialog below
        // sends the user on to record one.
        MainActivity main = loggedIn();
        long other = user("13800000002", "甲");
        ImPeer peer = new ImPeer(server.imPort, other, "secret9");
        awaitImLogin();
        // Discover shows the other user, online, in one of its bubbles; the user taps it
        Activity discover = tab(main, "discover_tab");
        int[] bubbles = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, R.id.layout_6};
        int[] items = {R.id.item_one, R.id.item_two, R.id.item_three, R.id.item_four, R.id.item_five, R.id.item_six};
        int shown = -1;
        // Cycles through the six bubbles, sleeping 20 ms and settling only after each full pass;
        // 5000 iterations make 833 passes, so about 17 s at most.
        for (int i = 0; i < 5000 && shown < 0; i++) {
            if (discover.findViewById(bubbles[i % 6]).getVisibility() == View.VISIBLE) {
                shown = i % 6;
            } else if (i % 6 == 5) {
                Thread.sleep(20);
                settle();
            }
        }
        assertTrue("no one shown", shown >= 0);
        click(discover, items[shown]);
        PlaySignDialogActivity dialog = next(discover, PlaySignDialogActivity.class);
        // With no sign of its own, start_recorder_btn opens PlayNoSignDialogActivity; that
        // dialog's button of the same id then opens the recorder with is_upload_sign true and
        // closes the no-sign dialog.
        click(dialog, R.id.start_recorder_btn);
        PlayNoSignDialogActivity noSign = next(dialog, PlayNoSignDialogActivity.class);
        click(noSign, R.id.start_recorder_btn);
        UpdateSoundSignActivity record = next(noSign, UpdateSoundSignActivity.class);
        assertTrue(record.getIntent().getBooleanExtra("is_upload_sign", false));
        assertTrue(noSign.isFinishing());
        peer.close();
    }

    @Test
    public void reportAFriendWithReasonsAndAFreeTextReason() throws Exception {
        long friend = user("13800000002", "甲");
        ContactActivity contacts = friendList(logInWithFriends(friend));
        awaitRows(contacts, "甲 离线");
        LookFriendInfoActivity profile = openProfile(contacts, 0);
        menu(profile, 0, "举报");
        ReportUserActivity report = next(profile, ReportUserActivity.class);

        // Two of the fixed reasons are ticked, then a free-text reason is typed on
        // UpdateNickNameActivity and returned to the report screen.
        click(report, R.id.layout_02);
        click(report, R.id.layout_05);
        click(report, R.id.input_report_other_content);
        UpdateNickNameActivity edit = next(report, UpdateNickNameActivity.class);
        type(edit, R.id.user_nickname, "半夜打电话骂人");
        click(edit, R.id.title_finish);
        returnResult(edit, report);
        assertEquals("半夜打电话骂人", text(report.getWindow().getDecorView(), R.id.input_text));

        click(report, R.id.feedback_submit);
        assertEquals("举报成功", toast());
        // The server log line carries the reporter, the reported friend, type 0, the target, and
        // each reason text followed by three exclamation marks, ending with the free text.
        assertTrue(server.store.logs().toString(), server.store.logs().contains("report " + me + " -> " + friend
                + " type 0 target " + friend + ": 骚扰谩骂!!!盗用他人资料!!!半夜打电话骂人"));
        // The report screen finishes only after a delay, so time is advanced before that is
        // checked.
        idleFor(1500);
        assertTrue(report.isFinishing());
    }

    @Test
    public void aReportWithoutAReasonIsRefused() throws Exception {
        long friend = user("13800000002", "甲");
        ContactActivity contacts = friendList(logInWithFriends(friend));
        awaitRows(contacts, "甲 离线");
        menu(openProfile(contacts, 0), 0, "举报");
        ReportUserActivity report = next(contacts, ReportUserActivity.class);
        // A submit with no reason ticked and no text is refused on the device: the server log gets
        // no report line and the screen stays open.
        click(report, R.id.feedback_submit);
        assertEquals("请选择要举报的理由", toast());
        assertFalse(server.store.logs().toString().contains("report "));
        assertFalse(report.isFinishing());
    }
}
