/*
 * The shared drag helper turns a straight finger path into a down, evenly spaced moves and an up,
 * and WheelViewTest also uses it. The test pulls a three-row XListView down to fire onRefresh and
 * ends the refresh. It then pulls up to fire onLoadMore, checking the order of listener calls.
 */
package com.prirabex.voicegames.ui.view.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

    /** A finger pressed at fromY, moved in steps to toY and lifted. */
    public static void drag(ViewGroup view, float x, float fromY, float toY) {
        // All events share downTime t, and each later event is 30 ms after the previous one.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // Ten equal steps. For fromY 20 and toY 420 each step is 40 px: 60, 100, and so on up
            // to 420.
            float y = fromY + (toY - fromY) * i / steps;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Repeats the end position 300 ms after the last step, so the lift comes after a pause at
        // rest rather than in mid-motion.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * steps + 300, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * steps + 300, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void pullDownRefreshesAndPullUpAtTheEndLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final XListView list = new XListView(activity);
        final List<String> calls = new ArrayList<String>();
        // Pull-up loading has to be switched on, or the second drag could not produce onLoadMore.
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("loadMore");
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // A 400 px pull down from near the top of the list.
        drag(list, 50, 20, 420);
        assertEquals(Arrays.asList("refresh"), calls);

        // Ends the refresh and gives the header a second of looper time, so the next drag starts
        // from a settled list.
        list.stopRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Three rows fit on screen, so the list is already at its end and a 300 px pull upwards
        // reaches the footer.
        drag(list, 50, 400, 100);
        // Refresh still appears only once, so the upward drag did not trigger it again.
        assertEquals(Arrays.asList("refresh", "loadMore"), calls);
    }
}
