/*
 * A vertical wheel whose rows come from a SpinnerAdapter, stacked above and below a centered
 * selected row. Its state is mSelectedPosition plus mOffset, the pixel shift of that row from
 * center. scrollRows adds to mOffset and moves the selection one row each time the shift passes
 * half a row, and then layoutRows rebuilds the visible children from scratch. Drags call
 * scrollRows directly, while flings, snaps, setSelection and taps run a Scroller through
 * mScrollRunnable. Motion ends in onSettled, which notifies the listener only when the position
 * differs from the last one reported.
 */
package com.prirabex.voicegames.ui.view.whell;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import com.ralbevio.sd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向排列、可拖动和甩动的画廊:选中项总是停在中间,其上下依次排列相邻各项。
 * 松手后滚动到最近的一项停下,停下的项成为选中项并通知 OnItemSelectedListener。
 * setScrollCycle(true) 时首尾相接,可以无限滚动。
 * 子视图按从上到下的顺序排列,每个子视图的 tag 是它在子视图中的序号。
 */
public class TosGallery extends TosAdapterView<SpinnerAdapter> {

    /** 高度为 wrap_content 时显示的行数 */
    private static final int DEFAULT_VISIBLE_ROWS = 5;

    private SpinnerAdapter mAdapter;
    /**
     * Set only in setAdapter, so a later change in the adapter's item count is not seen until
     * setAdapter is called again.
     */
    private int mItemCount;

    private boolean mScrollCycle = false;
    private float mUnselectedAlpha;
    private int mSpacing;
    private int mAnimationDuration;
    private int mGravity;

    /** 选中行的中心相对视图中心的偏移,向下为正 */
    private int mOffset = 0;
    /** 行高(含间距) */
    private int mRowHeight = 0;
    /**
     * The child drawn at the center row; reset on every layoutRows and null while no rows are laid
     * out.
     */
    private View mSelectedChild;
    /**
     * Views detached by layoutRows or measured in onMeasure wait here to be handed back to the
     * adapter as convertView.
     */
    private final List<View> mRecycler = new ArrayList<View>();
    /** 最近一次通知监听的位置 */
    private int mNotifiedPosition = INVALID_POSITION;

    private final Scroller mScroller;
    private int mLastScrollerY;
    /**
     * True when the current Scroller run ends on a row center (snap, setSelection, tap); false
     * during a fling, whose end starts a snap.
     */
    private boolean mSnapping;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private float mDownY;
    private float mLastMotionY;
    private boolean mIsBeingDragged;

