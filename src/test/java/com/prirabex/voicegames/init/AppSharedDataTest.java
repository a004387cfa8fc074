/*
 * Checks that a server list saved with AppSharedData.saveServerList is what getServerList returns
 * afterwards, in place of the built-in entries. setUp initialises AppContext synchronously, and
 * tearDown closes the database helper between tests.
 */
package com.prirabex.voicegames.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.ApplicationBase;
import com.prirabex.voicegames.db.DB_Base;
import com.prirabex.voicegames.net.GetServerIp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppSharedDataTest {

    @Before
    public void setUp() {
        // ApplicationBase runs AppContext.init on a pool thread; the test needs it now.
        AppContext.getInstance().init((ApplicationBase) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DB_Base.closeDbHelper();
    }

    @Test
    public void savedServerListIsReadBackInsteadOfTheBuiltInOnes() {
        // A single loopback entry, so the list read back can be told apart by its address and
        // port.
        GetServerIp.IMServerInfo server = new GetServerIp.IMServerInfo(0, "127.0.0.1", 9100, "");
        assertTrue(AppSharedData.saveServerList(Arrays.asList(server)));

        List<GetServerIp.IMServerInfo> servers = AppSharedData.getServerList();

        // One entry only: the saved list replaces the built-in ones rather than being added to
        // them.
        assertEquals(1, servers.size());
        assertEquals("127.0.0.1", servers.get(0).serverIP);
        assertEquals(9100, servers.get(0).serverPort);
    }
}
