/*
 * Listener told the new index whenever the shown page changes.
 */
package com.tencent.gallerymanager.ui.callback;

public interface IndexCallback {
    void onPageChanged(int index);
}
