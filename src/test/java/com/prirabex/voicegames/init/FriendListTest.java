/*
 * Checks the FriendList singleton across two full-list updates, looking at both its in-memory list
 * and the DB_MyFriends store. The second update drops a friend it no longer contains, and it marks
 * a friend whose sign changed as upgraded and unread. tearDown empties the singleton's list before
 * closing the database helper, because the singleton lives on between tests.
 */
package com.prirabex.voicegames.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.ApplicationBase;
import com.prirabex.voicegames.db.DB_Base;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    @Before
    public void setUp() {
        AppContext.getInstance().init((ApplicationBase) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        FriendList.getInstance().clearFriendList();
        DB_Base.closeDbHelper();
    }

    /**
     * Builds a friend with only id, nick and sign set.
     */
    private static BasicsFriendInfo friend(long id, String nick, String sign) {
        BasicsFriendInfo info = new BasicsFriendInfo();
        info.friendId = id;
        info.nick = nick;
        info.sign = sign;
        return info;
    }

    @Test
    public void fullListReplacesFriendsAndMarksChangedSign() {
        FriendList list = FriendList.getInstance();
        list.updateFriendList(Arrays.asList(friend(7, "seven", "http://h/s1.amr"), friend(8, "eight", null)), true);
        assertEquals("seven", list.SearchUserInFriendList(7).nick);
        // A friend seen for the first time is not marked as having an upgraded sign.
        assertEquals(0, list.SearchUserInFriendList(7).signIsUpgrade);

        list.updateFriendList(Arrays.asList(friend(7, "seven", "http://h/s2.amr")), true);

        // Friend 8 is missing from the second list, and it is gone both from memory and from the
        // database.
        assertNull(list.SearchUserInFriendList(8));
        assertNull(DB_MyFriends.getDB_FriendInfo(8));
        BasicsFriendInfo seven = list.SearchUserInFriendList(7);
        // The sign went from s1 to s2, so the flags read upgraded and not yet read.
        assertEquals(1, seven.signIsUpgrade);
        assertEquals(0, seven.signIsRead);
        assertEquals(1, list.getFriendList().size());
    }
}
