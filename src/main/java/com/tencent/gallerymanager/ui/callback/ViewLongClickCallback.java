/*
 * Listener for a long press on a view at a list position.
 */
package com.tencent.gallerymanager.ui.callback;

import android.view.View;

public interface ViewLongClickCallback {
    void onItemLongClick(View view, int position);
}
