/*
 * Waits for the PAG library, then starts the template download. Each attempt sleeps 100 ms before
 * calling ensureLoaded, so the thread running this is blocked for up to about one second. On
 * success, it hands the item to MomentResourceManager with a TemplateDownloadStatusCallback that
 * reads this object's activity, item and sceneFrom.
 */
package com.tencent.gallerymanager.util;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.moment.layer2.PagLibrary;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;

final class TemplateDownloadRunnable implements Runnable {
    final BaseFragmentActivity activity;
    final TemplateConfigItem item;
    final int sceneFrom;

    TemplateDownloadRunnable(
            TemplateConfigItem item,
            BaseFragmentActivity activity,
            int sceneFrom) {
        this.item = item;
        this.activity = activity;
        this.sceneFrom = sceneFrom;
    }

    @Override
    public void run() {
        int i = 10;

        // Poll up to ten times for the library; start the download once it is loaded.
        do {
            if (i <= 0) {
                break;
            }

            // An interrupt is printed and the loop retries without decrementing i, so interrupts
            // do not use up attempts.
            try {
                Thread.sleep(100L);
                // If the library loads on the third check, i has dropped to 8 and the download
                // starts after about 300 ms.
                if (!PagLibrary.ensureLoaded()) {
                    i--;
                    continue;
                } else {
                    MomentResourceManager.getInstance().downloadTemplateAsync(item, new TemplateDownloadStatusCallback(this));
                    break;
                }
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        } while (true);

        // Runs whether or not the loop started a download. If checkLoaded fails, the loading
        // dialog is dismissed and the network error tip is shown on the UI thread.
        if (!PagLibrary.checkLoaded(6, true)) {
            activity.runOnUiThread(() -> {
                activity.dismissLoadingDialog();
                ToastUtils.showBottomTip(
                        GalleryActionUtils.getStringRes(R.string.moment_download_error_check_net),
                        ToastUtils.TipType.TYPE_ORANGE);
            });
        }
    }
}
