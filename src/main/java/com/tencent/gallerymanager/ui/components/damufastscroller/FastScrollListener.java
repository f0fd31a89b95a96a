/*
 * Callbacks for when fast-scroll handle dragging starts and ends.
 */
package com.tencent.gallerymanager.ui.components.damufastscroller;

public interface FastScrollListener {
    void onScrollStart();

    void onScrollEnd();
}
