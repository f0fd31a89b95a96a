/*
 * Callbacks a panel raises when it is ready and when an item is selected.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

public interface PanelEvents {
    void onPanelReady();

    void onItemSelected(final DrawItem item, final int pixelColor);

}
