/*
 * Draws a circular progress indicator from XML-supplied colors, stroke width, maximum, label flag
 * and style. setProgress clamps the value, stores it and schedules a redraw. onDraw turns the
 * stored value into a background circle, an arc or pie slice starting at twelve o'clock, and an
 * optional centred percentage.
 */
package com.prirabex.voicegames.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralbevio.sd.R;

/**
 * 圆形进度条(好友资料页播放签名时围绕头像的圆环)。
 * style为STROKE时画圆环进度,FILL时画扇形进度;setProgress可在任意线程调用。
 */
public class RoundProgressBar extends View {

    /** style属性的取值 */
    private static final int STROKE = 0;
    private static final int FILL = 1;

    /**
     * One Paint serves every step in onDraw, so each step sets its own style, width and color
     * before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int style;

    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    /**
     * 设置进度,超出0..max的值按边界处理
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        // postInvalidate, unlike invalidate, can be called from any thread, which matches the
        // synchronized setter.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        // Half the stroke is taken off so the ring stays inside the view: width 100 and roundWidth
        // 10 give centre 50 and radius 45, with the stroke covering 40 to 50 from the centre.
        float radius = centre - roundWidth / 2;

        // 底圈
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centre, centre, radius, paint);

        int current = progress;
        // Progress is read once so the arc and the label agree within one frame. Progress 25 of
        // max 100 sweeps 90 degrees; a max of 0 or less gives no sweep.
        float sweep = max > 0 ? 360f * current / max : 0;

        // 进度
        paint.setColor(roundProgressColor);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        if (style == STROKE) {
            // A start angle of -90 puts the arc's start at twelve o'clock, and a positive sweep
            // runs clockwise.
            canvas.drawArc(oval, -90, sweep, false, paint);
        } else if (current != 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // useCenter true joins both arc ends to the centre, giving a pie slice; zero progress
            // draws nothing.
            canvas.drawArc(oval, -90, sweep, true, paint);
        }

        // 百分比文字
        if (textIsDisplayable && style == STROKE && current != 0) {
            // Integer division truncates, so progress 1 of max 3 shows 33%.
            int percent = max > 0 ? current * 100 / max : 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = percent + "%";
            float textWidth = paint.measureText(text);
            // The baseline sits half the text size below the centre, which roughly centres the
            // digits vertically.
            canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
        }
    }
}
