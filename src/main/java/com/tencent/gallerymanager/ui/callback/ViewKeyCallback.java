/*
 * Hooks for view binding and key presses; BaseFragment2's key handler returns false.
 */
package com.tencent.gallerymanager.ui.callback;

import android.view.KeyEvent;
import android.view.View;

public interface ViewKeyCallback {
    void onViewBound(View view);
    boolean onKeyDown(int keyCode, KeyEvent event);
}
