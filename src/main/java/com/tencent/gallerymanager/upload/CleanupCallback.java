package com.tencent.gallerymanager.upload;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

/**
 * What the cleanup screen hears while ImageManager.cleanup deletes its backed-up photos: each
 * photo deleted, then the end. Setting cancelled stops the deletion at the next photo.
 */
public abstract class CleanupCallback extends ImageManager.ImageOperationCallback {

    public abstract void onImageDeleted(ImageInfo image);

    public abstract void onCleanupFinished();

    @Override
    public void onItemProcessed(ImageInfo item) {
        onImageDeleted(item);
    }

    @Override
    public void onFinish() {
        onCleanupFinished();
    }

    /** The whole list is not needed: each photo was already passed to onImageDeleted. */
    @Override
    public void onComplete(ArrayList<ImageInfo> completedList) {
    }
}
