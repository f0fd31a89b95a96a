/*
 * Wraps a key listener. The observer is told about each key event, then the original listener
 * decides the return value. With no original listener the event is reported as not consumed
 * (false), so the view's normal key handling continues.
 */
package app.inspector;

import android.view.KeyEvent;
import android.view.View;

public class KeyListenerProxy implements View.OnKeyListener {

    private View.OnKeyListener delegate;

    private ViewEventListeners.KeyObserver listener;

    public KeyListenerProxy(View.OnKeyListener delegate, ViewEventListeners.KeyObserver listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        DebugLog.d("OnKeyListenerProxy", "---------------OnKeyListenerProxy-------------");

        // 此处添加统计逻辑
        if (listener != null) {
            // The observer returns nothing, so it cannot consume the event; only the delegate's
            // result counts.
            listener.onKey(v, keyCode, event);
        }

        if (this.delegate != null) {
            return this.delegate.onKey(v, keyCode, event);
        }
        return false;
    }
}
