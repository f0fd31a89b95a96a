/*
 * A FrameLayout that watches its own visibility on screen and, after a delay, calls a listener
 * once when any part is visible and once when at least half is visible. Checks are started by
 * attaching, scroll changes in the view tree, size changes, window focus gain and startDetection;
 * each posts message 1 (partial) or 2 (half) on the main looper after exposureDelay. Hiding,
 * losing focus, detaching or falling below a threshold removes the pending messages. The reported
 * flags block repeat callbacks until startDetection clears them, and the scheduled flags mirror
 * whether a message is queued.
 */
package com.tencent.ep.vipui.impl.view.exposure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class ExposureDetectView extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener, Handler.Callback {

    /**
     * Milliseconds the view must stay visible before a callback fires; startDetection replaces it.
     */
    private int exposureDelay = 1000;
    /**
     * Bound to the main looper with this view as its callback, so delayed checks end in
     * handleMessage on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * The reported flags are set once the listener has been called for that level; the scheduled
     * flags are set while a delayed message for it is queued.
     */
    private boolean partialReported;
    private boolean partialScheduled;
    private boolean fullReported;
    private boolean fullScheduled;

    private ExposureCalculator calculator = new ExposureCalculator();
    private ExposureListener listener;

    public interface ExposureListener {

        void onPartialVisible();

        void onFullVisible();
    }

    private void registerScrollListener() {
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    private void unregisterScrollListener() {
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().removeOnScrollChangedListener(this);
        }
    }

    /**
     * Clearing the flag along with the message lets schedulePartialCheck start a fresh timer
     * later.
     */
    private void cancelPartialCheck() {
        handler.removeMessages(1);
        partialScheduled = false;
    }

    private void cancelFullCheck() {
        handler.removeMessages(2);
        fullScheduled = false;
    }

    private void cancelPending() {
        cancelPartialCheck();
        cancelFullCheck();
    }

    /**
     * Starts the partial timer only when partial has not been reported, no timer is pending, the
     * view is shown and more than 0% is visible; in any other case nothing is queued.
     */
    private void schedulePartialCheck() {
        if (!partialReported && !partialScheduled) {
            if (calculator.isViewShown(this) == false) {
                return;
            }
            if (!partialReported && !partialScheduled) {
                int percent = calculator.getVisiblePercent(this);
                if (percent > 0) {
                    // 开始计数
                    handler.hasMessages(1);
                    partialScheduled = true;
                    handler.sendEmptyMessageDelayed(1, exposureDelay);
                }
            }
        }
    }

    /**
     * Same rules as schedulePartialCheck with a 50% threshold, so at 49% the half timer is not
     * started while the partial one may be.
     */
    private void scheduleFullCheck() {
        if (!fullReported && !fullScheduled) {
            if (calculator.isViewShown(this) == false) {
                return;
            }
            if (!fullReported && !fullScheduled) {
                int percent = calculator.getVisiblePercent(this);
                if (percent >= 50) {
                    // 开始计数
                    handler.hasMessages(2);
                    fullScheduled = true;
                    handler.sendEmptyMessageDelayed(2, exposureDelay);
                }
            }
        }
    }

    private void checkExposure() {
        schedulePartialCheck();
        scheduleFullCheck();
    }

    /**
     * Pending timers are cancelled first so a message queued under the old listener or delay
     * cannot fire into the new one. Clearing the reported flags lets both callbacks fire again,
     * and the check that follows queues a timer only if the view is shown right now.
     */
    public void startDetection(ExposureListener listener, int delay) {
        cancelPending();
        this.listener = listener;
        this.exposureDelay = delay;
        this.partialReported = false;
        this.fullReported = false;
        checkExposure();
    }

    public ExposureDetectView(Context context) {
        super(context);
    }

    public ExposureDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposureDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message only arrives if no cancel path removed it during the delay; visibility is
        // not checked again here.
        switch (msg.what) {
            case 1:
                // 部分可见处理
                cancelPartialCheck();
                partialReported = true;
                if (listener != null) {
                    listener.onPartialVisible();
                }
                break;
            case 2:
                // 过半可见处理
                cancelFullCheck();
                fullReported = true;
                if (listener != null) {
                    listener.onFullVisible();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which a plain Handler
        // leaves empty.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening on the view tree means a scroll in any ancestor reaches onScrollChanged;
        // detaching removes the listener again.
        registerScrollListener();
        checkExposure();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterScrollListener();
        // Dropping the timers means no callback fires for a view that has left the window.
        cancelPending();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScrollChanged() {
        // Once the half callback has fired, scroll changes are ignored until startDetection clears
        // the flag.
        if (fullReported) {
            // 已经报告后，不在进行可见度检查
            return;
        }
        if (calculator.isViewShown(this) == false) {
            cancelPending();
            return;
        }
        int percent = calculator.getVisiblePercent(this);
        // At 50% or more both timers may start; from 1% to 49% the partial timer may start and the
        // half timer is dropped, so it restarts from zero when the view reaches 50% again; at 0%
        // both are dropped.
        if (percent >= 50) {
            // 过半可见
            checkExposure();
        } else if (percent > 0) {
            // 部分可见
            schedulePartialCheck();
            cancelFullCheck();
        } else {
            // 不可见
            cancelPending();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change in width or height is handled, using the same thresholds as
        // onScrollChanged.
        if (w != oldw || h != oldh) {
            // 布局大小变化，重新计算可见度
            if (fullReported) {
                return;
            }
            if (calculator.isViewShown(this) == false) {
                cancelPending();
                return;
            }
            int percent = calculator.getVisiblePercent(this);
            if (percent >= 50) {
                // 过半可见
                checkExposure();
            } else if (percent > 0) {
                // 部分可见
                schedulePartialCheck();
                cancelFullCheck();
            } else {
                // 不可见
                cancelPending();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be this view or an ancestor. Becoming visible again does not schedule
        // anything here; a later scroll, size change, focus gain or startDetection call does.
        if (visibility != View.VISIBLE) {
            cancelPending();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus drops the timers; regaining it checks again at once.
        if (!hasWindowFocus) {
            cancelPending();
        } else {
            checkExposure();
        }
    }
}
