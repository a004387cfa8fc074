/*
 * Draws two thin horizontal lines across the whole width of a TosGallery, one above and one below
 * the row centred in the padded area. They are drawn after the children, so they lie on top of the
 * row texts.
 */
package com.prirabex.voicegames.ui.view.whell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖向滚轮(生日、空闲时间选择):在TosGallery之上画出中间选中行上下的两条分隔线。
 */
public class WheelView extends TosGallery {

    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFD0D0D0);
        // The stroke is the display density in pixels but never thinner than 1, so it is 2 px at
        // density 2 and 1 px at density 0.75.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no children there is no selected row to measure, so nothing is drawn.
        if (getChildCount() == 0) {
            return;
        }
        View selected = getSelectedView();
        int rowHeight = selected.getHeight();
        // Example: height 300, no padding and a selected row 60 high give a centre of 150 and
        // lines at y 120 and 180. Both lines take their spacing from the selected child's height.
        float center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, center - rowHeight / 2f, getWidth(), center - rowHeight / 2f, linePaint);
        canvas.drawLine(0, center + rowHeight / 2f, getWidth(), center + rowHeight / 2f, linePaint);
    }
}
