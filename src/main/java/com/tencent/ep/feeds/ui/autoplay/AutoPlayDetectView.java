/*
 * Tells a listener to play or pause according to how much of this frame is on screen: play when
 * the visibility checker reports at least 80 percent, pause otherwise. Scroll, focus, size and
 * visibility events all go to scheduleCheck. It pauses at once when coverage is low, but defers
 * play through a 100 ms handler message that each new event restarts, so playback resumes only
 * after movement settles. Attach and detach evaluate the state immediately; attach also registers
 * the scroll listener that detach removes.
 */
package com.tencent.ep.feeds.ui.autoplay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import epfds.ViewVisibilityChecker;

public class AutoPlayDetectView extends FrameLayout implements Handler.Callback, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Bound to the looper of the thread that constructs the view; message 1001 is the only one it
     * sends or handles, and it carries the deferred play check.
     */
    private Handler handler = new Handler(this);
    private ViewVisibilityChecker visibilityChecker = new ViewVisibilityChecker();

    public interface AutoPlayListener {
        void onPlay();

        void onPause();
    }


    private AutoPlayListener callback;

    public AutoPlayDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(AutoPlayListener callback) {
        this.callback = callback;

        // Checks right away so a listener set on an already visible view learns its state without
        // waiting for a scroll or layout change.
        scheduleCheck();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // delayed visibility check
            case 1001:
                handler.removeMessages(1001);
                evaluatePlayState();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        scheduleCheck();
    }

    @Override
    public void onScrollChanged() {
        scheduleCheck();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == oldw && h == oldh) {
            return;
        }

        scheduleCheck();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        scheduleCheck();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        registerScrollListener();
        evaluatePlayState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterScrollListener();
        evaluatePlayState();
    }

    private void scheduleCheck() {


        // Cancelling the pending message restarts the 100 ms window: with scroll events arriving
        // every 16 ms the check never fires mid-scroll, and it runs 100 ms after the last one.
        if (handler.hasMessages(1001)) {
            handler.removeMessages(1001);
        }

        if (!visibilityChecker.isShownOnScreen(this)) {
            notifyPause();
            return;
        }


        // 如果界面都没显示，直接不必进行定时check了
        if (visibilityChecker.getVisiblePercent(this) < 80) {
            notifyPause();
            return;
        } else {
            // Play is reported only by the delayed evaluatePlayState, which measures again, so a
            // view that drops below 80 percent during the wait gets pause instead.
            handler.sendEmptyMessageDelayed(1001, 100);
        }
    }

    private void evaluatePlayState() {
        if (!visibilityChecker.isShownOnScreen(this)) {
            notifyPause();
            return;
        }

        if (visibilityChecker.getVisiblePercent(this) >= 80) {
            notifyPlay();
        } else {
            notifyPause();
        }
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


    private void notifyPlay() {
        if (callback != null) {
            callback.onPlay();
        }
    }

    private void notifyPause() {
        if (callback != null) {
            callback.onPause();
        }
    }
}
