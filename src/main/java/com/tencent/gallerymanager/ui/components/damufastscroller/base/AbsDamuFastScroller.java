/*
 * Abstract LinearLayout that inflates a subclass-supplied layout and keeps a draggable handle in
 * step with a RecyclerView in both directions. Dragging the handle moves it under the finger and
 * jumps the list to the item at the same fraction of this view's height. Scrolling the list moves
 * the handle to the matching fraction unless a drag is in progress. Both paths do nothing until
 * setRecyclerView supplies the list, and they use the height recorded in onSizeChanged. The scroll
 * listener forwards every scroll event to the subclass hooks after the base class has handled it.
 */
package com.tencent.gallerymanager.ui.components.damufastscroller.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ui.components.damufastscroller.FastScrollListener;

public abstract class AbsDamuFastScroller extends LinearLayout {

    protected FastScrollListener listener;
    /**
     * True from an ACTION_DOWN that lands on the handle until UP or CANCEL; while true, list
     * scrolls no longer reposition the handle.
     */
    protected boolean dragging = false;
    protected boolean scrollerVisible = false;

    /**
     * Smallest Y the handle may take; it is the lower bound of every clamp on the handle position.
     */
    protected int handleOffset = 0;
    /**
     * Last Y given to the handle, used to stop scroll-driven moves from going against the scroll
     * direction.
     */
    private int lastHandleY = 0;

    private RecyclerView recyclerView;
    /**
     * Zero until the first size change, so handle positioning before layout clamps against a zero
     * height.
     */
    private int viewHeight;

    private final ScrollListener scrollListener = new ScrollListener();

    protected abstract FastScrollHandle getHandle();

    /**
     * Inflated from the base constructor, which runs before any subclass field initializers, so
     * the implementation must not rely on subclass fields.
     */
    protected abstract int getScrollerLayoutID();

    protected abstract void onScrollStateChanged2(RecyclerView recyclerView, int newState);

    protected abstract void onScrolled2(RecyclerView recyclerView, int dx, int dy);

    public AbsDamuFastScroller(Context context) {
        super(context);
        initView(context);
    }

    public AbsDamuFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsDamuFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        LayoutInflater.from(context).inflate(getScrollerLayoutID(), this, true);

    }

    public boolean isScrollerVisible() {
        return scrollerVisible;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * If min exceeds max, for example when the view is shorter than the handle, the result is max.
     */
    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * dy of 0 means a touch drag or a zero-distance scroll, and y is used directly; otherwise y is
     * ignored and the position is derived from the list's scroll offset.
     */
    protected void updateHandlePosition(float y, int dy) {
        if (recyclerView == null) {
            return;
        }

        int handleHeight = getHandle().getHandleView().getHeight();
        if (dy == 0) {
            y = clamp(handleOffset, viewHeight - handleHeight, (int) y);
            getHandle().getHandleView().setY(y);
            lastHandleY = (int) y;
        } else {
            // Example: offset 500, range 2500, extent 500 gives 500 / 2000 = 0.25; with viewHeight
            // 1000 and a 100 px handle the handle goes to 0.25 * 900 = 225.
            float proportion = (float) recyclerView.computeVerticalScrollOffset() / (
                    recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
            );
            int handleY = clamp(handleOffset, viewHeight - handleHeight, (int) (proportion * (viewHeight - handleHeight)));
            // Scrolling down never moves the handle up and scrolling up never moves it down, which
            // keeps it from jittering back.
            if (dy > 0) {
                handleY = Math.max(handleY, lastHandleY);
                getHandle().getHandleView().setY(handleY);
            } else if (dy < 0) {
                handleY = Math.min(handleY, lastHandleY);
                getHandle().getHandleView().setY(handleY);
            }
            lastHandleY = handleY;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float y = event.getY();
        FastScrollHandle handle = getHandle();

        switch (action) {
            // The gesture is claimed only if it starts within the handle's vertical span;
            // returning false on DOWN means this view receives no further events of that gesture.
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (handle != null) {
                    float handleTop = handle.getHandleView().getY();
                    float handleBottom = handleTop + handle.getHandleView().getHeight();

                    if (y >= handleTop && y <= handleBottom) {
                        handle.setSelected(dragging);
                        return true;
                    } else {
                        dragging = false;
                        handle.setSelected(dragging);
                        return false;
                    }
                } else {
                    return false;
                }
            // The handle moves first because setRecyclerViewPosition reads its new Y to detect the
            // top and bottom ends.
            case MotionEvent.ACTION_MOVE:
                updateHandlePosition(y, 0);
                setRecyclerViewPosition(y);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (handle != null) {
                    handle.setSelected(dragging);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);

    }

    public void setFastScrollerListener(FastScrollListener listener) {
        this.listener = listener;
    }

    public void setHandleOffset(int offset) {
        handleOffset = offset;
    }

    /**
     * The list must be non-null; the listener added here drives the handle from list scrolls.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Requires an adapter. Example: 50 items, y 400, viewHeight 1000 gives 0.4 * 50 = item 20; a
     * handle within 2 px of the bottom gives 1.0, clamped to item 49.
     */
    protected void setRecyclerViewPosition(float y) {
        if (recyclerView != null) {
            int rvItemCount = recyclerView.getAdapter().getItemCount();

            float proportion;
            float handleY = getHandle().getHandleView().getY();
            // A Y of exactly 0 is reachable only when handleOffset is 0, since the handle is
            // otherwise clamped above it.
            if (0.0f == handleY) {
                proportion = 0.0f;
            } else if (getHandle().getHandleView().getY() + getHandle().getHandleView().getHeight() >= viewHeight - 2) {
                proportion = 1.0f;
            } else {
                proportion = y / (float) viewHeight;
            }

            int targetPos = clamp(0, rvItemCount - 1, (int) (proportion * rvItemCount));
            recyclerView.scrollToPosition(targetPos);
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            onScrollStateChanged2(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Estimates a position from visible children. Example: 100 items, 10 visible, first at
            // 45 gives 45 / 90 = 0.5, pos 50. Top pins to 0 and a last child reaching the end pins
            // to the item count, fraction 1.
            View firstVisibleItem = AbsDamuFastScroller.this.recyclerView.getChildAt(0);
            int firstVisiblePosition = AbsDamuFastScroller.this.recyclerView.getChildLayoutPosition(firstVisibleItem);

            int visibleItemCount = AbsDamuFastScroller.this.recyclerView.getChildCount();
            int totalItemCount = firstVisiblePosition + visibleItemCount;
            int rvItemCount = AbsDamuFastScroller.this.recyclerView.getAdapter().getItemCount();


            int pos;
            if (firstVisiblePosition == 0) {
                pos = 0;
            } else if (totalItemCount == rvItemCount) {
                pos = rvItemCount;
            } else {
                float proportion = (float) firstVisiblePosition / (float) (rvItemCount - visibleItemCount);
                pos = (int) (proportion * rvItemCount);
            }

            float proportion = (float) pos / rvItemCount;
            if (!dragging) {
                // The computed y matters only when dy is 0; otherwise updateHandlePosition derives
                // its own position from the scroll offset.
                updateHandlePosition(proportion * (viewHeight - getHandle().getHandleView().getHeight()), dy);
            } else {
                getHandle().setPressed(true);
            }

            onScrolled2(recyclerView, dx, dy);
        }
    }
}
