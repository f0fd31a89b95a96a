/*
 * Wraps a touch listener, and the observer goes first and may consume the event. If the observer
 * returns true, the original listener is skipped entirely; otherwise the original listener's
 * result is returned, or false when there is none.
 */
package app.inspector;

import android.view.MotionEvent;
import android.view.View;

public class TouchListenerProxy implements View.OnTouchListener {

    private View.OnTouchListener delegate;

    private ViewEventListeners.TouchObserver listener;

    public TouchListenerProxy(View.OnTouchListener delegate, ViewEventListeners.TouchObserver listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 此处添加统计逻辑
        if (listener != null && listener.onTouch(v, event)) {
            return true;
        }

        if (this.delegate != null) {
            return this.delegate.onTouch(v, event);
        }
        return false;
    }
}
