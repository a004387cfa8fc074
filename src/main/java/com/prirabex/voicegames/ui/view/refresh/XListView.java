/*
 * Extends ListView with a stretchable header at the top and a stretchable footer at the bottom,
 * both driven from onTouchEvent. Each move grows the header's height or the footer's bottom margin
 * by the finger distance divided by OFFSET_RADIO and updates the hint. On lift, the list may call
 * startRefresh or startLoadMore, then resetHeaderHeight or resetFooterHeight animates the size
 * back through mScroller and mScrollBackRunnable. mPullRefreshing and mPullLoading stay set until
 * the caller's stopRefresh or stopLoadMore, and onScroll can also start a load.
 */
package com.prirabex.voicegames.ui.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralbevio.sd.R;

/**
 * 下拉刷新/上拉加载更多的列表。
 * 顶部有一个随手指伸展的刷新头(xlistview_header),拉过其内容高度后松手调用 onRefresh;
 * 底部有加载更多的尾部(xlistview_footer),在列表末尾上拉超过一定距离后松手、点击尾部,
 * 或者滚动到列表末尾时调用 onLoadMore。数据返回后由调用方 stopRefresh / stopLoadMore 收起。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新/加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header and footer share these hint states: NORMAL before the threshold, READY past it,
     * and LOADING while a request runs.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /** 回弹时长 */
    private static final int SCROLL_DURATION = 400;
    /** 上拉超过这个距离(dp)松手就加载更多 */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    /** 手指移动距离与头/尾伸展距离之比,让拉动有阻力感 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * This tells mScrollBackRunnable whether mScroller's values are header heights or footer
     * margins. Both share one Scroller, so only one snap-back animates at a time.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;

    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * This is PULL_LOAD_MORE_DELTA_DP in pixels, for example 150 at density 3.
     */
    private int mPullLoadMoreDelta;

    /** 每帧推进一次头/尾的回弹 */
    private final Runnable mScrollBackRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset turns false once the scroll ends or a new touch force-finishes
            // it, which stops the reposting.
            if (mScroller.computeScrollOffset()) {
                if (mScrollBack == SCROLLBACK_HEADER) {
                    setHeaderVisibleHeight(mScroller.getCurrY());
                } else {
                    setFooterBottomMargin(mScroller.getCurrY());
                }
                postOnAnimation(this);
            }
        }
    };

    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    // 刷新头: mHeaderView 是加入列表的外层, mHeaderContainer 的高度就是露出的高度
    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private View mHeaderProgressBar;
    private TextView mHeaderHintView;
    private TextView mHeaderTimeView;
    private int mHeaderState = STATE_NORMAL;
    private boolean mPullRefreshing = false;

    // 加载更多的尾部: 上拉时加大 mFooterContent 的下边距
    private View mFooterView;
    private View mFooterContent;
    private View mFooterProgressBar;
    private TextView mFooterHintView;
    /**
     * Once true, the flag stays true; isFooterShown also depends on it.
     */
    private boolean mIsFooterReady = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context);
        mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * context.getResources().getDisplayMetrics().density);
        // The listener is registered through super because the overridden setOnScrollListener only
        // stores the caller's listener for forwarding.
        super.setOnScrollListener(this);

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        // The container starts at height 0 inside the wrapper, so the header stays hidden until
        // pulled.
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        // 刷新头和尾部不是数据项,点击不当作条目点击
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        setPullLoadEnable(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 尾部放在最后,只加一次
        if (!mIsFooterReady) {
            // The flag stays true after delectFooter, so a later setAdapter does not add the
            // footer again.
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 打开/关闭上拉加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears a pending load flag and resets the hint, so an earlier load no
            // longer blocks startLoadMore.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 去掉加载更多的尾部(没有更多数据时)
     */
    public void delectFooter() {
        mEnablePullLoad = false;
        mPullLoading = false;
        // Pull loading is switched off as well, so touches and scrolls never try to grow the
        // removed footer or load from it.
        removeFooterView(mFooterView);
    }

    /** 收起刷新头 */
    public void stopRefresh() {
        // The flag is cleared before resetHeaderHeight so the header collapses to 0 instead of
        // stopping at the content height.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /** 结束加载更多 */
    public void stopLoadMore() {
        // Only the hint changes here; the footer margin was already animated back on lift.
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /** 刷新头上显示的上次刷新时间 */
    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // 本类自己要监听滚动,调用方的监听由本类转发
        mScrollListener = l;
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Negative heights are clamped to 0, so pushing up closes the header fully but no further.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    /** 刷新头内容的高度,露出超过它松手即刷新 */
    private int getHeaderContentHeight() {
        // Before layout the height is 0, so the content is measured without limits to get its
        // natural height.
        int h = mHeaderContent.getHeight();
        if (h <= 0) {
            mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            h = mHeaderContent.getMeasuredHeight();
        }
        return h;
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        mFooterContent.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // Returning early on an unchanged state keeps every drag move from resetting the arrow and
        // the text.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_LOADING) {
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            // 箭头朝下表示继续拉,朝上表示可以松手
            mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
            mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        if (state == STATE_LOADING) {
            mFooterHintView.setVisibility(View.INVISIBLE);
            mFooterProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFooterProgressBar.setVisibility(View.INVISIBLE);
            mFooterHintView.setVisibility(View.VISIBLE);
            mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    private void updateHeaderHeight(float delta) {
        // During a refresh the hint stays LOADING; otherwise it turns READY once the header is
        // taller than its content.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > getHeaderContentHeight() ? STATE_READY : STATE_NORMAL);
        }
        // 拉动时保持列表在最顶上
        setSelection(0);
    }

    /** 刷新头回弹: 刷新中停在内容高度,否则收起 */
    private void resetHeaderHeight() {
        // A closed header needs no snap-back. During a refresh, a header at or below the content
        // height stays as it is. For example, with content 60 and height 150, the header eases to
        // 60 when refreshing and to 0 otherwise, over 400 ms.
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        int contentHeight = getHeaderContentHeight();
        if (mPullRefreshing && height <= contentHeight) {
            return;
        }
        int finalHeight = mPullRefreshing ? contentHeight : 0;
        mScrollBack = SCROLLBACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        postOnAnimation(mScrollBackRunnable);
    }

    private void updateFooterHeight(float delta) {
        // The hint changes only when loading is enabled and idle.
        int margin = getFooterBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            setFooterState(margin > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            postOnAnimation(mScrollBackRunnable);
        }
    }

    private void startRefresh() {
        // The flag is set first, so the resetHeaderHeight that follows on lift holds the header
        // open at the content height.
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // This blocks loads while disabled and duplicate loads from the click, lift and scroll
        // triggers.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private boolean isFooterShown() {
        // True when the last adapter position, which is the footer once it is added, is on screen.
        return mIsFooterReady && getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            // 手指按下时停住正在进行的回弹
            mScroller.forceFinished(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // A move with no recorded y starts from itself, which gives a zero delta.
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            final float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // A positive deltaY means the finger moved down. The header branch also takes upward
            // moves while the header is open, so pushing up shrinks the header before anything
            // else. The footer branch mirrors this with the sign flipped.
            if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                // 在顶部下拉: 伸展刷新头
                updateHeaderHeight(deltaY / OFFSET_RADIO);
            } else if (mEnablePullLoad && isFooterShown() && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                // 在末尾上拉: 抬高尾部
                updateFooterHeight(-deltaY / OFFSET_RADIO);
            }
            break;
        case MotionEvent.ACTION_UP:
            mLastY = -1;
            // On lift, a header taller than its content starts a refresh unless one is running. A
            // footer margin beyond mPullLoadMoreDelta starts a load. Both then snap back.
            if (getHeaderVisibleHeight() > 0) {
                if (!mPullRefreshing && getHeaderVisibleHeight() > getHeaderContentHeight()) {
                    startRefresh();
                }
                resetHeaderHeight();
            }
            if (getFooterBottomMargin() > 0) {
                if (getFooterBottomMargin() > mPullLoadMoreDelta) {
                    startLoadMore();
                }
                resetFooterHeight();
            }
            break;
        default:
            // 取消: 只回弹
            mLastY = -1;
            // ACTION_POINTER_DOWN and ACTION_POINTER_UP also arrive here through getAction, so an
            // extra finger clears mLastY and snaps the header and footer back.
            resetHeaderHeight();
            resetFooterHeight();
            break;
        }
        // The event always goes on to ListView, so normal scrolling works alongside the
        // stretching.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is kept so onScroll can ignore calls that arrive while the list is idle.
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 用户把一屏放不下的列表滚到末尾时自动加载更多
        if (mScrollState != SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
                && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && (firstVisibleItem > 0 || getChildAt(0).getTop() < getPaddingTop())) {
            // A load starts only when the user is scrolling, loading is enabled and idle, and the
            // last row is visible. The first row must also be off screen, or the first child must
            // sit above the top padding, which means the rows overflow the list. totalItemCount
            // counts the header and footer rows.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
