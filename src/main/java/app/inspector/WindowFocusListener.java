/*
 * Reapplies the ViewHooker's hooks whenever the hooked window gains or loses focus. It is marked
 * API 18 because its listener interface exists only from that level, and ViewTreeHookTask
 * registers it only there.
 */
package app.inspector;

import android.annotation.TargetApi;
import android.view.ViewTreeObserver;

@TargetApi(18)
class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {

    WindowFocusListener(ViewTreeHookTask hook) {
        host = hook;
    }

    final ViewTreeHookTask host;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        host.hook.applyHooks();
    }
}
