package com.tencent.gallerymanager.ui.components.twowayview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical grid of square cells in which each item covers rowSpan x colSpan cells, as its
 * {@link LayoutParams} say (set by the adapter while binding). An item with a forced height keeps
 * its columns but takes that height instead of its rows. Each item goes to the leftmost place
 * where its columns reach least far down. The number of columns comes from app:spanCount, else
 * {@link #DEFAULT_NUM_COLUMNS} (adapters give headers a span of 6 columns: the full width).
 */
public class SpannableGridLayoutManager extends TwoWayLayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    public static final int DEFAULT_NUM_COLUMNS = 6;

    /** Place of one item, in pixels from the top of the content, and its columns. */
    static class Entry {
        final int column;
        final int span;
        final int top;
        final int bottom;

        Entry(int column, int span, int top, int bottom) {
            this.column = column;
            this.span = span;
            this.top = top;
            this.bottom = bottom;
        }
    }

    private final int numColumns;
    private final ArrayList<Entry> entries = new ArrayList<>();
    private int[] laneBottoms;
    private int scrollOffset = 0;
    private int pendingScrollPosition = RecyclerView.NO_POSITION;
    private int laidOutWidth = -1;
    private final Rect insets = new Rect();

    public SpannableGridLayoutManager(Context context) {
        this(context, null, 0, 0);
    }

    public SpannableGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Properties properties = getProperties(context, attrs, defStyleAttr, defStyleRes);
        numColumns = properties.spanCount > 1 ? properties.spanCount : DEFAULT_NUM_COLUMNS;
        laneBottoms = new int[numColumns];
    }

    public int getNumColumns() {
        return numColumns;
    }

    Entry getEntry(int position) {
        return position >= 0 && position < entries.size() ? entries.get(position) : null;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return isVertical();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getContentBottom() {
        int bottom = 0;
        for (int lane : laneBottoms) {
            bottom = Math.max(bottom, lane);
        }
        return bottom;
    }

    /** Forgets the places from the position on (their spans may have changed). */
    private void invalidateFrom(int position) {
        if (position < entries.size()) {
            entries.subList(Math.max(0, position), entries.size()).clear();
        }
        laneBottoms = new int[numColumns];
        for (Entry entry : entries) {
            for (int c = entry.column; c < entry.column + entry.span; c++) {
                laneBottoms[c] = Math.max(laneBottoms[c], entry.bottom);
            }
        }
    }

    /**
     * Places items in adapter order until the given position is placed and no further item can
     * start above untilBottom. The views bound for that are kept in views.
     */
    private void placeItems(RecyclerView.Recycler recycler, RecyclerView.State state, int untilPosition,
                            int untilBottom, SparseArray<View> views) {
        float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) numColumns;
        int itemCount = state.getItemCount();
        while (entries.size() < itemCount) {
            if (entries.size() > untilPosition && minLaneBottom() > untilBottom) {
                break;
            }
            int position = entries.size();
            View view = recycler.getViewForPosition(position);
            views.put(position, view);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int span = Math.max(1, Math.min(numColumns, lp.colSpan));
            int height = lp.forceHeightSize > 0 ? lp.forceHeightSize
                    : Math.round(Math.max(1, lp.rowSpan) * columnWidth);
            int bestColumn = 0;
            int bestTop = Integer.MAX_VALUE;
            for (int c = 0; c + span <= numColumns; c++) {
                int top = 0;
                for (int k = c; k < c + span; k++) {
                    top = Math.max(top, laneBottoms[k]);
                }
                if (top < bestTop) {
                    bestTop = top;
                    bestColumn = c;
                }
            }
            Entry entry = new Entry(bestColumn, span, bestTop, bestTop + height);
            entries.add(entry);
            for (int k = bestColumn; k < bestColumn + span; k++) {
                laneBottoms[k] = entry.bottom;
            }
        }
    }

    private int minLaneBottom() {
        int min = Integer.MAX_VALUE;
        for (int lane : laneBottoms) {
            min = Math.min(min, lane);
        }
        return min;
    }

    private void clampOffset(RecyclerView.State state) {
        if (entries.size() >= state.getItemCount()) {
            scrollOffset = Math.min(scrollOffset, Math.max(0, getContentBottom() - getVerticalSpace()));
        }
        scrollOffset = Math.max(0, scrollOffset);
    }

    /** Attaches the views of the items in the viewport and recycles every other view. */
    private void fill(RecyclerView.Recycler recycler, SparseArray<View> views) {
        float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) numColumns;
        int viewportBottom = scrollOffset + getVerticalSpace();
        for (int position = 0; position < entries.size(); position++) {
            Entry entry = entries.get(position);
            if (entry.bottom <= scrollOffset || entry.top >= viewportBottom) {
                continue;
            }
            View view = views.get(position);
            views.remove(position);
            if (view == null) {
                view = recycler.getViewForPosition(position);
            }
            addView(view);
            int left = getPaddingLeft() + Math.round(entry.column * columnWidth);
            int right = getPaddingLeft() + Math.round((entry.column + entry.span) * columnWidth);
            int top = getPaddingTop() + entry.top - scrollOffset;
            int bottom = getPaddingTop() + entry.bottom - scrollOffset;
            calculateItemDecorationsForChild(view, insets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (lp instanceof LayoutParams && ((LayoutParams) lp).isForceWidthSize && ((LayoutParams) lp).forceWidthSize > 0) {
                right = Math.min(right, left + ((LayoutParams) lp).forceWidthSize);
            }
            int width = right - left - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
            int height = bottom - top - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin;
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, left, top, right, bottom);
        }
        for (int i = 0; i < views.size(); i++) {
            recycler.recycleView(views.valueAt(i));
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            invalidateFrom(0);
            scrollOffset = 0;
            return;
        }
        if (getWidth() != laidOutWidth) {
            laidOutWidth = getWidth();
            invalidateFrom(0);
        }
        if (entries.size() > state.getItemCount()) {
            invalidateFrom(state.getItemCount());
        }
        detachAndScrapAttachedViews(recycler);
        SparseArray<View> views = new SparseArray<>();
        if (pendingScrollPosition != RecyclerView.NO_POSITION) {
            int target = Math.min(pendingScrollPosition, state.getItemCount() - 1);
            placeItems(recycler, state, target, 0, views);
            scrollOffset = entries.get(target).top;
            pendingScrollPosition = RecyclerView.NO_POSITION;
        }
        placeItems(recycler, state, 0, scrollOffset + getVerticalSpace(), views);
        clampOffset(state);
        fill(recycler, views);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int old = scrollOffset;
        detachAndScrapAttachedViews(recycler);
        SparseArray<View> views = new SparseArray<>();
        scrollOffset += dy;
        placeItems(recycler, state, 0, scrollOffset + getVerticalSpace(), views);
        clampOffset(state);
        fill(recycler, views);
        return scrollOffset - old;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        return new PointF(0, targetPosition < findFirstVisiblePosition() ? -1 : 1);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return getChildCount() == 0 ? 0 : scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getChildCount() == 0 ? 0 : getVerticalSpace();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        if (entries.size() >= state.getItemCount()) {
            return Math.max(getContentBottom(), getVerticalSpace());
        }
        // Items below are not placed yet: there is more to scroll to.
        return Math.max(getContentBottom(), scrollOffset + getVerticalSpace() + 1);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        invalidateFrom(0);
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        invalidateFrom(positionStart);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        invalidateFrom(positionStart);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        invalidateFrom(positionStart);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        invalidateFrom(Math.min(from, to));
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int rowSpan = 1;
        public int colSpan = 1;
        /** Height in pixels that replaces the rows' height when above 0. */
        public int forceHeightSize = 0;
        /** Width in pixels (at most the cells' width) used when isForceWidthSize is set. */
        public int forceWidthSize = 0;
        public boolean isForceWidthSize = false;
        public boolean isForceHeightSize = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setRowCol(int rowSpan, int colSpan) {
            this.rowSpan = rowSpan;
            this.colSpan = colSpan;
        }

        public void setForceHeightSize(int forceHeightSize) {
            this.forceHeightSize = forceHeightSize;
        }
    }
}
