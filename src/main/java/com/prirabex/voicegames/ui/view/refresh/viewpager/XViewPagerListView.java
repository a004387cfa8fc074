/*
 * A pull-to-refresh list that never intercepts a mostly horizontal move, so the gesture reaches a
 * child such as a header ViewPager. All other events go through XListView's own interception. The
 * comparison measures from the point of the last ACTION_DOWN.
 */
package com.prirabex.voicegames.ui.view.refresh.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prirabex.voicegames.ui.view.refresh.XListView;

/**
 * 头部带广告ViewPager的下拉刷新列表: 横向拖动不被列表拦截,交给头部的ViewPager翻页;
 * 刷新和加载更多同XListView。
 */
public class XViewPagerListView extends XListView {

    /** 刷新/加载更多的回调 */
    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    private float mDownX;
    private float mDownY;

    public XViewPagerListView(Context context) {
        super(context);
    }

    public XViewPagerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Example: down at (100,100), move to (130,110) gives 30 > 10, so the list returns
            // false and the child keeps the drag; a tie goes to the list.
            if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                return false;
            }
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
