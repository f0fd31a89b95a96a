/*
 * Runs on the UI thread once a template download reports its counts. It hides the loading
 * indicator, then opens photo selection for the template if every file arrived. Otherwise it shows
 * a storage-space tip or a retry tip.
 */
package com.tencent.gallerymanager.business.phototemplate.fragment;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.util.ToastUtils;

class DownloadResultRunnable implements Runnable {
    final int total;
    final int successSize;
    final TemplateDownloadCallback callback;

    DownloadResultRunnable(TemplateDownloadCallback callback, int successSize, int total) {
        this.callback = callback;
        this.successSize = successSize;
        this.total = total;
    }

    @Override
    public void run() {
        callback.fragment.dismissLoading();
        // Full success needs equal counts. For example, 5 of 5 opens selection with initErr false,
        // while 4 of 5 falls through to the failure tips.
        if (successSize == total) {
            callback.fragment.selectPhotoAndEdit(callback.template, false);
        } else if (!StorageUtil.hasEnoughSpace(0L)) {
            ToastUtils.showBottomTipByRes(R.string.no_space_download_failed, ToastUtils.TipType.TYPE_ORANGE);
        } else {
            ToastUtils.showBottomTipByRes(R.string.template_download_fail_please_retry, ToastUtils.TipType.TYPE_ORANGE);
        }
    }
}
