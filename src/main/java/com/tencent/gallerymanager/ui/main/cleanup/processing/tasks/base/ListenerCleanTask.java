/*
 * Adds the deletion and listing shared by image clean tasks: one ImageManager callback forwards
 * each processed image and the end of deletion to the observer, tagged with this task's type. Its
 * cancelled flag is set by onPrepare and cleared by requestImages, and its value at the end is
 * what onFinished reports.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;

public abstract class ListenerCleanTask extends BaseCleanTask {
    private final ImageManager.ImageOperationCallback listener =
            new ImageManager.ImageOperationCallback() {
                @Override
                public void onItemProcessed(ImageInfo imageInfo) {
                    if (ListenerCleanTask.this.observer != null) {
                        // Every processed image is reported as not selected, with its own size.
                        ListenerCleanTask.this.observer.onImageFound(
                                ListenerCleanTask.this.type, imageInfo, imageInfo.size, false);
                    }
                }

                @Override
                public void onComplete(ArrayList<ImageInfo> list) {
                }

                @Override
                public void onFinish() {
                    if (ListenerCleanTask.this.observer != null) {
                        ListenerCleanTask.this.observer.onFinished(
                                ListenerCleanTask.this.type, this.cancelled);
                    }
                }
            };

    public ListenerCleanTask(int type, CleanTaskObserver cleanProcessorObsv) {
        super(type, cleanProcessorObsv);
    }

    @Override
    protected void onPrepare() {
        this.listener.cancelled = true;
    }

    @Override
    protected void requestImages(ArrayList<ImageInfo> imageInfos) {
        // Both flags are reset before each request so the finish report of this deletion does not
        // carry the cancel set by onPrepare.
        this.listener.cancelled = false;
        this.listener.paused = false;
        ImageManager.getInstance().deleteImagesToRecentWithCallback(imageInfos, this.listener);
    }

    @Override
    protected ArrayList<ImageInfo> getImageList() {
        if (this.imageCache == null || this.imageCache.size() <= 0) {
            return null;
        }
        // A copy sorted with ImageManager's date comparator; an empty cache gives null rather than
        // an empty list.
        ArrayList<ImageInfo> imageList = new ArrayList<>(this.imageCache.values());
        Collections.sort(imageList, new ImageManager.AbsImageInfoDateComparator());
        return imageList;
    }

    @Override
    public void onRemoveImage(ImageInfo imageInfo, boolean canceled) {
        if (this.imageCache != null && !canceled) {
            // Size is only subtracted when the path was still cached: removing a 3-byte image from
            // a total of 8 leaves 5, and removing it again still leaves 5.
            if (this.imageCache.remove(imageInfo.path) != null) {
                this.totalSize -= imageInfo.size;
            }
        }
    }
}
