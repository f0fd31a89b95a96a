/*
 * Long-click observer that takes no action and always returns false.
 */
package app.inspector;

import android.view.View;

class NoOpLongClickListener implements ViewEventListeners.LongClickObserver {

    NoOpLongClickListener(ViewHooker hook) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
