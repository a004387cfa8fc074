/*
 * Turns a drag from a central handle onto one of several icons spaced evenly on a ring into a
 * callback carrying that icon's index. Touch points become offsets from the computed centre. A
 * down near the handle calls grab. Each move calls moveHandle, which clamps the handle inside the
 * ring and picks the nearest icon in reach. Up or cancel calls release, which reports the choice
 * and animates the handle back. mGrabbed, mActiveTarget and the handle offset are shared by these
 * steps and read by onDraw.
 */
package com.prirabex.voicegames.ui.view.glowpadview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.ralbevio.sd.R;

/**
 * 来电界面的滑动选择盘:中间是手柄,四周(右、上、左、下)按 targetDrawables 排列目标。
 * 按住手柄拖到某个目标上松手,回调 onTrigger(该目标的序号);用 getResourceIdForTarget
 * 取得该目标的图片资源id来判断是哪个目标。ping() 让外圈向外发出一次波纹提示。
 */
public class GlowPadView extends View {

    /** 拖动、松开、触发等事件的回调 */
    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        /**
         * Called when the handle's return animation reaches the centre; a return cut short by a
         * new grab never calls it.
         */
        void onFinishFinalAnimation();
    }

    /** 回调中的手柄状态: 未按住 / 按住中间手柄 */
    private static final int NO_HANDLE = 0;
    private static final int CENTER_HANDLE = 1;

    private static final int WAVE_DURATION = 1300;
    private static final int RETURN_DURATION = 300;

    /**
     * The length of mTargetResIds fixes the number of ring slots and the angle step, even for
     * entries that are 0. A 0 entry leaves its drawable null, and that slot is skipped for drawing
     * and snapping, leaving a gap on the ring.
     */
    private final int[] mTargetResIds;
    private final Drawable[] mTargetDrawables;
    private final String[] mTargetDescriptions;
    private final String[] mDirectionDescriptions;
    private final Drawable mHandleDrawable;
    private final Drawable mOuterRing;
    private final Drawable mPointDrawable;
    /**
     * mInnerRadius is the fallback handle size and the minimum snap radius. mOuterRadius is where
     * targets sit and the handle's limit. mGlowRadius widens the measured size and sets the
     * fallback wave stroke.
     */
    private final float mInnerRadius;
    private final float mOuterRadius;
    private final float mGlowRadius;
    private final float mSnapMargin;
    private final int mVibrationDuration;
    /**
     * When true, a down anywhere in the view grabs the handle, not only a down near the centre.
     */
    private final boolean mAlwaysTrackFinger;
    private final int mGravity;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnTriggerListener mOnTriggerListener;
    private boolean mShowTargetsOnIdle = false;

    private boolean mGrabbed = false;
    /**
     * This is -1 when the handle is on no target; while it is set, onDraw hides the handle.
     */
    private int mActiveTarget = -1;
    /** 手柄相对圆心的位置 */
    private float mHandleX;
    private float mHandleY;
    /** 波纹进度 0..1,小于0表示没有波纹 */
    private float mWaveProgress = -1f;
    /**
     * These are kept so ping and grab can cancel a running animation before anything new starts.
     */
    private ValueAnimator mWaveAnimator;
    private ValueAnimator mReturnAnimator;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
        // Defaults are dp values converted to pixels through dp, so they scale with density. For
        // example, 20 dp at density 2.0 gives 40 pixels.
        mInnerRadius = a.getDimension(R.styleable.GlowPadView_innerRadius, dp(res, 20));
        mOuterRadius = a.getDimension(R.styleable.GlowPadView_outerRadius, dp(res, 120));
        mGlowRadius = a.getDimension(R.styleable.GlowPadView_glowRadius, dp(res, 16));
        mSnapMargin = a.getDimension(R.styleable.GlowPadView_snapMargin, dp(res, 20));
        // A duration of 0, the default, makes vibrate do nothing.
        mVibrationDuration = a.getInt(R.styleable.GlowPadView_vibrationDuration, 0);
        mAlwaysTrackFinger = a.getBoolean(R.styleable.GlowPadView_alwaysTrackFinger, false);
        mGravity = a.getInt(R.styleable.GlowPadView_android_gravity, Gravity.CENTER);
        mHandleDrawable = a.getDrawable(R.styleable.GlowPadView_handleDrawable);
        mOuterRing = a.getDrawable(R.styleable.GlowPadView_outerRingDrawable);
        mPointDrawable = a.getDrawable(R.styleable.GlowPadView_pointDrawable);
        // A missing array attribute yields id 0 and so an empty array, giving a pad with no
        // targets.
        mTargetResIds = readResourceIds(res, a.getResourceId(R.styleable.GlowPadView_targetDrawables, 0));
        mTargetDescriptions = readStrings(res, a.getResourceId(R.styleable.GlowPadView_targetDescriptions, 0));
        mDirectionDescriptions = readStrings(res, a.getResourceId(R.styleable.GlowPadView_directionDescriptions, 0));
        a.recycle();

        mTargetDrawables = new Drawable[mTargetResIds.length];
        for (int i = 0; i < mTargetResIds.length; i++) {
            if (mTargetResIds[i] != 0) {
                mTargetDrawables[i] = res.getDrawable(mTargetResIds[i]);
            }
        }
    }

    private static float dp(Resources res, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, res.getDisplayMetrics());
    }

    /** 数组中每一项的资源id,@null 为0 */
    private static int[] readResourceIds(Resources res, int arrayId) {
        // With no array, an empty result lets callers loop without null checks.
        if (arrayId == 0) {
            return new int[0];
        }
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    private static String[] readStrings(Resources res, int arrayId) {
        if (arrayId == 0) {
            return new String[0];
        }
        TypedArray array = res.obtainTypedArray(arrayId);
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            // getString can return null for a non-string item; grab and release skip null
            // descriptions.
            strings[i] = array.getString(i);
        }
        array.recycle();
        return strings;
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    /** 空闲(未按住手柄)时是否也显示目标 */
    public void setShowTargetsOnIdle(boolean show) {
        mShowTargetsOnIdle = show;
        invalidate();
    }

    /** 目标的图片资源id,没有图片的目标为0 */
    public int getResourceIdForTarget(int index) {
        // Indices out of range, including -1, give 0 instead of throwing.
        return index >= 0 && index < mTargetResIds.length ? mTargetResIds[index] : 0;
    }

    /** 从手柄向外发出一次波纹,提示用户拖动 */
    public void ping() {
        // A ping is ignored while the handle is held, which matches grab stopping any wave it
        // finds.
        if (mGrabbed) {
            return;
        }
        // Cancelling first restarts the wave from the inside instead of leaving two update
        // listeners running.
        if (mWaveAnimator != null) {
            mWaveAnimator.cancel();
        }
        mWaveAnimator = ValueAnimator.ofFloat(0f, 1f);
        mWaveAnimator.setDuration(WAVE_DURATION);
        mWaveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mWaveProgress = (Float) animation.getAnimatedValue();
                // At the end the progress becomes -1, which onDraw reads as no wave, so the last
                // frame shows nothing.
                if (mWaveProgress >= 1f) {
                    mWaveProgress = -1f;
                }
                invalidate();
            }
        });
        mWaveAnimator.start();
    }

    private float centerX() {
        // For left or right gravity the centre is inset by the ring radius plus half the largest
        // target, so the outer icons stay inside the padding. getAbsoluteGravity resolves start
        // and end for the layout direction. Any other value centres the pad within the padded
        // width.
        float half = mOuterRadius + targetHalfSize();
        switch (Gravity.getAbsoluteGravity(mGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.LEFT:
            return getPaddingLeft() + half;
        case Gravity.RIGHT:
            return getWidth() - getPaddingRight() - half;
        default:
            return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        }
    }

    private float centerY() {
        float half = mOuterRadius + targetHalfSize();
        // Vertical gravity needs no direction resolution; top and bottom inset the centre like
        // centerX, and anything else centres it.
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.TOP:
            return getPaddingTop() + half;
        case Gravity.BOTTOM:
            return getHeight() - getPaddingBottom() - half;
        default:
            return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        }
    }

    private float targetHalfSize() {
        // This is half the longer side of the biggest icon: icons of 48 by 64 pixels give 32. Null
        // slots are ignored, and with no targets the result is 0.
        float half = 0;
        for (Drawable d : mTargetDrawables) {
            if (d != null) {
                half = Math.max(half, Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight()) / 2f);
            }
        }
        return half;
    }

    /** 第 i 个目标的角度: 0 在右边,逆时针均分 */
    private double targetAngle(int i) {
        // Screen y grows downward, so a negative angle points up. With four targets, index 0 is
        // right, 1 up, 2 left and 3 down. This is only called from loops over the targets, so the
        // length is never 0 here.
        return -2 * Math.PI * i / mTargetResIds.length;
    }

    private float handleRadius() {
        // A handle drawable with no intrinsic width falls back to mInnerRadius as the touch
        // radius.
        if (mHandleDrawable != null && mHandleDrawable.getIntrinsicWidth() > 0) {
            return Math.max(mHandleDrawable.getIntrinsicWidth(), mHandleDrawable.getIntrinsicHeight()) / 2f;
        }
        return mInnerRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The square holds the ring plus the larger of half an icon and the glow radius on each
        // side. For example, an outer radius of 240, icons 48 pixels wide and a glow radius of 32
        // give 2*(240+32)=544 pixels before padding. resolveSize then applies the parent's limits.
        int size = (int) Math.ceil(2 * (mOuterRadius + Math.max(targetHalfSize(), mGlowRadius)));
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets are taken from the same centre onDraw uses, so handle and target positions
        // compare directly.
        float x = event.getX() - centerX();
        float y = event.getY() - centerY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // 只有按在手柄上(或 alwaysTrackFinger)才开始
            if (mAlwaysTrackFinger || Math.hypot(x, y) <= handleRadius() + mSnapMargin) {
                grab(x, y);
                return true;
            }
            // Returning false for a down away from the handle leaves the gesture to other views,
            // and this view gets no further events from it.
            return false;
        case MotionEvent.ACTION_MOVE:
            if (mGrabbed) {
                moveHandle(x, y);
            }
            return mGrabbed;
        case MotionEvent.ACTION_UP:
            if (mGrabbed) {
                // The lift-off point is applied first, so release uses the target under the finger
                // at that moment.
                moveHandle(x, y);
                release(true);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mGrabbed) {
                // A cancel releases the handle without triggering, even when it sits on a target.
                release(false);
            }
            return true;
        default:
            return mGrabbed;
        }
    }

    private void grab(float x, float y) {
        // Stopping both animators keeps their listeners from overwriting the handle position or
        // redrawing a stale wave.
        if (mWaveAnimator != null) {
            mWaveAnimator.cancel();
            mWaveProgress = -1f;
        }
        if (mReturnAnimator != null) {
            mReturnAnimator.cancel();
        }
        mGrabbed = true;
        mActiveTarget = -1;
        // The handle starts at the touch point; it is only clamped to the ring on the first move.
        mHandleX = x;
        mHandleY = y;
        vibrate();
        // The non-empty direction descriptions are joined with spaces into one accessibility
        // announcement.
        if (mDirectionDescriptions.length > 0) {
            StringBuilder text = new StringBuilder();
            for (String description : mDirectionDescriptions) {
                if (description != null && description.length() > 0) {
                    text.append(description).append(' ');
                }
            }
            announceForAccessibility(text.toString().trim());
        }
        if (mOnTriggerListener != null) {
            mOnTriggerListener.onGrabbed(this, CENTER_HANDLE);
            mOnTriggerListener.onGrabbedStateChange(this, CENTER_HANDLE);
        }
        invalidate();
    }

    /** 手柄跟随手指(不超出外圈),并找出手柄所在的目标 */
    private void moveHandle(float x, float y) {
        double distance = Math.hypot(x, y);
        // A point beyond the ring is scaled back onto it along the same direction. With an outer
        // radius of 240, a finger at (300, 400), which is 500 away, gives (144, 192).
        if (distance > mOuterRadius) {
            x = (float) (x * mOuterRadius / distance);
            y = (float) (y * mOuterRadius / distance);
        }
        mHandleX = x;
        mHandleY = y;
        int active = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < mTargetResIds.length; i++) {
            if (mTargetDrawables[i] == null) {
                continue;
            }
            double tx = mOuterRadius * Math.cos(targetAngle(i));
            double ty = mOuterRadius * Math.sin(targetAngle(i));
            double d = Math.hypot(x - tx, y - ty);
            // A target catches the handle within the larger of mInnerRadius and half its icon,
            // plus mSnapMargin. With an inner radius of 40, a 96-pixel icon and a margin of 40,
            // that is 88 pixels. When several targets are in reach, the nearest one wins.
            float snap = Math.max(mInnerRadius, Math.max(mTargetDrawables[i].getIntrinsicWidth(),
                    mTargetDrawables[i].getIntrinsicHeight()) / 2f) + mSnapMargin;
            if (d <= snap && d < best) {
                best = d;
                active = i;
            }
        }
        // The device vibrates only when the handle enters a different target, not on every move
        // and not on leaving one.
        if (active != mActiveTarget) {
            mActiveTarget = active;
            if (active >= 0) {
                vibrate();
            }
        }
        invalidate();
    }

    /** 松手: 在目标上则触发该目标,然后手柄回到中心 */
    private void release(boolean allowTrigger) {
        // The target is read before mActiveTarget is cleared; a cancel passes false, so nothing
        // triggers.
        int target = allowTrigger ? mActiveTarget : -1;
        mGrabbed = false;
        mActiveTarget = -1;
        if (target >= 0) {
            if (target < mTargetDescriptions.length && mTargetDescriptions[target] != null) {
                announceForAccessibility(mTargetDescriptions[target]);
            }
            // onTrigger runs before onReleased and onGrabbedStateChange, so listeners learn the
            // choice first.
            if (mOnTriggerListener != null) {
                mOnTriggerListener.onTrigger(this, target);
            }
        }
        if (mOnTriggerListener != null) {
            mOnTriggerListener.onReleased(this, NO_HANDLE);
            mOnTriggerListener.onGrabbedStateChange(this, NO_HANDLE);
        }
        // The return scales the handle's last offset from 1 down to 0, moving it in a straight
        // line back to the centre.
        final float startX = mHandleX;
        final float startY = mHandleY;
        mReturnAnimator = ValueAnimator.ofFloat(1f, 0f);
        mReturnAnimator.setDuration(RETURN_DURATION);
        mReturnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                mHandleX = startX * f;
                mHandleY = startY * f;
                invalidate();
                // Only the update whose value reaches 0 reports the end.
                if (f <= 0f && mOnTriggerListener != null) {
                    mOnTriggerListener.onFinishFinalAnimation();
                }
            }
        });
        mReturnAnimator.start();
    }

    private void vibrate() {
        if (mVibrationDuration > 0) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(mVibrationDuration);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();

        // 波纹
        if (mWaveProgress >= 0f) {
            // The wave grows from the inner radius to the outer radius while fading. An inner
            // radius of 40, an outer radius of 240 and progress 0.5 give radius 140 and alpha 127.
            float r = mInnerRadius + (mOuterRadius - mInnerRadius) * mWaveProgress;
            int alpha = (int) (255 * (1f - mWaveProgress));
            // With a point drawable, four copies move outward above, below, left and right;
            // otherwise a faint ring is stroked.
            if (mPointDrawable != null) {
                drawCentered(canvas, mPointDrawable, cx, cy - r, alpha);
                drawCentered(canvas, mPointDrawable, cx, cy + r, alpha);
                drawCentered(canvas, mPointDrawable, cx - r, cy, alpha);
                drawCentered(canvas, mPointDrawable, cx + r, cy, alpha);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mGlowRadius / 4);
                mPaint.setColor(Color.argb(alpha, 255, 255, 255));
                canvas.drawCircle(cx, cy, r, mPaint);
            }
        }

        // The ring and targets show only while the handle is held, or always after
        // setShowTargetsOnIdle(true).
        boolean showTargets = mGrabbed || mShowTargetsOnIdle;
        if (showTargets) {
            // 外圈
            if (mOuterRing != null) {
                // The ring drawable is stretched over the square of side 2 * mOuterRadius around
                // the centre, so its bounds reach the target centres.
                int half = (int) mOuterRadius;
                mOuterRing.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
                mOuterRing.draw(canvas);
            } else {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2);
                mPaint.setColor(0x80FFFFFF);
                canvas.drawCircle(cx, cy, mOuterRadius, mPaint);
            }
            // 目标,手柄所在的目标显示为激活状态
            for (int i = 0; i < mTargetDrawables.length; i++) {
                Drawable d = mTargetDrawables[i];
                if (d == null) {
                    continue;
                }
                // Each frame, the state list shows the highlighted image for the snapped target
                // and the plain image for the others.
                d.setState(i == mActiveTarget ? new int[] {android.R.attr.state_active}
                        : new int[] {android.R.attr.state_enabled});
                float tx = cx + (float) (mOuterRadius * Math.cos(targetAngle(i)));
                float ty = cy + (float) (mOuterRadius * Math.sin(targetAngle(i)));
                drawCentered(canvas, d, tx, ty, 255);
            }
        }

        // 手柄
        float hx = cx + mHandleX;
        float hy = cy + mHandleY;
        if (mHandleDrawable != null) {
            mHandleDrawable.setState(mGrabbed ? new int[] {android.R.attr.state_pressed}
                    : new int[] {android.R.attr.state_enabled});
            // Alpha 0 while the handle is on a target leaves only the highlighted target visible;
            // the white fallback circle is likewise skipped.
            drawCentered(canvas, mHandleDrawable, hx, hy, mActiveTarget >= 0 ? 0 : 255);
        } else if (mActiveTarget < 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(hx, hy, mInnerRadius, mPaint);
        }
    }

    private static void drawCentered(Canvas canvas, Drawable d, float x, float y, int alpha) {
        // Negative intrinsic sizes, reported by drawables with no natural size, become 0. The
        // alpha stays on the drawable until the next call.
        int w = Math.max(d.getIntrinsicWidth(), 0) / 2;
        int h = Math.max(d.getIntrinsicHeight(), 0) / 2;
        d.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
        d.setAlpha(alpha);
        d.draw(canvas);
    }
}
