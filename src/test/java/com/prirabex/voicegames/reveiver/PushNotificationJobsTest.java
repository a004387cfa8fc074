/*
 * Broadcasts the push SDK's notification-opened intent to the app, as a tap on a notification
 * would, and then checks which screen the app starts. open sends the intent with an optional JSON
 * extra and settles pending work, and each test expects the next activity through
 * JobTestBase.next.
 */
package com.prirabex.voicegames.reveiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.prirabex.voicegames.JobTestBase;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.bbs.BBS_Tab_Activity;
import com.prirabex.voicegames.ui.activity.chat.ChattingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** The user opens a push notification: the push service tells the app's receiver (NotificationReceive). */
public class PushNotificationJobsTest extends JobTestBase {

    private void open(String extra) {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // Category and package both name the app's package, and setPackage limits the broadcast to
        // receivers in that package.
        opened.addCategory("com.ralbevio.sd");
        opened.setPackage("com.ralbevio.sd");
        if (extra != null) {
            opened.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        settle();
    }

    @Test
    public void aNotificationOpensMyBoardOrAConversationByItsType() {
        long other = registerAccount("13800000002", "secret2", "小红");
        MainActivity main = loggedIn();
        open("{\"type\":1}");
        next(main, BBS_Tab_Activity.class);
        // Type 0 with a user id opens a chat with that user, whose id arrives as the user_id
        // extra.
        open("{\"type\":0,\"userID\":" + other + "}");
        assertEquals(other, next(main, ChattingActivity.class).getIntent().getLongExtra("user_id", 0));
    }

    @Test
    public void aNotificationWithoutExtrasOpensTheMainScreen() {
        // Launched without logging in, a notification with no extras leads to MainActivity.
        launch();
        open(null);
        next(null, MainActivity.class);
    }
}
