/*
 * Callbacks through which a clean task reports item sizes, its total, its finish with a cancel
 * flag, and each processed image.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base;

import com.tencent.gallerymanager.model.ImageInfo;

public interface CleanTaskObserver {
    void onItemSize(int taskType, long size);
    void onTotalSize(int taskType, long size);
    void onFinished(int taskType, boolean isCanceled);
    void onImageFound(int taskType, ImageInfo imageInfo, long size, boolean isSelected);
}
