/*
 * Receives the transfer-station cloud records loaded for a set of items and hands them to
 * UploadCheckRunnable on the activity's UI thread. The fields hold the upload context captured at
 * construction, and the runnable reads them back: it appends the loaded records to collected, and
 * uses activity, progressCallback, uploadList and resultCallback to run its checks and the final
 * copy to the cloud.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.loader.ResultCallback;

import java.util.ArrayList;

/**
 * Continues the upload check on the UI thread once the cloud infos are loaded.
 */
final class CloudListCallback implements ResultCallback<CloudTransferStationImageInfo> {
    final BaseFragmentTintBarActivity activity;
    /**
     * Starts empty from prepareUpload; UploadCheckRunnable appends the loaded records to this same
     * list and then checks a copy of it.
     */
    final ArrayList collected;
    final GalleryActionUtils.UploadProgressCallback progressCallback;
    final com.tencent.gallerymanager.business.transferstation.callback.ResultCallback resultCallback;
    final ArrayList uploadList;

    CloudListCallback(BaseFragmentTintBarActivity baseFragmentTintBarActivity, ArrayList arrayList, GalleryActionUtils.UploadProgressCallback uploadProgressCallback, ArrayList arrayList2, com.tencent.gallerymanager.business.transferstation.callback.ResultCallback resultCallback2) {
        this.activity = baseFragmentTintBarActivity;
        this.collected = arrayList;
        this.progressCallback = uploadProgressCallback;
        this.uploadList = arrayList2;
        this.resultCallback = resultCallback2;
    }

    @Override
    public void onResult(ArrayList<CloudTransferStationImageInfo> result) {
        // The checks show dialogs and toasts, so they are posted to the activity's UI thread
        // instead of running on the thread that delivers the result.
        this.activity.runOnUiThread(new UploadCheckRunnable(this, result));
    }
}
