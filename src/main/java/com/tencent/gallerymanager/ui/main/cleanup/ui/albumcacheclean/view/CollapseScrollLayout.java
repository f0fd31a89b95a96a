/*
 * Builds a header that collapses as content scrolls over it: a background header layer sits under
 * a ScrollableLayout whose first child starts with a transparent spacer, so the header shows
 * through until the content scrolls up. Each scroll change reported by the ScrollableLayout
 * updates the collapse state, calls the progress callback and then resizes the header, in that
 * order, and offset changes go to the offset callback. The three sizes passed to the constructor
 * must be set before initViews runs, because the spacer height, the sticky height and the top
 * margin all come from them.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * Description: 可吸顶滑动效果布局
 */

public class CollapseScrollLayout extends RelativeLayout {
    public interface OnCollapseStateChangeListener {
        /**
         * 状态改变回调
         *
         * @param collapse true 为已经折叠
         */
        void onCollapseStateChanged(boolean collapse);
    }

    /**
     * Both methods are driven by the inner ScrollableLayout listener: onScrollProgress receives
     * the scrollY and offset of each onScrollChanged call, and onScrollOffset receives the value
     * of each onOffsetChanged call.
     */
    public interface OnScrollChangeListener {
        void onScrollProgress(int scrollY, int offset);

        void onScrollOffset(int obtainOffsetY);
    }

    /**
     * 折叠滑动布局
     */
    private ScrollableLayout scrollableLayout;

    /**
     * 背景头部
     */
    private LinearLayout bgHeaderLayout;

    /**
     * 可滑动部分前景部分透明控件
     */
    private View fgTranslucentView;

    /**
     * 内容容器
     */
    private LinearLayout contentContainer;


    /**
     * 最大头部高度
     */
    private int scrollFactor = 0;

    /**
     * 折叠最大限制高度
     */
    private int collapseHeight = 0;


    /**
     * 折叠后保留高度
     */
    private int minHeight = 0;


    /**
     * 当前折叠状态
     */
    private boolean collapsed = false;

    /**
     * 折叠状态改变回调
     */
    private OnCollapseStateChangeListener collapseStateListener;

    /**
     * 滚动回调
     */
    private OnScrollChangeListener scrollChangeListener;

    /**
     * The fields are assigned before initViews because initViews reads collapseHeight,
     * scrollFactor and minHeight to size the spacer, the sticky region and the top margin; calling
     * it first would build everything with zeros.
     */
    public CollapseScrollLayout(Context context, int collapseHeight, int scrollFactor, int minHeight) {
        super(context);
        this.scrollFactor = scrollFactor;
        this.collapseHeight = collapseHeight;
        this.minHeight = minHeight;
        initViews();
    }


    /**
     * 更新顶部拉伸高度
     *
     * @param scrollY 当前滑动y值
     */
    private void updateHeaderHeight(int scrollY) {
        // The header shrinks by the scroll distance plus a term that grows with scrollFactor, so
        // it collapses faster than the content moves. Example with collapseHeight 600,
        // scrollFactor 100 and minHeight 150: scrollY 60 gives 600 - 28 - 60 = 512, and scrollY
        // 300 gives 600 - 140 - 300 = 160. The cast truncates the double before the subtraction.
        int sy = collapseHeight - (int) ((double) scrollY * 2.8 / (double) collapseHeight * ((double) scrollFactor)) - scrollY;
        // Clamp so the header never drops below the kept height; with the same numbers, scrollY
        // 400 gives 600 - 186 - 400 = 14, which becomes 150.
        sy = sy < minHeight ? minHeight : sy;

        // The existing params object is edited and set back so the header is laid out again at the
        // new height.
        ViewGroup.LayoutParams lp = bgHeaderLayout.getLayoutParams();
        lp.height = sy;
        bgHeaderLayout.setLayoutParams(lp);
    }

    /**
     * 分发折叠状态改变
     *
     * @param scrollY 当前滑动长度
     */
    private void dispatchCollapseState(int scrollY) {
        // The collapse state has hysteresis: it becomes collapsed once scrollY reaches
        // collapseHeight but returns to expanded only when scrollY is exactly 0, so values in
        // between keep the current state and the listener hears only real changes.
        if (scrollY == 0 && collapsed) {
            collapsed = false;
            if (collapseStateListener != null)
                collapseStateListener.onCollapseStateChanged(collapsed);
        } else if (scrollY >= collapseHeight && !collapsed) {
            collapsed = true;
            if (collapseStateListener != null)
                collapseStateListener.onCollapseStateChanged(collapsed);
        }
    }


