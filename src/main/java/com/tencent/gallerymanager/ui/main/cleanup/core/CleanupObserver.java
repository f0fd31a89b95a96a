/*
 * Callbacks for cleanup progress: per-type size, count and removal updates, data changes and
 * selection changes.
 */
package com.tencent.gallerymanager.ui.main.cleanup.core;

public interface CleanupObserver {
    void onSizeUpdated(int cleanType,long size);
    void onCountUpdated(int cleanType,long count);
    void onItemRemoved(int cleanType, long size);
    void onDataChanged();
    void onSelectionChanged(int cleanType, boolean needSelect);
}
