/*
 * Key observer whose callback has an empty body, so key events pass through unchanged.
 */
package app.inspector;

import android.view.KeyEvent;
import android.view.View;

class NoOpKeyListener implements ViewEventListeners.KeyObserver {

    NoOpKeyListener(ViewHooker hook) {
    }

    @Override
    public void onKey(View v, int keyCode, KeyEvent event) {
    }
}
