/*
 * Reports every scroll change in the observed view tree to the shared TouchRecorder.
 */
package app.inspector;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    ScrollListener(ViewTreeHookTask hook) {
    }

    @Override
    public void onScrollChanged() {
        TouchRecorder.getInstance().onScroll();
    }
}
