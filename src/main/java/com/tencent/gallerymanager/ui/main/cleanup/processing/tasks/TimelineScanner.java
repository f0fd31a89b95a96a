/*
 * Reports timeline photos as cleanup category type 0, sending each kept size and then the total to
 * the observer. An image is kept only when all of these hold: it is not a video, CloudImageManager
 * returns a non-null instance whose removeCacheKey returns true for its display name, the image is
 * pending, and no cloud upload is active for its path.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.ListenerCleanTask;

import java.util.ArrayList;

/**
 * 功能说明： 时光机垃圾扫描
 */
public class TimelineScanner extends ListenerCleanTask {


    public TimelineScanner(CleanTaskObserver observer) {
        super(0, observer);
    }

    @Override
    protected void doClean() {
        ArrayList<ImageInfo> items = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");

        if (items == null) {
            reportEmpty();
            return;
        }

        for (ImageInfo item : items) {
            if (ImageInfoUtils.isVideo(item)) {
                continue;
            }
            CloudImageManager syncManager = CloudImageManager.getInstance();
            // Because of the null check on the manager, no image is kept when no instance is
            // available.
            if (syncManager != null && syncManager.removeCacheKey(item.displayName)) {
                if (item.isPending()) {
                    if (!TransmitStateManager.getInstance().isCloudUploadActive(item.path)) {
                        imageCache.put(item.path, item);
                        totalSize += item.size;
                        if (observer != null) {
                            observer.onItemSize(type, item.size);
                        }
                    }
                }
            }
        }
        if (observer != null) {
            observer.onTotalSize(type, totalSize);
        }
    }
}
