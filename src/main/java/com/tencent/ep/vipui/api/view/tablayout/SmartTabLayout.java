package com.tencent.ep.vipui.api.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of tabs bound to a ViewPager, with an indicator under the selected tab.
 * By default there is one tab per page. A ViewPagerMocker maps pages onto fewer tabs (the
 * privilege detail page shows one tab per pack over a pager of rights), and a PageChangeTrigger
 * decides which pager events move the tabs.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /** Builds the view of one tab. */
    public interface TabViewProvider {
        View createTabView(ViewGroup container, int position, PagerAdapter adapter);
    }

    /** Called for each tab whose selected state changes. */
    public interface OnTabSelectedChangeListener {
        void onTabSelectedChanged(View tabView, int position, boolean selected);
    }

    /** Filters the pager events: an event moves the tabs only when its method returns true. */
    public interface PageChangeTrigger {
        boolean shouldTriggerScrollStateChanged(int state);

        boolean shouldTriggerPageSelected(int position);

        boolean shouldTriggerPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    /** Maps pager pages onto tabs when there are fewer tabs than pages. */
    public interface ViewPagerMocker {
        float mockPositionOffset(int position, float positionOffset);

        int getCurrentTab();

        void selectTab(int tab);

        int getTabForPage(int position);

        String getTabTitle(int tab);

        int getCount();
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private TabViewProvider tabViewProvider;
    private OnTabSelectedChangeListener selectedChangeListener;
    private PageChangeTrigger pageChangeTrigger;
    private ViewPagerMocker viewPagerMocker;
    private int selectedTab = -1;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabView(TabViewProvider provider) {
        tabViewProvider = provider;
    }

    public void setOnTabSelectedChangeListener(OnTabSelectedChangeListener listener) {
        selectedChangeListener = listener;
    }

    public void setNeedTriggerOnPageChangeListener(PageChangeTrigger trigger) {
        pageChangeTrigger = trigger;
    }

    public void setViewPagerMocker(ViewPagerMocker mocker) {
        viewPagerMocker = mocker;
    }

    public void setIndicatorThickness(int px) {
        tabStrip.indicatorThickness = px;
        tabStrip.invalidate();
    }

    public void setBottomBorderThickness(int px) {
        tabStrip.bottomBorderThickness = px;
        tabStrip.invalidate();
    }

    /** The first colour is used for the indicator. */
    public void setSelectedIndicatorColors(int... colors) {
        if (colors != null && colors.length > 0) {
            tabStrip.indicatorPaint.setColor(colors[0]);
            tabStrip.invalidate();
        }
    }

    /** Inset of the indicator from each side of its tab. */
    public void setIndicatorLeftLeft(int px) {
        tabStrip.indicatorInset = px;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        selectedTab = -1;
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = pager.getAdapter();
        int count = viewPagerMocker != null ? viewPagerMocker.getCount() : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tabView = tabViewProvider != null ? tabViewProvider.createTabView(tabStrip, i, adapter) : null;
            if (tabView == null) {
                TextView title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setText(viewPagerMocker != null ? viewPagerMocker.getTabTitle(i) : adapter.getPageTitle(i));
                tabView = title;
            }
            final int tab = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPagerMocker != null) {
                        viewPagerMocker.selectTab(tab);
                    } else if (viewPager != null) {
                        viewPager.setCurrentItem(tab);
                    }
                }
            });
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        int current = viewPagerMocker != null ? viewPagerMocker.getCurrentTab() : pager.getCurrentItem();
        selectTab(current);
        tabStrip.moveIndicator(current, 0f);
    }

    private void selectTab(int tab) {
        if (tab == selectedTab) {
            return;
        }
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            boolean selected = i == tab;
            boolean wasSelected = i == selectedTab;
            View child = tabStrip.getChildAt(i);
            child.setSelected(selected);
            if (selectedChangeListener != null && (selected || wasSelected || selectedTab < 0)) {
                selectedChangeListener.onTabSelectedChanged(child, i, selected);
            }
        }
        selectedTab = tab;
    }

    private void scrollToTab(int tab, float offset) {
        if (tab < 0 || tab >= tabStrip.getChildCount()) {
            return;
        }
        View child = tabStrip.getChildAt(tab);
        int x = child.getLeft() + (int) (offset * child.getWidth());
        smoothScrollTo(Math.max(0, x - getWidth() / 3), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeTrigger != null
                    && !pageChangeTrigger.shouldTriggerPageScrolled(position, positionOffset, positionOffsetPixels)) {
                return;
            }
            int tab = viewPagerMocker != null ? viewPagerMocker.getTabForPage(position) : position;
            float offset = viewPagerMocker != null
                    ? viewPagerMocker.mockPositionOffset(position, positionOffset) : positionOffset;
            tabStrip.moveIndicator(tab, offset);
            scrollToTab(tab, offset);
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeTrigger != null && !pageChangeTrigger.shouldTriggerPageSelected(position)) {
                return;
            }
            int tab = viewPagerMocker != null ? viewPagerMocker.getTabForPage(position) : position;
            selectTab(tab);
            tabStrip.moveIndicator(tab, 0f);
            scrollToTab(tab, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeTrigger != null) {
                pageChangeTrigger.shouldTriggerScrollStateChanged(state);
            }
        }
    }

    /** The row of tab views; draws the indicator and the bottom border. */
    private static class TabStrip extends LinearLayout {
        final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint borderPaint = new Paint();
        int indicatorThickness;
        int bottomBorderThickness;
        int indicatorInset;
        private int indicatorTab;
        private float indicatorOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            indicatorPaint.setColor(Color.WHITE);
            borderPaint.setColor(Color.LTGRAY);
        }

        void moveIndicator(int tab, float offset) {
            indicatorTab = tab;
            indicatorOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            if (bottomBorderThickness > 0) {
                canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, borderPaint);
            }
            if (indicatorThickness <= 0 || indicatorTab < 0 || indicatorTab >= getChildCount()) {
                return;
            }
            View tab = getChildAt(indicatorTab);
            float left = tab.getLeft();
            float right = tab.getRight();
            if (indicatorOffset > 0f && indicatorTab + 1 < getChildCount()) {
                View next = getChildAt(indicatorTab + 1);
                left += indicatorOffset * (next.getLeft() - left);
                right += indicatorOffset * (next.getRight() - right);
            }
            canvas.drawRect(left + indicatorInset, height - indicatorThickness,
                    right - indicatorInset, height, indicatorPaint);
        }
    }
}
