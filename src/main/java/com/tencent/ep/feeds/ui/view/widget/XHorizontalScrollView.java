/*
 * Horizontal scroll view that reports idle (0), dragging (1) and settling (2) states and claims
 * horizontal drags from enclosing scrollers. Moves under the finger report dragging. Lifting the
 * finger starts a main-thread poll of scrollX every 50 ms, which reports settling while the
 * position changes and idle once it stops. The interception path compares the gesture with half
 * the touch slop and, when it is mainly horizontal, stops every ancestor from intercepting.
 */
package com.tencent.ep.feeds.ui.view.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

public class XHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollStateListener {
        void onScrollStateChanged(HorizontalScrollView scrollView, int state);
    }

    private final PointF downPoint = new PointF();
    private final PointF movePoint = new PointF();
    private final int touchSlop;

    private ScrollStateListener scrollListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts far from usual scroll offsets so the first poll after a lift normally sees a change
     * and reports settling.
     */
    private int lastScrollX  = -9999999;
    // 0: idle, 1: dragging, 2: settling
    private int scrollState = 0;
    /**
     * Trace: a lift at scrollX 100 with lastScrollX 40 reports settling and polls again in 50 ms;
     * a fling to 180 keeps polling; a second read of 180 reports idle and stops. Each state is
     * reported only when it changes.
     */
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            if(getScrollX() == lastScrollX) {
                if(scrollState != 0) {
                    scrollState = 0;
                    if(scrollListener != null) {
                        scrollListener.onScrollStateChanged(XHorizontalScrollView.this, scrollState);
                    }
                }
                handler.removeCallbacks(this);
            } else {
                if(scrollState != 2) {
                    scrollState = 2;
                    if(scrollListener != null) {
                        scrollListener.onScrollStateChanged(XHorizontalScrollView.this, scrollState);
                    }
                }

                lastScrollX = getScrollX();
                handler.postDelayed(this, 50);
            }
        }
    };

    public XHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFadingEdgeLength(0);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Polling starts only when the finger lifts or the gesture is cancelled, to catch
                // the fling that follows and report idle.
                handler.post(scrollChecker);
                break;
            case MotionEvent.ACTION_MOVE:
                if(scrollState != 1) {
                    scrollState = 1;
                    if(scrollListener != null) {
                        scrollListener.onScrollStateChanged(XHorizontalScrollView.this, scrollState);
                    }
                }
                // Polling halts while the finger drags, so it cannot report idle under a finger
                // that is holding still.
                handler.removeCallbacks(scrollChecker);
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops any queued poll so no state is reported after the view leaves the window.
        handler.removeCallbacks(scrollChecker);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        movePoint.x = ev.getX();
        movePoint.y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = ev.getX();
                downPoint.y = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(movePoint.x - downPoint.x);
                float deltaY = Math.abs(movePoint.y - downPoint.y);

                // With a touch slop of 16 px the drag is taken once it has moved 8 px sideways and
                // more sideways than vertically; returning true sends the rest of the gesture to
                // onTouchEvent.
                if (deltaX >= touchSlop / 2.f && deltaY < deltaX) {
                    requestParentDisallowIntercept(true);
                    return true;
                }
                break;


        }
        return super.onInterceptTouchEvent(ev);
    }

    private void requestParentDisallowIntercept(final boolean disallowIntercept) {
        try {
            ViewParent parent = getParent();
            // Walks the whole parent chain, not just the direct parent, so nested scrolling
            // containers all release the gesture.
            while (parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                parent = parent.getParent();
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    public void setOnScrollListener(ScrollStateListener listener) {
        this.scrollListener = listener;
    }

}
