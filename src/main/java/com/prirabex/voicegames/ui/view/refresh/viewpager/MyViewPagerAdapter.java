/*
 * Pages a fixed list of prebuilt views: each page is the view itself, added to the container in
 * instantiateItem and removed in destroyItem. A click on any page reports its index through the
 * callback given to setFastCallBack. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged rebuilds all pages.
 */
package com.prirabex.voicegames.ui.view.refresh.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prirabex.voicegames.event.FastCallBack;

import java.util.List;

/**
 * 社区顶部广告栏的页面适配器:每页是列表中的一个视图,点击某页回调 callback(0, 页序号)。
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private final List<View> viewList;
    private FastCallBack fastCallBack;

    public MyViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    public void setFastCallBack(FastCallBack fastCallBack) {
        this.fastCallBack = fastCallBack;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages instead of failing.
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = viewList.get(position);
        // The same view can still be attached from an earlier instantiateItem; adding a view that
        // already has a parent throws IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so one set after the page was built still
                // gets clicks; while none is set, clicks are ignored.
                if (fastCallBack != null) {
                    fastCallBack.callback(0, position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 数据变化(广告图下载完成)时让ViewPager重新生成各页
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
