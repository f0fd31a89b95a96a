/*
 * Holds the items and callback from RecycleDataManager.deleteImages until a guid arrives. onGuid
 * then calls CloudPhotoOperator.deleteRecycleImages on those items through a fresh operator.
 * Results go to a RecycleRestoreResultCallback, which reads the stored callback from this task.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;

import java.util.ArrayList;

class RecycleRestoreTask implements GuidCallback {
    final ArrayList images;
    final CloudPhotoOperator.RecycleOperationCallback callback;

    RecycleRestoreTask(RecycleDataManager repository, CloudPhotoOperator.RecycleOperationCallback callback, ArrayList<CloudRecycleImageInfo> images) {
        this.callback = callback;
        this.images = images;
    }

    @Override
    public void onGuid(String guid) {
        Application app = AppManager.getInstance().application;
        CloudPhotoOperator.RecycleOperationCallback listener = new RecycleRestoreResultCallback(this);
        CloudPhotoOperator sync = new CloudPhotoOperator(listener);
        // The source is fixed to RECYCLE here, whereas ImageListSyncTask passes on the source
        // chosen by its caller.
        PhotoDeleter.PhotoSource source = PhotoDeleter.PhotoSource.RECYCLE;
        sync.deleteRecycleImages(app, source, guid, images);
    }
}
