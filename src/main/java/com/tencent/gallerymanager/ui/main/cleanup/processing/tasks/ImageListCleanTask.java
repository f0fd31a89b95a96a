/*
 * Fills the cache for clean task type 3 from ClassifyManager's getClassifiedImages(14), leaving
 * out entries that are not ImageInfo or whose path has an active cloud upload. Each kept size goes
 * to the observer and into totalSize, and the sum is reported once at the end.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks;

import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.ListenerCleanTask;

import java.util.ArrayList;

public class ImageListCleanTask extends ListenerCleanTask {

    public ImageListCleanTask(CleanTaskObserver observer) {
        super(3, observer);
    }

    @Override
    protected void doClean() {
        ArrayList<AbsImageInfo> imageTypeImages = ClassifyManager.getInstance().getClassifiedImages(14);

        // No classified list means nothing to clean, so zero sizes are reported and the cache,
        // already cleared by runProcess, stays empty.
        if (imageTypeImages == null) {
            reportEmpty();
            return;
        }
        for (AbsImageInfo imageInfo : imageTypeImages) {
            if (imageInfo instanceof ImageInfo) {
                if (!TransmitStateManager.getInstance().isCloudUploadActive(imageInfo.path)) {
                    imageCache.put(imageInfo.path, (ImageInfo) imageInfo);
                    totalSize += imageInfo.size;
                    if (this.observer != null) {
                        this.observer.onItemSize(this.type, imageInfo.size);
                    }
                }
            }
        }
        if (observer != null) {
            observer.onTotalSize(this.type, totalSize);
        }
    }
}
