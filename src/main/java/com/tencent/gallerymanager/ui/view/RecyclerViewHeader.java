/*
 * Makes a view that sits over a RecyclerView act as a scrolling header. attachTo installs an item
 * decoration that leaves a gap the size of the header in front of the first headerCount positions.
 * It also installs a scroll listener and a child-detach listener; both recompute the header's
 * translation so it follows the content, and hide it once position 0 leaves the screen. Touches
 * the header intercepts are sent on to the RecyclerView, with coordinates corrected for how far
 * the header has moved since interception began. attachTo must run after the RecyclerView's
 * LayoutManager is set. Before that, layout and touch handling skip all header logic.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;

/**
 * A {@code RelativeLayout} which can be used as a header for RecyclerView. Items will be shown
 * above
 * (for vertical layout) or at the left (for horizontal layout) of all elements contained in the
 * RecyclerView.
 */
@SuppressWarnings("unused")
public class RecyclerViewHeader extends RelativeLayout {

    /**
     * Wraps the attached layout manager, which must be exactly NCLinearLayoutManager or
     * NCGridLayoutManager. Read by the decoration to choose the side of the gap.
     */
    private LayoutManagerInfo layoutManagerInfo;
    private RecyclerViewWrapper wrapper;
    /**
     * False until attachTo has created wrapper and layoutManagerInfo. onLayout and
     * onInterceptTouchEvent check it before touching either.
     */
    private boolean layoutReady;
    private boolean isVertical;
    /**
     * Visibility asked for by callers. It is kept apart from the forced INVISIBLE used while
     * hidden, so it can be restored when the header comes back.
     */
    private int visibility = VISIBLE;
    /**
     * True while the adapter has items and position 0 is off screen. setVisibility then only
     * stores the requested value.
     */
    private boolean hidden = false;
    /**
     * Whether the current gesture is being passed to the RecyclerView rather than handled by the
     * header.
     */
    private boolean intercepting;
    /**
     * Value of computeOffset at the last intercepted ACTION_MOVE. onTouchEvent compares it with
     * the current offset.
     */
    private int touchOffset;
    /**
     * Number of leading adapter positions that receive the gap. In a grid, passing the number of
     * items in the first row (for example 3 for three spans) pushes that whole row down.
     */
    private int headerCount = 1;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static void checkLayoutManager(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException(
                    "Be sure to attach RecyclerViewHeader after setting your RecyclerView's LayoutManager.");
        }
    }

    /**
     * The header's translation along the scroll axis. In normal layout it is minus the scroll
     * offset: after scrolling 120 px the header moves -120. In reverse layout it is the overflow
     * minus the offset. For example, a range of 2000 in a view 800 tall gives an overflow of 1200,
     * and a scroll offset of 1200 yields 0.
     */
    private int computeOffset() {
        int scrollOffset = wrapper.getScrollOffset(isVertical);
        int toOffset = layoutManagerInfo.isReverseLayout()
                ? wrapper.getScrollOverflow(isVertical)
                : 0;
        return toOffset - scrollOffset;
    }

    private void updateTranslation() {
        // With an empty or missing adapter the header is never hidden. Otherwise it hides as soon
        // as the first visible position is not 0.
        hidden = wrapper.hasItems() && !layoutManagerInfo.isFirstItemVisible();
        // Calls the superclass directly so the stored caller visibility is not overwritten by the
        // forced INVISIBLE.
        super.setVisibility(hidden ? INVISIBLE : visibility);
        // While hidden the translation is left as it was; it is recomputed when the header shows
        // again.
        if (!hidden) {
            final int offset = computeOffset();
            if (isVertical) {
                setTranslationY(offset);
            } else {
                setTranslationX(offset);
            }
        }
    }


    /**
     * Attaches this header to given recycled view. Must be called after the RecyclerView's
     * LayoutManager is set.
     *
     * @param recyclerView A RecyclerView connected to the header.
     * @param headerCount  header view count
     */
    public final void attachTo(@NonNull final RecyclerView recyclerView, int headerCount) {
        checkLayoutManager(recyclerView);
        this.headerCount = headerCount;
        // On re-attach, the old decoration and listeners are removed from the previously wrapped
        // RecyclerView, so they do not pile up or keep moving this header.
        if (wrapper != null) {
            wrapper.removeItemDecoration();
            wrapper.removeScrollListener();
            wrapper.removeAttachListener();
        }
        wrapper = RecyclerViewWrapper.wrap(recyclerView);
        layoutManagerInfo = LayoutManagerInfo.create(recyclerView.getLayoutManager());
        isVertical = layoutManagerInfo.isVertical();
        // Set only after wrapper and layoutManagerInfo exist, because the touch and layout paths
        // use both once this flag is true.
        layoutReady = true;

        wrapper.addItemDecoration(new HeaderItemDecoration());
        wrapper.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTranslation();
            }
        });
        wrapper.addAttachListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // ignore
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Deferred with post, so the first-visible check runs after the RecyclerView
                // finishes the pass that detached the child, not in the middle of it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTranslation();
                    }
                });
            }
        });
    }

    @Override
    public final int getVisibility() {
        return visibility;
    }

    @Override
    @CallSuper
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Asks the RecyclerView whether it would take this gesture. On each move while
        // intercepting, the offset is recorded; once this returns true, later events go to
        // onTouchEvent, so the last recorded value is the offset at the moment interception began.
        intercepting = layoutReady && wrapper.interceptTouch(event);
        if (intercepting && event.getAction() == MotionEvent.ACTION_MOVE) {
            touchOffset = computeOffset();
        }
        return intercepting || super.onInterceptTouchEvent(event);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when the bounds change after attachTo. Margins are included in the gap, so a
        // header 200 tall with top and bottom margins of 10 and 0 reserves 210 px.
        if (changed && layoutReady) {
            int verticalMargin = 0;
            int horizontalMargin = 0;

            if (getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) getLayoutParams();
                verticalMargin = marginParams.topMargin + marginParams.bottomMargin;
                horizontalMargin = marginParams.leftMargin + marginParams.rightMargin;
            }

            wrapper.updateOffsets(getHeight() + verticalMargin, getWidth() + horizontalMargin);
            updateTranslation();
        }
    }

    @Override
    @CallSuper
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (intercepting) {
            // The header's local coordinates shift with its translation. If the offset went from
            // -100 at interception to -160 now, the compensation is 60. Subtracting it keeps the
            // event at the same place for the RecyclerView as the header slides up.
            final int touchCompensation = touchOffset - computeOffset();
            final int x = isVertical ? 0 : touchCompensation;
            final int y = isVertical ? touchCompensation : 0;
            MotionEvent customEvent = MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getAction(),
                    event.getX() - x,
                    event.getY() - y,
                    event.getMetaState()
            );
            wrapper.dispatchTouch(customEvent);
            // The header never consumes forwarded events itself.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public final void setVisibility(int visibility) {
        this.visibility = visibility;
        // While hidden the value is only stored. updateTranslation applies it when the header
        // becomes visible again.
        if (!hidden) {
            super.setVisibility(visibility);
        }
    }

    /**
     * Holds the RecyclerView and at most one decoration, one scroll listener and one attach
     * listener. Each add method removes the previous one of its kind first.
     */
    private static class RecyclerViewWrapper {
        @NonNull
        private final RecyclerView recyclerView;

        @Nullable
        private RecyclerView.OnChildAttachStateChangeListener attachListener;

        @Nullable
        private RecyclerView.OnScrollListener scrollListener;

        @Nullable
        private HeaderItemDecoration itemDecoration;

        private RecyclerViewWrapper(@NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        private void invalidateDecorations() {
            // invalidateItemDecorations is not allowed while the RecyclerView is computing a
            // layout, so the call is skipped in that state.
            if (recyclerView.isComputingLayout()) {
                return;
            }
            recyclerView.invalidateItemDecorations();
        }

        public static RecyclerViewWrapper wrap(@NonNull RecyclerView recyclerView) {
            return new RecyclerViewWrapper(recyclerView);
        }

        public final void removeItemDecoration() {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
        }

        public final void removeAttachListener() {
            if (attachListener != null) {
                recyclerView.removeOnChildAttachStateChangeListener(attachListener);
                attachListener = null;
            }
        }

        public final void removeScrollListener() {
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
                scrollListener = null;
            }
        }

        public final int getScrollOffset(boolean vertical) {
            return vertical ? recyclerView.computeVerticalScrollOffset()
                    : recyclerView.computeHorizontalScrollOffset();
        }

        /**
         * Distance the content can scroll beyond the viewport. For example, a range of 3000 in a
         * view 1000 tall gives 2000.
         */
        public final int getScrollOverflow(boolean vertical) {
            return vertical ? recyclerView.computeVerticalScrollRange() - recyclerView.getHeight()
                    : recyclerView.computeHorizontalScrollRange() - recyclerView.getWidth();
        }

        public final boolean hasItems() {
            return recyclerView.getAdapter() != null
                    && recyclerView.getAdapter().getItemCount() != 0;
        }

        /**
         * The offset is used for vertical layouts and the inset for horizontal ones. Invalidation
         * is posted so that item offsets are recomputed on a later pass with the new values.
         */
        public final void updateOffsets(final int offset, final int inset) {
            if (itemDecoration != null) {
                itemDecoration.setHeaderOffset(offset);
                itemDecoration.setHeaderInset(inset);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidateDecorations();
                    }
                });
            }
        }

        /**
         * An IllegalArgumentException from the RecyclerView is reported as intercepted.
         */
        public boolean interceptTouch(MotionEvent event) {
            try {
                return recyclerView.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException iae) {
                return true;
            }
        }

        /**
         * An IllegalArgumentException from the RecyclerView is reported as handled.
         */
        public boolean dispatchTouch(MotionEvent event) {
            try {
                return recyclerView.onTouchEvent(event);
            } catch (IllegalArgumentException iae) {
                return true;
            }
        }

        public final void addItemDecoration(HeaderItemDecoration itemDecoration) {
            removeItemDecoration();
            this.itemDecoration = itemDecoration;
            // Inserted at index 0, ahead of any decorations already on the RecyclerView.
            recyclerView.addItemDecoration(itemDecoration, 0);
        }

        public final void addAttachListener(
                RecyclerView.OnChildAttachStateChangeListener attachListener) {
            removeAttachListener();
            this.attachListener = attachListener;
            recyclerView.addOnChildAttachStateChangeListener(attachListener);
        }

        public final void addScrollListener(RecyclerView.OnScrollListener scrollListener) {
            removeScrollListener();
            this.scrollListener = scrollListener;
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private static class LayoutManagerInfo {
        @Nullable
        private final NCLinearLayoutManager linearManager;
        @Nullable
        private final NCGridLayoutManager gridManager;

        private LayoutManagerInfo(@NonNull RecyclerView.LayoutManager layoutManager) {
            // Compares exact classes, so a subclass of either manager is rejected with the
            // exception below. Exactly one of the two fields ends up non-null.
            if (layoutManager.getClass() == NCLinearLayoutManager.class) {
                linearManager = (NCLinearLayoutManager) layoutManager;
                gridManager = null;
            } else if (layoutManager.getClass() == NCGridLayoutManager.class) {
                linearManager = null;
                gridManager = (NCGridLayoutManager) layoutManager;
            } else {
                throw new IllegalArgumentException(
                        "Currently RecyclerViewHeader supports only NCLinearLayoutManager and NCGridLayoutManager.");
            }
        }

        public static LayoutManagerInfo create(@NonNull RecyclerView.LayoutManager layoutManager) {
            return new LayoutManagerInfo(layoutManager);
        }

        /**
         * The header counts as on screen only while adapter position 0 is among the visible items.
         */
        public final boolean isFirstItemVisible() {
            if (linearManager != null) {
                return linearManager.findFirstVisibleItemPosition() == 0;
            } else if (gridManager != null) {
                return gridManager.findFirstVisibleItemPosition() == 0;
            } else {
                return false;
            }
        }

        public final boolean isReverseLayout() {
            if (linearManager != null) {
                return linearManager.getReverseLayout();
            } else if (gridManager != null) {
                return gridManager.getReverseLayout();
            } else {
                return false;
            }
        }

        public final boolean isVertical() {
            if (linearManager != null) {
                return linearManager.getOrientation() == OrientationHelper.VERTICAL;
            } else if (gridManager != null) {
                return gridManager.getOrientation() == OrientationHelper.VERTICAL;
            } else {
                return false;
            }
        }
    }

    /**
     * Inner class, so it reads headerCount, isVertical and layoutManagerInfo from the header it
     * belongs to.
     */
    private class HeaderItemDecoration extends RecyclerView.ItemDecoration {
        private int headerOffset;
        private int headerInset;

        public HeaderItemDecoration() {

        }

        public void setHeaderOffset(int headerOffset) {
            this.headerOffset = headerOffset;
        }

        public void setHeaderInset(int headerInset) {
            this.headerInset = headerInset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildLayoutPosition(view);
            // Positions below headerCount get the gap. Vertical layouts use the stored offset on
            // one axis, and horizontal layouts use the inset on the other.
            boolean isHeaderView = position < headerCount;
            int headerOffset = isHeaderView && isVertical ? this.headerOffset : 0;
            int headerInset = isHeaderView && !isVertical ? this.headerInset : 0;

            // In reverse layout the first positions sit at the bottom or right end, so the gap
            // goes on that side.
            if (layoutManagerInfo.isReverseLayout()) {
                outRect.bottom = headerOffset;
                outRect.right = headerInset;
            } else {
                outRect.top = headerOffset;
                outRect.left = headerInset;
            }
        }
    }
}
