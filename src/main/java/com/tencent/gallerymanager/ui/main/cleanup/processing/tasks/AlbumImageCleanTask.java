/*
 * Collects images from WeChatMediaSyncManager's image list into the shared cache for clean task
 * type 6, skipping any whose path has an active cloud upload. Each kept size goes to the observer
 * and the sum is reported at the end. A media rescan is triggered when the task is prepared and
 * again after each image removal, so the list is refreshed around a clean.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks;

import com.tencent.gallerymanager.wechatsync.WeChatMediaSyncManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.CleanTaskObserver;
import com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base.ListenerCleanTask;

import java.util.ArrayList;

public class AlbumImageCleanTask extends ListenerCleanTask {

    public AlbumImageCleanTask(CleanTaskObserver observer) {
        super(6, observer);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        WeChatMediaSyncManager.triggerScan();
    }

    @Override
    protected void doClean() {
        ArrayList<ImageInfo> wechatImages = WeChatMediaSyncManager.getInstance().getImageList(1, false);

        // A null list is treated as nothing found: the observer gets a zero item size and a zero
        // total.
        if (wechatImages == null) {
            reportEmpty();
            return;
        }

        for (AbsImageInfo imageInfo : wechatImages) {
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


    @Override
    public void onRemoveImage(ImageInfo imageInfo, boolean canceled) {
        super.onRemoveImage(imageInfo, canceled);
        // The rescan runs whether or not the removal was cancelled; the parent only drops the
        // cache entry when it was not.
        WeChatMediaSyncManager.triggerScan();
    }
}
