/*
 * Fills a WheelView with 20 rows of fixed height and shows it five rows tall. The wheel starts on
 * item 3. A drag upwards of 2.4 rows and two seconds of looper time must leave item 5 selected.
 * The listener must be called exactly once, and with the row view whose text matches the position.
 */
package com.prirabex.voicegames.ui.view.whell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.prirabex.voicegames.ui.view.refresh.XListViewTest;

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
public class WheelViewTest {

    /**
     * Row height in pixels; the wheel is given 5 * ROW = 250 px, so five rows are visible.
     */
    private static final int ROW = 50;

    @Test
    public void reportsTheItemTheWheelSettlesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final WheelView wheel = new WheelView(activity);
        wheel.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 20;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the wheel hands one back; the cast holds because this
                // adapter only ever creates WheelTextView rows.
                WheelTextView row = convertView != null ? (WheelTextView) convertView : new WheelTextView(parent.getContext());
                // Every row gets the same fixed height, so a drag of n * ROW pixels moves the
                // wheel n rows.
                row.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW));
                row.setText(String.valueOf(position));
                return row;
            }
        });
        // The listener is attached only after this, and the test expects the list to hold just 5,
        // so selecting 3 must not reach it.
        wheel.setSelection(3, true);
        final List<Integer> selected = new ArrayList<Integer>();
        wheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                // Checks that the view passed with a position is the row built for that same
                // position.
                assertEquals(String.valueOf(position), ((WheelTextView) view).getText().toString());
                selected.add(position);
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });
        activity.setContentView(wheel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5 * ROW));
        shadowOf(Looper.getMainLooper()).idle();

        // two rows and a bit upwards: the wheel snaps back onto item 5
        XListViewTest.drag(wheel, 50, 200, 200 - 2.4f * ROW);
        // Two seconds of looper time let the fling and the snap back to a whole row finish before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(Arrays.asList(5), selected);
        // The wheel's own selection must agree with what the listener reported.
        assertEquals(5, wheel.getSelectedItemPosition());
    }
}
