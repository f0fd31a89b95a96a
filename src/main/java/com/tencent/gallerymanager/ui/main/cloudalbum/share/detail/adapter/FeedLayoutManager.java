/*
 * A vertical RecyclerView layout manager that places items on a six-column grid. An
 * ItemSpanProvider gives each item's width in sixths of the content width. `onLayoutChildren`
 * scraps the current views, resets the scroll state and calls `fillLayout`. `fillLayout` places
 * every item from startPosition to the end, left to right, and wraps to a new row when an item
 * does not fit. `isAutoMeasureEnabled` lets the RecyclerView size itself from the laid-out
 * children.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class FeedLayoutManager extends RecyclerView.LayoutManager {

    /**
     * The index where filling starts. `fillLayout` leaves it at the last item placed, and
     * `onLayoutChildren` resets it to 0.
     */
    private int startPosition;

    private int itemCount;

    /**
     * Must be set before the first layout pass, because `fillLayout` calls it for every item.
     */
    private ItemSpanProvider spanProvider = null;

    /**
     * Each item is sized from its span, then placed in the current row, placed below the previous
     * item, or wrapped to the next row. It returns the bottom edge of the last item placed.
     */
    private int fillLayout(RecyclerView.Recycler recycler, RecyclerView.State state, int scrollOffset) {

        // Used as the last index, since the loop bound is inclusive.
        itemCount = getItemCount() - 1;
        int bottom = 0;
        int top = 0;
        int right = 0;
        int left = 0;

        for (int i = startPosition; i <= itemCount; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            int spanSize = spanProvider.getSpanSize(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // With a 600px content width, span 2 gives 100*2 = 200px, span 6 gives 600px, and span
            // 3 gives 300px. Integer division drops any remainder pixels.
            params.width = getContentWidth() / 6 * spanSize;
            if(spanSize == 6) {
                // A full-span item is 6 columns wide but only 4 tall, for example 600 by 400.
                params.height = getContentWidth() / 6 * 4;
            } else {
                params.height = getContentWidth() / 6 * spanSize;
            }

            measureChildWithMargins(child, 0, 0);
            if(spanSize == 2 && spanProvider.isFullWidth(i)) {
                // move below the previous item, keeping the horizontal position
                top = bottom;
            } else if(getContentWidth() - right >= getItemWidth(child)) {
                // still fits into the current row
                left = right;
            } else {
                // does not fit: wrap to a new row
                top = bottom;
                left = 0;
            }
            right = left + getItemWidth(child);
            bottom = getItemHeight(child) + top;
            layoutDecoratedWithMargins(child, left, top, right, bottom);

            // After the loop this holds the last index, which `onLayoutChildren` resets before the
            // next pass.
            startPosition = i;
        }
        return bottom;
    }

    public int getItemWidth(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + params.leftMargin
                + params.rightMargin;
    }

    public int getItemHeight(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + params.topMargin
                + params.bottomMargin;
    }

    public int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public ItemSpanProvider getSpanProvider() {
        return spanProvider;
    }

    public void setSpanProvider(ItemSpanProvider spanProvider) {
        this.spanProvider = spanProvider;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }
        // state.isPreLayout()是支持动画的
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);

        scrollOffset = 0;
        startPosition = 0;
        // This value is overwritten when `fillLayout` sets itemCount to the last index.
        itemCount = getItemCount();

        fillLayout(recycler, state, 0);
    }

    // 竖直方向的滑动偏移量
    private int scrollOffset;

    /**
     * The offset is clamped only at the top. Downward scrolling has no bottom limit, and the
     * method returns the distance actually moved.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If len of child is 0 or delta is 0 we can't scroll in vertical direction
        if (dy == 0 || getChildCount() == 0) {
            return 0;
        }

        // 在上下滑动的时候也是根据dy移动控件到相应的位置
        int newOffset = scrollOffset + dy;
        // If the scroll would pass the top, dy is cut to exactly reach offset 0. For example, with
        // scrollOffset 30 and dy -50, dy becomes -30.
        if (newOffset < 0) {
            newOffset = 0;
            dy = newOffset - scrollOffset;
        }

        offsetChildrenVertical(-dy);

        scrollOffset += dy;
        return dy;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // With auto-measure, a wrap_content RecyclerView takes its size from the bounds of the
        // children that `fillLayout` lays out.
        return true;
    }

    /**
     * `getSpanSize` returns a width in sixths of the content width (6 means full width).
     * `isFullWidth` marks span-2 items that start a new line under the previous item, keeping
     * their horizontal position.
     */
    public interface ItemSpanProvider {
        int getSpanSize(int index);
        boolean isFullWidth(int position);
    }
}
