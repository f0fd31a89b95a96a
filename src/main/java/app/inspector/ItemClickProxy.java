/*
 * Wraps an item click listener so the observer sees each click first and the original listener
 * still runs afterwards. Either one may be null, and a null one is skipped.
 */
package app.inspector;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickProxy implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener delegate;

    private ViewEventListeners.ItemClickObserver listener;

    public ItemClickProxy(AdapterView.OnItemClickListener delegate, ViewEventListeners.ItemClickObserver listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 此处添加统计逻辑

        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }

        if (delegate != null) {
            delegate.onItemClick(parent, view, position, id);
        }
    }
}
