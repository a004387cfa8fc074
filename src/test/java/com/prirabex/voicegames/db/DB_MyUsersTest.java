/*
 * Checks that the DB_MyUsers table holds a user's password in a form other than the text given,
 * while queryUserInfo returns that text, both after insert and after updateUserPassword. setUp
 * hands the Robolectric application to DataBaseForSQLite before any query, and tearDown closes the
 * shared helper so each test opens its database afresh.
 */
package com.prirabex.voicegames.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DB_MyUsersTest {

    @Before
    public void setUp() {
        DataBaseForSQLite.initAppContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DB_Base.closeDbHelper();
    }

    @Test
    public void passwordIsKeptEncryptedAndComesBack() {
        DB_MyUsers.DB_UsersInfo user = new DB_MyUsers.DB_UsersInfo();
        user.userID = 1001;
        user.userName = "13800000000";
        user.userPass = "secret123";
        user.loginType = 0;
        user.state = 1;
        assertTrue(DB_MyUsers.insertUser(user));

        // The raw column value, read by field name and user id, must differ from the password
        // given.
        String stored = DB_MyUsers.queryUserFieldTypeString(DB_MyUsers.DBField_UerPass, 1001);
        assertNotEquals("secret123", stored);
        assertEquals("secret123", DB_MyUsers.queryUserInfo().userPass);

        assertTrue(DB_MyUsers.updateUserPassword("newpass456", 1001));
        assertEquals("newpass456", DB_MyUsers.queryUserInfo().userPass);
    }
}
