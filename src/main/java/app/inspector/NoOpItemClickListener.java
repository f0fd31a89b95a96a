/*
 * Item-click observer whose callback has an empty body, for use where an observer is required but
 * no action is wanted.
 */
package app.inspector;

import android.view.View;
import android.widget.AdapterView;

class NoOpItemClickListener implements ViewEventListeners.ItemClickObserver {

    NoOpItemClickListener(ViewHooker hook) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
