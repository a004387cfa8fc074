/*
 * Draws a background ring, a progress arc from the top running clockwise, an optional thumb
 * drawable at the arc's end and an optional centered percentage. Stroke width, colors, maximum,
 * text style and thumb are all read from XML attributes once, in the constructor. Afterward only
 * progress changes, through setProgress, which clamps the value to 0..maxProgress. It then posts a
 * redraw, so it can be called from any thread.
 */
package com.prirabex.voicegames.ui.view.seekbar.within;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralbevio.sd.R;

/**
 * 播放按钮内圈的播放进度环:底色环、前景进度弧、弧端的滑块(android:thumb)和可选的百分比文字。
 * setProgress可在任意线程调用,停止播放时置0。
 */
public class CircleSeekBar extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private Drawable thumb;
    private float progressWidth;
    private int maxProgress;
    private boolean showProgressText;

    private int progress;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
        thumb = a.getDrawable(R.styleable.CircleSeekBar_android_thumb);
        progressWidth = a.getDimension(R.styleable.CircleSeekBar_progress_width, 4 * density);
        int backColor = a.getColor(R.styleable.CircleSeekBar_progress_background, Color.parseColor("#E5E5E5"));
        int frontColor = a.getColor(R.styleable.CircleSeekBar_progress_front, Color.parseColor("#F7AA85"));
        // A maximum of zero or below is not rejected here; onDraw then draws no sweep and shows 0%
        // instead of dividing by it.
        maxProgress = a.getInt(R.styleable.CircleSeekBar_progress_max, 100);
        showProgressText = a.getBoolean(R.styleable.CircleSeekBar_show_progress_text, false);
        float textStroke = a.getDimension(R.styleable.CircleSeekBar_progress_text_stroke_width, 0);
        // With no text color given, the text uses the front arc color.
        int textColor = a.getColor(R.styleable.CircleSeekBar_progress_text_color, frontColor);
        float textSize = a.getDimension(R.styleable.CircleSeekBar_progress_text_size, 14 * density);
        a.recycle();

        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(progressWidth);
        backPaint.setColor(backColor);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeWidth(progressWidth);
        frontPaint.setColor(frontColor);
        textPaint.setStrokeWidth(textStroke);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // The clamp uses maxProgress, so with a maximum of 50 a value of 80 is stored as 50 and
        // draws a full ring.
        this.progress = progress < 0 ? 0 : (progress > maxProgress ? maxProgress : progress);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 留出滑块的一半,使滑块不被裁掉
        float inset = progressWidth / 2;
        if (thumb != null) {
            inset = Math.max(inset, Math.max(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()) / 2f);
        }
        // Radius is the smaller half-dimension minus the inset, so ring and thumb fit a non-square
        // view; e.g. 200x160 with a 20px thumb gives 80 - 10 = 70.
        float radius = Math.min(cx, cy) - inset;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 0, 360, false, backPaint);

        float sweep = maxProgress > 0 ? 360f * progress / maxProgress : 0;
        canvas.drawArc(oval, -90, sweep, false, frontPaint);

        if (thumb != null) {
            // Sweep counts from twelve o'clock, while the canvas angle 0 is three o'clock with y
            // growing downward; subtracting 90 converts between them. For example, sweep 90 gives
            // angle 0, which puts the thumb at (cx + radius, cy).
            double angle = Math.toRadians(sweep - 90);
            int tx = (int) (cx + radius * Math.cos(angle));
            int ty = (int) (cy + radius * Math.sin(angle));
            int hw = thumb.getIntrinsicWidth() / 2;
            int hh = thumb.getIntrinsicHeight() / 2;
            // The bounds are centered on the arc's end point; integer halving drops one pixel when
            // the intrinsic size is odd.
            thumb.setBounds(tx - hw, ty - hh, tx + hw, ty + hh);
            thumb.draw(canvas);
        }

        if (showProgressText) {
            // Integer division truncates, e.g. progress 2 of max 3 shows 66%.
            int percent = maxProgress > 0 ? progress * 100 / maxProgress : 0;
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so moving the baseline down by half of (ascent + descent)
            // centers the glyphs vertically on cy.
            canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