    /** 驱动甩动和回弹动画,每帧执行一次 */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                // Each run starts the Scroller at 0, so the difference from mLastScrollerY is this
                // frame's movement; e.g. positions 0, 12, 30 give steps of 12 and 18.
                scrollRows(y - mLastScrollerY);
                mLastScrollerY = y;
            }
            // A finished fling is followed by snapToCenter; a finished snap clears the flag and
            // settles, which may notify the listener.
            if (!mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (!mSnapping) {
                snapToCenter();
            } else {
                mSnapping = false;
                onSettled();
            }
        }
    };

    public TosGallery(Context context) {
        this(context, null);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        // Defaults for the Gallery attributes come from the theme's galleryStyle.
        this(context, attrs, R.attr.galleryStyle);
    }

    public TosGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Gallery, defStyle, 0);
        mGravity = a.getInt(R.styleable.Gallery_gravity, Gravity.CENTER_HORIZONTAL);
        mAnimationDuration = a.getInt(R.styleable.Gallery_animationDuration, 400);
        mSpacing = a.getDimensionPixelOffset(R.styleable.Gallery_spacing, 0);
        mUnselectedAlpha = a.getFloat(R.styleable.Gallery_unselectedAlpha, 1.0f);
        a.recycle();

        mScroller = new Scroller(context);
        // Touch slop and fling velocity limits are scaled to the device's density.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** 子视图的布局参数,行高取 height */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Rows without layout params get full width and a wrap_content height, which obtainRow
        // measures as unspecified.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        mAdapter = adapter;
        mItemCount = adapter == null ? 0 : adapter.getCount();
        // Dropping children and recycled views keeps views from the previous adapter from being
        // passed as convertView to the new one.
        removeAllViewsInLayout();
        mRecycler.clear();
        mSelectedChild = null;
        mOffset = 0;
        // A non-empty adapter starts at item 0; mNotifiedPosition is reset so the next settle
        // reports that position even if it matches the old one.
        mSelectedPosition = mItemCount > 0 ? 0 : INVALID_POSITION;
        mNotifiedPosition = INVALID_POSITION;
        requestLayout();
        invalidate();
    }

    /** 首尾相接循环滚动 */
    public void setScrollCycle(boolean scrollCycle) {
        mScrollCycle = scrollCycle;
    }

    /** 非选中项的透明度 */
    public void setUnselectedAlpha(float unselectedAlpha) {
        mUnselectedAlpha = unselectedAlpha;
        // Rows already laid out are updated here; rows built later take the value in layoutRows.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setAlpha(child == mSelectedChild ? 1.0f : unselectedAlpha);
        }
    }

    /**
     * 选中某一项。animate 为 true 且视图已显示时滚动过去,否则直接跳到该项。
     */
    public void setSelection(int position, boolean animate) {
        // Positions outside 0..count-1 are ignored without any change.
        if (mItemCount <= 0 || position < 0 || position >= mItemCount) {
            return;
        }
        // Animating needs a laid-out view with a known row height; otherwise the selection jumps
        // straight to the position.
        if (animate && getHeight() > 0 && mRowHeight > 0 && position != mSelectedPosition) {
            int rows = position - mSelectedPosition;
            // In cycle mode the shorter way round is taken: with 10 items, going from 1 to 9 is 8
            // rows, which becomes -2, so the wheel moves two rows back.
            if (mScrollCycle && Math.abs(rows) > mItemCount / 2) {
                rows -= Integer.signum(rows) * mItemCount;
            }
            stopScrolling();
            mSnapping = true;
            mLastScrollerY = 0;
            // Content moves opposite to the row change, and subtracting mOffset also cancels any
            // partial shift so it stops on center; e.g. 3 rows of 40px with offset 10 gives dy
            // -130.
            mScroller.startScroll(0, 0, 0, -rows * mRowHeight - mOffset, mAnimationDuration);
            postOnAnimation(mScrollRunnable);
            return;
        }
        stopScrolling();
        mSelectedPosition = position;
        mOffset = 0;
        // On the jump path the rows are rebuilt at once, and onSettled reports the new position if
        // it changed.
        layoutRows();
        invalidate();
        onSettled();
    }

    @Override
    public View getSelectedView() {
        // Lays out rows on demand so that a selected view exists even before the first layout
        // pass.
        if (mSelectedChild == null && mItemCount > 0) {
            layoutRows();
        }
        return mSelectedChild;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // If either dimension is not exact, one row is measured and the wheel is sized for
        // DEFAULT_VISIBLE_ROWS of it; e.g. a 40px row with 8px spacing gives 240px plus vertical
        // padding.
        if ((widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) && mItemCount > 0) {
            View row = obtainRow(mSelectedPosition, widthMode == MeasureSpec.UNSPECIFIED ? 0 : width);
            int rowWidth = row.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            int rowsHeight = (row.getMeasuredHeight() + mSpacing) * DEFAULT_VISIBLE_ROWS
                    + getPaddingTop() + getPaddingBottom();
            // The measured row goes back to the recycler so layoutRows can reuse it.
            mRecycler.add(row);
            if (widthMode != MeasureSpec.EXACTLY) {
                width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, rowWidth) : rowWidth;
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, rowsHeight) : rowsHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows();
    }

    private int wrap(int position) {
        // The double modulo keeps negative input in range, e.g. -1 with 10 items gives 9;
        // mItemCount must be above zero.
        return ((position % mItemCount) + mItemCount) % mItemCount;
    }

    /** 取一行视图(复用回收的视图)并按可用宽度测量 */
    private View obtainRow(int position, int availableWidth) {
        // The last recycled view is offered; the adapter decides whether it can reuse it.
        View convertView = mRecycler.isEmpty() ? null : mRecycler.remove(mRecycler.size() - 1);
        View row = mAdapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            row.setLayoutParams(lp);
        }
        int widthSpec;
        // match_parent rows get exactly the content width, and explicit widths are kept.
        // wrap_content rows are capped by the width when it is known.
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
        } else if (lp.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(availableWidth,
                    availableWidth > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
        }
        // Height is exact only for a positive lp.height; otherwise the row is measured unspecified
        // and picks its own height.
        int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        row.measure(widthSpec, heightSpec);
        return row;
    }

    /** 以选中项为中心,从上到下重新排列能看到的各行 */
    private void layoutRows() {
        // Every layout first moves all children to the recycler, so no child survives from one
        // layout to the next.
        for (int i = 0; i < getChildCount(); i++) {
            mRecycler.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        mSelectedChild = null;
        if (mAdapter == null || mItemCount <= 0 || mSelectedPosition < 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        View selected = obtainRow(mSelectedPosition, Math.max(width, 0));
        int rowContentHeight = selected.getMeasuredHeight();
        // The pitch comes from the selected row alone and is kept at least 1, so every row uses
        // the same step and later divisions never hit zero.
        mRowHeight = Math.max(rowContentHeight + mSpacing, 1);

        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // With height 200, no padding and a 40px row, center is 100 and the selected top is 80
        // before mOffset shifts the whole column.
        int selectedTop = centerY - rowContentHeight / 2 + mOffset;
        // Rounding up draws partly visible rows; continuing the example with pitch 48 gives
        // ceil(80/48) = 2 rows above and ceil(72/48) = 2 below.
        int rowsAbove = (int) Math.ceil((selectedTop - getPaddingTop()) / (double) mRowHeight);
        int rowsBelow = (int) Math.ceil((getHeight() - getPaddingBottom() - (selectedTop + mRowHeight)) / (double) mRowHeight);
        rowsAbove = Math.max(rowsAbove, 0);
        rowsBelow = Math.max(rowsBelow, 0);
        // Cycle mode limits the rows to mItemCount so no item appears twice; with 5 items, at most
        // 2 above and 2 below. Otherwise rows stop at the list's ends.
        if (mScrollCycle) {
            rowsAbove = Math.min(rowsAbove, (mItemCount - 1) / 2);
            rowsBelow = Math.min(rowsBelow, mItemCount - 1 - rowsAbove);
        } else {
            rowsAbove = Math.min(rowsAbove, mSelectedPosition);
            rowsBelow = Math.min(rowsBelow, mItemCount - 1 - mSelectedPosition);
        }

        for (int i = -rowsAbove; i <= rowsBelow; i++) {
            View row = i == 0 ? selected : obtainRow(wrap(mSelectedPosition + i), Math.max(width, 0));
            int w = row.getMeasuredWidth();
            int h = row.getMeasuredHeight();
            int left;
            switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                left = getPaddingLeft();
                break;
            case Gravity.RIGHT:
                left = getPaddingLeft() + width - w;
                break;
            default:
                left = getPaddingLeft() + (width - w) / 2;
                break;
            }
            // A row whose height differs from the selected row is centered vertically within its
            // pitch slot.
            int top = selectedTop + i * mRowHeight + (rowContentHeight - h) / 2;
            // The tag is the child index at insertion, counting from 0 at the top row.
            row.setTag(getChildCount());
            row.setAlpha(i == 0 ? 1.0f : mUnselectedAlpha);
            // addViewInLayout adds the child without requesting another layout while one is in
            // progress.
            addViewInLayout(row, -1, row.getLayoutParams(), true);
            row.layout(left, top, left + w, top + h);
            if (i == 0) {
                mSelectedChild = row;
            }
        }
    }

    /** 内容移动 dy 像素(向下为正),越过半行就换选中项 */
    private void scrollRows(int dy) {
        if (mItemCount <= 0 || mRowHeight <= 0) {
            return;
        }
        mOffset += dy;
        int half = mRowHeight / 2;
        // Each step moves the selection one row and subtracts a pitch; e.g. pitch 40 and offset 50
        // give one row up and offset 10. Without cycling, stepping stops at the first item.
        while (mOffset > half && (mScrollCycle || mSelectedPosition > 0)) {
            mSelectedPosition = wrap(mSelectedPosition - 1);
            mOffset -= mRowHeight;
        }
        // The same stepping runs the other way, stopping at the last item when not cycling.
        while (mOffset < -half && (mScrollCycle || mSelectedPosition < mItemCount - 1)) {
            mSelectedPosition = wrap(mSelectedPosition + 1);
            mOffset += mRowHeight;
        }
        if (!mScrollCycle) {
            // 到了两端不能再移动
            if ((mSelectedPosition == 0 && mOffset > 0) || (mSelectedPosition == mItemCount - 1 && mOffset < 0)) {
                mOffset = 0;
                // A fling cut off at an end finishes its Scroller, so the runnable moves on to a
                // snap; a snap already running is left to end on its own.
                if (!mSnapping) {
                    mScroller.forceFinished(true);
                }
            }
        }
        // Every scroll step rebuilds all visible rows.
        layoutRows();
        invalidate();
    }

    private void stopScrolling() {
        // Stops both the Scroller and any pending frame, so a new run does not overlap a posted
        // one.
        mScroller.forceFinished(true);
        removeCallbacks(mScrollRunnable);
        mSnapping = false;
    }

    /** 回弹到最近一项的中心 */
    private void snapToCenter() {
        // If already centered, the wheel settles at once instead of running an empty animation.
        if (mOffset == 0) {
            mSnapping = false;
            onSettled();
            return;
        }
        mSnapping = true;
        mLastScrollerY = 0;
        // A snap takes half the animation duration; e.g. offset 15 moves the content up 15px back
        // onto center.
        mScroller.startScroll(0, 0, 0, -mOffset, mAnimationDuration / 2);
        postOnAnimation(mScrollRunnable);
    }

    private void fling(int velocityY) {
        mSnapping = false;
        mLastScrollerY = 0;
        // The fling's bounds are effectively open; the wheel's ends are enforced in scrollRows,
        // which stops the fling there.
        mScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        postOnAnimation(mScrollRunnable);
    }

    /** 停下: 选中项有变化时通知监听 */
    private void onSettled() {
        // Only a change is reported; settling again at the same position stays silent.
        if (mSelectedPosition != mNotifiedPosition) {
            mNotifiedPosition = mSelectedPosition;
            fireOnSelected();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled or empty wheel returns false, so the touch goes to the parent.
        if (!isEnabled() || mAdapter == null || mItemCount <= 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            stopScrolling();
            mDownY = ev.getY();
            mLastMotionY = mDownY;
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float y = ev.getY();
            // Dragging starts once the finger passes the touch slop; from then the parent is asked
            // not to intercept, so an enclosing scroller keeps out of the vertical drag.
            if (!mIsBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
                mIsBeingDragged = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (mIsBeingDragged) {
                // Only whole pixels are applied, and mLastMotionY advances by exactly that much,
                // so fractional motion builds up instead of being lost.
                int dy = (int) (y - mLastMotionY);
                if (dy != 0) {
                    scrollRows(dy);
                    mLastMotionY += dy;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                // The velocity is in pixels per second, capped at the system maximum; below the
                // minimum fling velocity the release just snaps.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    fling(velocityY);
                } else {
                    snapToCenter();
                }
            } else {
                // 点击某一行: 滚动到该行
                View child = findRowAt(ev.getY());
                if (child != null && child != mSelectedChild) {
                    // The distance runs from the selected row's center to the tapped row's center,
                    // plus the current offset. For example, a row two below with pitch 40 gives
                    // 80, so the content moves up 80 and the selection advances two.
                    int distance = child.getTop() + child.getHeight() / 2 - mSelectedChild.getTop()
                            - mSelectedChild.getHeight() / 2 + mOffset;
                    mSnapping = true;
                    mLastScrollerY = 0;
                    mScroller.startScroll(0, 0, 0, -distance, mAnimationDuration);
                    postOnAnimation(mScrollRunnable);
                } else {
                    snapToCenter();
                }
            }
            releaseVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture snaps back so the wheel never rests between rows.
            snapToCenter();
            releaseVelocityTracker();
            break;
        default:
            break;
        }
        return true;
    }

    private View findRowAt(float y) {
        // Returns the first child whose vertical span holds y; a tap in the spacing between rows
        // finds nothing and just snaps.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private void releaseVelocityTracker() {
        // The tracker is released after each up or cancel, and the next event obtains a new one.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
