package app.inspector;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 记录最近一次触摸的View和位置，以及触摸后是否发生了滚动
 */
class TouchRecorder {

    private WeakReference<View> lastView;
    private int lastAction = -1;
    private float lastX;
    private float lastY;
    private long lastTime;
    private boolean scrolled;

    private static class Holder {
        private static final TouchRecorder instance = new TouchRecorder();
    }

    static TouchRecorder getInstance() {
        return Holder.instance;
    }

    synchronized void record(View v, MotionEvent event) {
        lastView = new WeakReference<>(v);
        lastAction = event.getActionMasked();
        lastX = event.getRawX();
        lastY = event.getRawY();
        lastTime = event.getEventTime();
        if (lastAction == MotionEvent.ACTION_DOWN) {
            scrolled = false;
        }
    }

    synchronized void onScroll() {
        scrolled = true;
    }

    synchronized View getLastView() {
        return lastView == null ? null : lastView.get();
    }

    synchronized boolean isScrolled() {
        return scrolled;
    }
}
