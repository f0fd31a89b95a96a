/*
 * Holds the items and callback from RecycleDataManager.restoreImages until a guid arrives. onGuid
 * then runs CloudPhotoOperator.restoreRecycleImages on those items through a fresh operator.
 * Results go to a RecycleDeleteResultCallback, which reads the stored callback from this task.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;

import java.util.ArrayList;

class RecycleDeleteTask implements GuidCallback {
    final ArrayList images;
    final CloudPhotoOperator.RecycleOperationCallback callback;

    RecycleDeleteTask(RecycleDataManager repository, CloudPhotoOperator.RecycleOperationCallback callback, ArrayList<CloudRecycleImageInfo> items) {
        this.callback = callback;
        this.images = items;
    }


    @Override
    public void onGuid(String guid) {
        Application app = AppManager.getInstance().application;
        CloudPhotoOperator.RecycleOperationCallback callback = new RecycleDeleteResultCallback(this);
        CloudPhotoOperator sync = new CloudPhotoOperator(callback);
        sync.restoreRecycleImages(app, guid, images);
    }
}
