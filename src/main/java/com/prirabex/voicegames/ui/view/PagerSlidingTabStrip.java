/*
 * Lays out text tabs in a horizontal scroller bound to a ViewPager. setViewPager installs the
 * strip's own PageListener on the pager and builds one tab per adapter page. From then on
 * PageListener scrolls the strip and moves the indicator as pages slide, restyles the tabs on
 * selection, and forwards every event to the delegate listener. onDraw paints the indicator, the
 * underline and the dividers from the fields held here. The public setters change those fields and
 * then either redraw or restyle the tabs.
 */
package com.prirabex.voicegames.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevio.sd.R;

import java.util.Locale;

/**
 * ViewPager上方的标签条:每页一个文字标签,点击标签切换页面,当前页下方画指示线并随滑动移动,
 * 选中页的文字用选中颜色。页面变化同时转给setOnPageChangeListener设置的监听。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroller's only child; tab i is child i, which every index-based lookup in drawing and
     * scrolling relies on.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Receives the pager's events after the strip has handled them, because setViewPager takes
     * over the pager's own listener slot.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * Set by notifyDataSetChanged and zero before setViewPager, which makes scrolling, drawing and
     * restyling do nothing.
     */
    private int tabCount;
    /** 正在滑动的页和滑动比例,用于画指示线 */
    private int currentPosition = 0;
    /**
     * A fraction from 0 to 1 of the way toward the next page; 0 means the indicator sits exactly
     * under currentPosition.
     */
    private float currentPositionOffset = 0f;
    /** 选中的页,用于文字颜色 */
    private int selectedPosition = 0;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Defaults, which the constructor's XML attributes may override.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int scrollOffset;
    private int dividerWidth;
    private int tabBackgroundResId;
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;

    private int tabTextSize;
    /**
     * Both text colours start equal, so the selected tab looks like the others until
     * setSelectedTextColor is called.
     */
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFF666666;

    /**
     * The last value passed to scrollTo, used to skip repeated scrolls to the same x.
     */
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the strip's full width when the tabs are narrower, which
        // the weighted layout of shouldExpand needs.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run so the indicator
        // and lines get painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // dp and sp defaults are converted to pixels for this screen; for example, at density 2
        // the 8dp indicator becomes 16px. The attributes below replace any of them set in XML.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        // 0 when the attribute is absent, which later makes setBackgroundResource remove the tab
        // background.
        tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
        a.recycle();

        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager needs its adapter before this call, because the tab count and titles are read
        // from it at once.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Replaces any listener already on the pager. Other code that needs page events should
        // register through this strip's setOnPageChangeListener.
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** 按适配器的页标题重建标签 */
    private void notifyDataSetChanged() {
        // Called only from setViewPager, so the tabs match the adapter's count and titles at that
        // moment; a null title gives an empty tab.
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
        // Posted because tab positions are known only after layout; scrolling immediately would
        // see left edges of 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab click only asks the pager to switch pages; the indicator and colours catch
                // up later through PageListener callbacks.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab);
    }

    /** 把当前的样式设置应用到每个标签 */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            // With shouldExpand, each tab gets width 0 and weight 1, so tabs share the width
            // equally and drop their side padding. Otherwise each tab wraps its text plus
            // tabPadding on both sides.
            v.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            v.setBackgroundResource(tabBackgroundResId);
            v.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
                // Runs on every restyle; uppercasing text that is already in capitals changes
                // nothing.
                if (textAllCaps) {
                    tab.setText(tab.getText().toString().toUpperCase(Locale.getDefault()));
                }
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // The target keeps the tab scrollOffset pixels in from the left edge; only the first tab
        // at rest sits flush. For example, a tab left of 300, an offset of 40 and a scrollOffset
        // of 104 give 236.
        int newScrollX = tab.getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // Skips scrollTo when the target is unchanged, which happens across many consecutive
        // scroll callbacks.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the layout preview, or with no tabs, nothing beyond the tab views is drawn.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // 指示线:在当前标签与下一个标签之间按滑动比例插值
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends only during a swipe when a next tab exists. For example, offset 0.25 with the
        // current tab at 0–100 and the next at 100–260 gives a line from 25 to 140.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // 底线
        rectPaint.setColor(underlineColor);
        // Drawn after the indicator, so where they overlap the underline colour covers the
        // indicator's lowest underlineHeight pixels.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 分隔线
        dividerPaint.setColor(dividerColor);
        // One divider at the right edge of every tab except the last, inset by dividerPadding at
        // the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the left page of the pair being swiped and the fraction moved
            // toward the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The pixel offset is that fraction of the current tab's width; for example, 0.5
                // of a 200px tab scrolls 100px further, so the strip moves with the swipe.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            // Redraws so the indicator follows the swipe on every callback.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, snaps to the pager's settled page so the strip matches even if
            // the last offsets were partial.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection changes only the text colours; the indicator position is driven separately
            // by onPageScrolled.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Colour and height setters only trigger a redraw. The text and layout setters below restyle
     * the existing tabs, and before setViewPager they just store the value for when the tabs are
     * built.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    /** 文字大小,单位像素 */
    public void setTextSize(int textSizePx) {
        // Applied with COMPLEX_UNIT_PX in updateTabStyles, so no further scaling happens.
        this.tabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int textColor) {
        this.selectedTabTextColor = textColor;
        updateTabStyles();
    }

    /** 标签背景资源,0为无背景 */
    public void setTabBackground(int resId) {
        // Passing 0 makes updateTabStyles remove each tab's background.
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
