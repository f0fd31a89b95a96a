/*
 * Listener for a click on a view at a list position.
 */
package com.tencent.gallerymanager.ui.callback;

import android.view.View;

public interface ViewClickCallback {
    void onItemClick(View view, int position);
}
