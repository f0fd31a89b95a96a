/*
 * Wraps a long-click listener. The observer is called first and its result is ignored, then the
 * original listener's result is returned. Without an original listener the long click is reported
 * as unhandled (false).
 */
package app.inspector;

import android.view.View;

public class LongClickProxy implements View.OnLongClickListener {

    private View.OnLongClickListener delegate;

    private ViewEventListeners.LongClickObserver listener;

    public LongClickProxy(View.OnLongClickListener delegate, ViewEventListeners.LongClickObserver listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {

        DebugLog.d("OnLongClickListenerProxy", "---------------onLongClick-------------");

        // 此处添加统计逻辑
        if (listener != null) {
            listener.onLongClick(v);
        }

        if (this.delegate != null) {
            return this.delegate.onLongClick(v);
        }
        return false;
    }
}
