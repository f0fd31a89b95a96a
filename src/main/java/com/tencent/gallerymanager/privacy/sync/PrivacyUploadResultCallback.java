/*
 * Receives the PhotoDeleter result for a privacy delete and forwards the code and output list to
 * the owner's ListResultCallback when there is one. When the deleter asks for a refresh, it posts
 * event 30 with the requested count. PrivacySyncManager.onEvent handles that event by starting a
 * sync when its imageType is 0.
 */
package com.tencent.gallerymanager.privacy.sync;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.cloud.cache.PhotoDeleter;
import com.tencent.gallerymanager.cloud.core.cache.callback.ListResultCallback;

import java.util.ArrayList;

class PrivacyUploadResultCallback implements PhotoDeleter.DeleteCallback {
    final PrivacyUploadCallback owner;
    final int size;

    PrivacyUploadResultCallback(PrivacyUploadCallback owner, int size) {
        this.owner = owner;
        this.size = size;
    }

    @Override
    public void onResult(int retCode, boolean needRefresh, ArrayList<CloudImageInfo> out) {
        ListResultCallback callback = owner.callback;
        if (callback != null) {
            callback.onResult(retCode, out);
        }
        if (needRefresh) {
            ImageCountEvent.postEventWithCount(30, size, retCode);
        }
    }
}