    /**
     * 分发滑动进度
     *
     * @param scrollY 滑动的Y值
     * @param offset  滑动超出的偏移量
     */
    private void dispatchScrollProgress(int scrollY, int offset) {
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollProgress(scrollY, offset);
        }
    }

    /**
     * 分发滑动偏移值
     *
     * @param obtainOffsetY 偏移值
     */
    private void dispatchScrollOffset(int obtainOffsetY) {
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollOffset(obtainOffsetY);
        }
    }

    /**
     * The header child gets the full collapseHeight even though bgHeaderLayout itself is resized
     * while scrolling; any previous header is removed first, and a null view leaves the current
     * one in place.
     */
    public void setHeaderView(View view) {
        if (view == null) {
            return;
        }
        bgHeaderLayout.removeAllViews();
        bgHeaderLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, collapseHeight);
    }

    /**
     * Same as setHeaderView, but the child height is chosen by the caller instead of
     * collapseHeight.
     */
    public void setHeaderViewWithHeight(View view, int height) {
        if (view == null) {
            return;
        }
        bgHeaderLayout.removeAllViews();
        bgHeaderLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, height);
    }

    /**
     * Content views stack vertically below the transparent spacer in call order, each spanning the
     * width with 15dp side margins; needMargin adds a 15dp bottom gap, and a null view is ignored.
     */
    public void addContentView(View view, boolean needMargin) {
        if (view == null) {
            return;
        }
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flp.leftMargin = GalleryActionUtils.dpToPxNoActivity(15.0F);
        flp.rightMargin = GalleryActionUtils.dpToPxNoActivity(15.0F);
        if (needMargin) {
            flp.bottomMargin = GalleryActionUtils.dpToPxNoActivity(15.0F);
        }
        contentContainer.addView(view, flp);
    }

    /**
     * The cast holds because bgHeaderLayout was added to this RelativeLayout in initViews, which
     * gives it RelativeLayout params.
     */
    public RelativeLayout.LayoutParams getBgHeaderProxyLayoutLP() {
        return (RelativeLayout.LayoutParams) bgHeaderLayout.getLayoutParams();
    }

    public void setBgHeaderProxyLayoutLP(RelativeLayout.LayoutParams lp) {
        bgHeaderLayout.setLayoutParams(lp);
    }

    /**
     * Returns the spacer's params, so callers can change how much of the header shows through
     * before the content starts.
     */
    public ViewGroup.LayoutParams getFgTranslucentProxyLayoutLP() {
        return fgTranslucentView.getLayoutParams();
    }

    public void setFgTranslucentProxyLayoutLP(ViewGroup.LayoutParams lp) {
        fgTranslucentView.setLayoutParams(lp);
    }

    public void setOnCollapseStateChangeListener(OnCollapseStateChangeListener collapseStateChangeListener) {
        this.collapseStateListener = collapseStateChangeListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.scrollChangeListener = onScrollChangeListener;
    }

    public ScrollableLayout getScrollableLayout() {
        return scrollableLayout;
    }


    /**
     * Children of this RelativeLayout are drawn in the order they are added, so the header layer
     * added first sits beneath the scroll view added last.
     */
    void initViews() {
        // 创建底层布局
        LinearLayout bgHeaderLayout = new LinearLayout(getContext());
        bgHeaderLayout.setOrientation(LinearLayout.VERTICAL);
        this.bgHeaderLayout = bgHeaderLayout;
        addView(bgHeaderLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 创建可滑动布局
        ScrollableLayout scrollableView = new ScrollableLayout(getContext());

        // 添加可见的Layout控制头部拉伸效果
        LinearLayout flt = new LinearLayout(getContext());
        flt.setOrientation(LinearLayout.VERTICAL);

        // 前景透明部分
        View fgTranslucentView = new View(getContext());
        fgTranslucentView.setBackgroundColor(Color.TRANSPARENT);
        // The spacer height collapseHeight - scrollFactor - minHeight is also used as the sticky
        // height below; with the earlier numbers it is 600 - 100 - 150 = 350.
        flt.addView(fgTranslucentView, LinearLayout.LayoutParams.MATCH_PARENT, collapseHeight - scrollFactor - minHeight);
        this.fgTranslucentView = fgTranslucentView;

        // 加入content容器
        LinearLayout contentContainer = new LinearLayout(getContext());
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        flt.addView(contentContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.contentContainer = contentContainer;

        // 加入可滑动布局
        scrollableView.addView(flt, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 滑动状态监测
        scrollableView.setOnScrollListener(new ScrollableLayout.OnScrollListener() {

            @Override
            public void onOffsetChanged(int obtainY) {
                CollapseScrollLayout.this.dispatchScrollOffset(obtainY);
            }

            @Override
            public void onDirectionChanged(boolean direction) {

            }

            @Override
            public void onScrollStopped() {

            }

            @Override
            public void onScrollChanged(int scrollY, int offset) {
                CollapseScrollLayout.this.dispatchCollapseState(scrollY);
                CollapseScrollLayout.this.dispatchScrollProgress(scrollY, offset);
                CollapseScrollLayout.this.updateHeaderHeight(scrollY);
            }
        });

        // 创建scrollableLayout 不可滑动区域布局(吸顶区域)
        LinearLayout scrollableLayout = new LinearLayout(getContext());
        scrollableLayout.setOrientation(LinearLayout.VERTICAL);
        // The ScrollableLayout gets three children in this order: the spacer-plus-content column,
        // an empty column for the sticky region, and an empty column that fills the height.
        scrollableView.addView(scrollableLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // 创建scrollableLayout 可滑动区域
        LinearLayout scrollableContentLayout = new LinearLayout(getContext());
        scrollableContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollableView.addView(scrollableContentLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        // 设置可滑动的吸顶区域大小
        scrollableView.setSuctionUpHeight(collapseHeight - scrollFactor - minHeight);


        // 设置可视区域margin top
        LayoutParams scrLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The scroll view starts minHeight below the top, the same height the header is clamped
        // to, so the collapsed header strip is never covered by the content.
        scrLp.topMargin = minHeight;

        // 加入容器
        addView(scrollableView, scrLp);

        // The field holds the ScrollableLayout; the local named scrollableLayout above is a
        // separate inner LinearLayout.
        this.scrollableLayout = scrollableView;
    }
}
