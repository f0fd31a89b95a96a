/*
 * Callbacks for reset, start, finish, index changes and updates to an item.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

public interface PanelListener {

    void onReset();

    void onStart2();

    void onIndexChanged(int index);

    void onItemUpdated(DrawItem src, int srcIndex);

    void onFinish();

}
