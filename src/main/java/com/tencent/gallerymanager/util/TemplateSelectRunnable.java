/*
 * Success path of TemplateDownloadResultCallback, run on the UI thread: opens photo selection for
 * the downloaded template with scene value 8, then dismisses the loading dialog.
 */
package com.tencent.gallerymanager.util;

import com.tencent.gallerymanager.ui.main.moment.imagecut.MomentTemplatePhotoSelectActivity;

class TemplateSelectRunnable implements Runnable {
    final TemplateDownloadResultCallback owner;

    TemplateSelectRunnable(TemplateDownloadResultCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        MomentTemplatePhotoSelectActivity.start(owner.activity, owner.item, 8);
        owner.activity.dismissLoadingDialog();
    }
}
