/*
 * Applies the outcome of one template download on the UI thread: it closes the loading dialog,
 * then opens single-photo selection for the template when every file arrived, or else shows an
 * orange toast, picking the storage-full message when StorageUtil.hasEnoughSpace(0L) reports no
 * room and the retry message otherwise.
 */
package com.tencent.gallerymanager.business.phototemplate;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.util.ToastUtil;

class DownloadResultTask implements Runnable {

    final TemplateDownloadCallback callback;
    final int successSize, total;

    DownloadResultTask(TemplateDownloadCallback callback, int successSize, int total) {
        this.callback = callback;
        this.successSize = successSize;
        this.total = total;
    }

    @Override
    public void run() {
        callback.activity.dismissLoadingDialog();
        if (successSize == total) {
            callback.activity.selectPhotoForTemplate(callback.template, false);
        } else {
            if (!StorageUtil.hasEnoughSpace(0L)) {
                ToastUtil.show(R.string.no_space_download_failed, ToastUtil.TipType.TYPE_ORANGE);
            } else {
                ToastUtil.show(R.string.template_download_fail_please_retry, ToastUtil.TipType.TYPE_ORANGE);
            }
        }
    }
}
