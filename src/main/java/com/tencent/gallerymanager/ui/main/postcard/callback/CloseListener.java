/*
 * Called when a subscribe dialog closes through either of its buttons.
 */
package com.tencent.gallerymanager.ui.main.postcard.callback;

public interface CloseListener {
    void onClose();
}
