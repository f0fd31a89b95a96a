/*
 * Reports a finished privacy-space cloud download back to the caller. onResult does not read its
 * arguments. It copies the owner's activity, callback and list, then on the UI thread calls
 * onSuccess with the list size as both counts, so three items give onSuccess(3, 3). A null
 * callback is skipped.
 */
package com.tencent.gallerymanager.util;

import android.app.Activity;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.cloud.cache.CloudAlbumUploader;

import java.util.ArrayList;

class MoveResultCallback
        implements CloudAlbumUploader.UploadCallback {
    final PrivacySpaceClickListener owner;

    MoveResultCallback(PrivacySpaceClickListener listener) {
        owner = listener;
    }

    @Override
    public void onResult(
            int i,
            boolean flag,
            ArrayList<CloudImageInfo> cloudImages,
            ArrayList<ImageInfo> images) {
        Activity activity = owner.activity;
        GalleryActionUtils.UploadProgressCallback callback = owner.callback;
        ArrayList list = owner.list;
        activity.runOnUiThread(() -> {
            if (callback != null) {
                callback.onSuccess(list.size(), list.size());
            }
        });
    }
}
