/*
 * Receives the result of moving cloud images to the recycle bin and passes it unchanged to the
 * callback stored in its ImageListSyncTask. For remote results it also posts event 30 with the
 * result code, and RecycleDataManager.onEvent answers a zero code by syncing again.
 */
package com.tencent.gallerymanager.privacy.sync;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.event.IntPairEvent;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;

import java.util.ArrayList;

/**
 * 移动云照片到回收站结果回调
 */
class ImageListResultCallback implements CloudPhotoOperator.CloudOperationCallback {
    final ImageListSyncTask outer;

    ImageListResultCallback(ImageListSyncTask outer) {
        this.outer = outer;
    }

    @Override
    public void onCloudResult(int ret, boolean isRemote, ArrayList<CloudImageInfo> values) {
        // The caller's callback may be null; the remote event below is still posted in that case.
        final CloudPhotoOperator.CloudOperationCallback callback = outer.callback;


        if (callback != null) {
            callback.onCloudResult(ret, isRemote, values);
        }

        if (isRemote) {
            IntPairEvent.post(30, ret);
        }
    }
}
