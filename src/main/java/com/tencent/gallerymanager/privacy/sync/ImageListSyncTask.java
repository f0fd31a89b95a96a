/*
 * Holds a move-to-recycle request until a guid arrives. RecycleDataManager.moveToRecycle hands it
 * to fetchGuid, and onGuid then builds a CloudPhotoOperator that reports to an
 * ImageListResultCallback. It asks that operator to move the stored images from the stored source
 * into the recycle bin.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;

import java.util.ArrayList;

class ImageListSyncTask implements GuidCallback {
    final PhotoDeleter.PhotoSource source;
    /**
     * Raw ArrayList that keeps the caller's CloudImageInfo list by reference, so items the caller
     * changes before the guid arrives are sent as changed.
     */
    final ArrayList images;
    final CloudPhotoOperator.CloudOperationCallback callback;

    ImageListSyncTask(RecycleDataManager repository, final CloudPhotoOperator.CloudOperationCallback callback, PhotoDeleter.PhotoSource from, ArrayList<CloudImageInfo> list) {
        this.callback = callback;
        this.source = from;
        this.images = list;
    }

    @Override
    public void onGuid(String guid) {
        Application app = AppManager.getInstance().application;
        // A new result callback and operator are built for each guid, so each request reports only
        // to its own stored callback.
        CloudPhotoOperator.CloudOperationCallback callback = new ImageListResultCallback(this);
        CloudPhotoOperator sync = new CloudPhotoOperator(callback);
        sync.moveCloudImagesToRecycle(app, source, guid, images);
    }
}
