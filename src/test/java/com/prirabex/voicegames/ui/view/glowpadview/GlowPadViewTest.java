/*
 * Builds a GlowPadView whose targets come from the snooze/dismiss drawable array and shows it in a
 * bare activity. It then sends a synthetic drag from the centre to the left and checks that
 * exactly one target fired. The fired index is mapped back to its drawable id, which must be the
 * hang-up icon.
 */
package com.prirabex.voicegames.ui.view.glowpadview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralbevio.sd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlowPadViewTest {

    @Test
    public void draggingTheHandleOntoATargetTriggersIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.targetDrawables, "@array/snooze_dismiss_drawables")
                .build();
        final GlowPadView pad = new GlowPadView(activity, attrs);
        final List<Integer> triggered = new ArrayList<Integer>();
        pad.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
            @Override
            public void onGrabbed(View v, int handle) {
            }

            @Override
            public void onReleased(View v, int handle) {
            }

            @Override
            public void onTrigger(View v, int target) {
                // onTrigger receives a target index; getResourceIdForTarget turns it into a
                // drawable id, so the assertion can name the drawable.
                triggered.add(pad.getResourceIdForTarget(target));
            }

            @Override
            public void onGrabbedStateChange(View v, int handle) {
            }

            @Override
            public void onFinishFinalAnimation() {
            }
        });
        activity.setContentView(pad);
        // Running the main looper lets layout happen; without it getWidth and getHeight are 0 and
        // the touch points would fall outside the pad.
        shadowOf(Looper.getMainLooper()).idle();

        // from the centre to the left, where the hang-up target sits (default outer radius 120dp)
        float cx = pad.getWidth() / 2f;
        float cy = pad.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch starts exactly on the centre, where the handle sits.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 24 px, 20 ms apart, reach cx - 120 px. That equals the 120dp radius
            // only where one dp is one pixel.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, cx - 24 * i, cy, 0));
        }
        // Lifting at the last move's position releases the handle over the target.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, cx - 120, cy, 0));

        // One entry only; a second onTrigger from the same drag would fail here.
        assertEquals(1, triggered.size());
        assertEquals(R.drawable.ic_item_hangup, (int) triggered.get(0));
    }
}
