/*
 * Reapplies the ViewHooker's hooks after every global layout pass of the tree that
 * ViewTreeHookTask attached this listener to.
 */
package app.inspector;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    GlobalLayoutListener(ViewTreeHookTask hook) {
        host = hook;
    }

    final ViewTreeHookTask host;

    @Override
    public void onGlobalLayout() {
        host.hook.applyHooks();
    }
}
