package com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Vertical layout that scrolls itself by up to the suction-up height when dragged or flung, so
 * its first children slide away and the rest sticks to the top; past that height the touches go
 * to the children. Listeners get the scroll position, the direction and the end of a scroll.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onOffsetChanged(int obtainY);

        /** true when scrolling up (content moving up). */
        void onDirectionChanged(boolean direction);

        void onScrollStopped();

        void onScrollChanged(int scrollY, int offset);
    }

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnScrollListener listener;
    private int suctionUpHeight;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean directionUp;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setSuctionUpHeight(int height) {
        suctionUpHeight = Math.max(0, height);
    }

    public int getSuctionUpHeight() {
        return suctionUpHeight;
    }

    public boolean isSticked() {
        return getScrollY() >= suctionUpHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Up drags are taken while the header can still slide away, down drags while it is
                // not fully back.
                if (Math.abs(dy) > touchSlop && ((dy < 0 && getScrollY() < suctionUpHeight) || (dy > 0 && getScrollY() > 0))) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - ev.getY();
                lastY = ev.getY();
                scrollBy(0, (int) dy);
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, suctionUpHeight);
                    postInvalidateOnAnimation();
                } else if (listener != null) {
                    listener.onScrollStopped();
                }
                recycleTracker();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                dragging = false;
                if (listener != null) {
                    listener.onScrollStopped();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int target = Math.max(0, Math.min(y, suctionUpHeight));
        if (target != getScrollY()) {
            super.scrollTo(x, target);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        boolean up = t > oldt;
        if (up != directionUp) {
            directionUp = up;
            listener.onDirectionChanged(up);
        }
        listener.onOffsetChanged(t);
        listener.onScrollChanged(t, suctionUpHeight);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
            if (scroller.isFinished() && listener != null) {
                listener.onScrollStopped();
            }
        }
    }
}
