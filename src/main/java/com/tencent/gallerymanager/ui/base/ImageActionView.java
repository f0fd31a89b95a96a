package com.tencent.gallerymanager.ui.base;

/**
 * A screen that shows photos and redraws them after an action on them finished.
 */
public interface ImageActionView {
    void refreshView();
}
