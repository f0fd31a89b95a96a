/*
 * Runnable that attaches three listeners to a view's ViewTreeObserver if the observer is still
 * alive. The global-layout and window-focus listeners reapply the ViewHooker's hooks, and the
 * scroll listener reports to TouchRecorder.
 */
package app.inspector;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class ViewTreeHookTask implements Runnable {

    ViewTreeHookTask(ViewHooker hooker, View v) {
        hook = hooker;
        view = v;
    }

    final ViewHooker hook;
    final View view;

    @Override
    public void run() {

        ViewTreeObserver observer = view.getViewTreeObserver();
        // A dead observer throws IllegalStateException when a listener is added, so listeners are
        // added only while it is alive.
        if (observer != null && observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new GlobalLayoutListener(this));

            // addOnWindowFocusChangeListener exists from API 18 (JELLY_BEAN_MR2), so older devices
            // get no focus listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                observer.addOnWindowFocusChangeListener(new WindowFocusListener(this));
            }

            observer.addOnScrollChangedListener(new ScrollListener(this));
            DebugLog.d(ViewHooker.TAG,"does hookviewtree");

        }
    }

}
