/*
 * Extends ViewPager so it advances one page at a fixed interval while auto-scroll is on, using
 * Handler messages as a repeating timer. Each handled message moves to the next item and schedules
 * the next one. startAutoScroll begins that cycle and stopAutoScroll breaks it by removing the
 * pending message. A press pauses a running cycle and the release resumes it, and horizontal drags
 * are kept from the parent view.
 */
package com.cydanix.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class AutoScrollViewPager extends ViewPager {
    /**
     * Delay in milliseconds between page advances. It is read again at every reschedule, so
     * setInterval takes effect from the next scheduled message.
     */
    private long interval = 2000;
    private boolean stopScrollWhenTouch = true;

    private boolean autoScrolling = false;
    /**
     * Set only when a press stopped a running auto-scroll, so a release restarts scrolling only if
     * it was running before the touch.
     */
    private boolean pausedByTouch = false;

    private Handler handler;

    public AutoScrollViewPager(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the constructing thread, so page changes
        // run on that thread.
        handler = new ScrollHandler(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        if (stopScrollWhenTouch) {
            if ((action == MotionEvent.ACTION_DOWN) && autoScrolling) {
                pausedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
                pausedByTouch = false;
                startAutoScroll();
            }
        }

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture from the start; the move branch below may later hand it back
                // to the parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Keep the parent from intercepting drags that are at least as horizontal as vertical
                if (Math.abs(x - lastX) >= Math.abs(y - lastY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // A mostly vertical step, for example 3 px across and 9 px down, lets the
                    // parent intercept again, such as for its own vertical scrolling.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = x;
                lastY = y;
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    private int lastX;
    private int lastY;

    public void startAutoScroll() {
        autoScrolling = true;
        // Calling this while already running restarts the countdown rather than adding a second
        // timer, because scheduleNext clears any pending message.
        scheduleNext(interval);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(0);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void scheduleNext(long delayMillis) {
        // Removing first keeps at most one what==0 message queued, so repeated calls never speed
        // up the advance rate.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    private static class ScrollHandler extends Handler {

        /**
         * Holds the pager weakly so a delayed message still in the queue does not keep a detached
         * pager alive. If the pager has been collected, the message is dropped and the cycle ends.
         */
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public ScrollHandler(AutoScrollViewPager viewPager) {
            pagerRef = new WeakReference<>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                AutoScrollViewPager pager = pagerRef.get();
                if (pager != null) {
                    // Advances by one page and reschedules. With the default 2000 ms interval,
                    // page 0 moves to 1 after two seconds and to 2 two seconds later.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    pager.scheduleNext(pager.interval);
                }
            }
        }
    }
}
