/*
 * Error path of TemplateDownloadStatusCallback, run on the UI thread. owner.owner is the
 * TemplateDownloadRunnable, whose activity's loading dialog is dismissed before the network error
 * tip is shown.
 */
package com.tencent.gallerymanager.util;

import com.tencent.gallerymanager.R;

class TemplateDownloadErrorRunnable implements Runnable {
    final TemplateDownloadStatusCallback owner;

    TemplateDownloadErrorRunnable(TemplateDownloadStatusCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.owner.activity.dismissLoadingDialog();
        ToastUtils.showBottomTip(
                GalleryActionUtils.getStringRes(R.string.moment_download_error_check_net),
                ToastUtils.TipType.TYPE_ORANGE);
    }
}
