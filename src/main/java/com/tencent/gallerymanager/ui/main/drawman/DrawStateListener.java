/*
 * Callback for a drawing-on/off state change and an index change.
 */
package com.tencent.gallerymanager.ui.main.drawman;

public interface DrawStateListener {
    void onStateChanged(boolean bDrawing);
    void onIndexChanged(int index);
}
