/*
 * Forwards the outcome of the operation started by RecycleRestoreTask, which is
 * CloudPhotoOperator.deleteRecycleImages, to the caller's callback if one was given. For remote
 * results it posts event 31 with the result code, so a zero code makes RecycleDataManager sync
 * again.
 */
package com.tencent.gallerymanager.privacy.sync;

import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.event.IntPairEvent;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;

import java.util.ArrayList;

class RecycleRestoreResultCallback implements CloudPhotoOperator.RecycleOperationCallback {
    final RecycleRestoreTask outer;

    RecycleRestoreResultCallback(RecycleRestoreTask outer) {
        this.outer = outer;
    }

    @Override
    public void onRecycleResult(final int ret, boolean isRemote, ArrayList<CloudRecycleImageInfo> items) {

        final CloudPhotoOperator.RecycleOperationCallback callback = outer.callback;

        if (callback != null) {
            callback.onRecycleResult(ret, isRemote, items);
        }

        if (isRemote) {
            IntPairEvent.post(31, ret);
        }
    }
}
