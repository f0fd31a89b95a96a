/*
 * Reports local videos of at least 50 MB as cleanup category type 5, leaving out any with an
 * active cloud upload and sending each kept size and then the total to the observer.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.ListenerCleanTask;

import java.util.ArrayList;

/**
 * 功能说明： 大视频扫描
 */
public class LargeVideoScanner extends ListenerCleanTask {

    public LargeVideoScanner(CleanTaskObserver observer) {
        super(5, observer);
    }

    @Override
    protected void doClean() {
        ArrayList<ImageInfo> items = ImageManager.getInstance().getLocalImages("xx_media_type_all_video");
        if (items == null) {
            reportEmpty();
            return;
        }

        for (AbsImageInfo item : items) {
            if (item instanceof ImageInfo) {
                ImageInfo image = (ImageInfo) item;
                // 50 * 1024 * 1024 = 52,428,800 bytes; a video of exactly that size is included.
                if (image.size >= 50 * 1024 * 1024) {
                    if (!TransmitStateManager.getInstance().isCloudUploadActive(image.path)) {
                        imageCache.put(image.path, image);
                        totalSize += image.size;
                        if (observer != null) {
                            observer.onItemSize(type, image.size);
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
