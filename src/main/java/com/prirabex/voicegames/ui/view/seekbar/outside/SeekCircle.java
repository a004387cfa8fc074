/*
 * Draws a full ring as a track and an arc over it that starts at the top and runs clockwise, with
 * a sweep of progress out of 100. Progress comes from the progress attribute at inflation and
 * later from setProgress, and both pass through clamp. setProgress redraws with postInvalidate, so
 * callers need not be on the UI thread.
 */
package com.prirabex.voicegames.ui.view.seekbar.outside;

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
 * 录音按钮外圈的录音进度环,进度0..100(录满15秒为100)。setProgress可在任意线程调用。
 */
public class SeekCircle extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int progress;

    public SeekCircle(Context context) {
        this(context, null);
    }

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekCircle);
        progress = clamp(a.getInt(R.styleable.SeekCircle_progress, 0));
        a.recycle();
        // Ring width is 4dp in pixels, e.g. 12px at density 3.
        float ringWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setColor(Color.parseColor("#F7AA85"));
    }

    public void setProgress(int progress) {
        this.progress = clamp(progress);
        postInvalidate();
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > MAX ? MAX : value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so insetting the oval by half the stroke keeps the
        // whole ring inside the padded bounds.
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Angle -90 is twelve o'clock; e.g. progress 25 sweeps 90 degrees and ends at three
        // o'clock.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }
}
