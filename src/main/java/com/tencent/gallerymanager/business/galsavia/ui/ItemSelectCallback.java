/*
 * Callback through which the selection dialogs hand back a chosen or newly created item.
 */
package com.tencent.gallerymanager.business.galsavia.ui;

public interface ItemSelectCallback<T> {
    void onSelect(T bean);
}
