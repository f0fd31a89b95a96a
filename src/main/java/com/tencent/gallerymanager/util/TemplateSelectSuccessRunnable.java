/*
 * Success path of TemplateDownloadStatusCallback, run on the UI thread, where owner.owner is the
 * TemplateDownloadRunnable. It opens photo selection with that runnable's sceneFrom, dismisses the
 * loading dialog, then reports the template operation with the item's templateId and context.
 */
package com.tencent.gallerymanager.util;

import com.tencent.gallerymanager.ui.main.moment.imagecut.MomentTemplatePhotoSelectActivity;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport;

class TemplateSelectSuccessRunnable implements Runnable {
    final TemplateDownloadStatusCallback owner;

    TemplateSelectSuccessRunnable(TemplateDownloadStatusCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        MomentTemplatePhotoSelectActivity.start(
                owner.owner.activity,
                owner.owner.item,
                owner.owner.sceneFrom);
        owner.owner.activity.dismissLoadingDialog();
        TemplateConfigItem cfg = owner.owner.item;
        StoryReport.reportTemplateOperation(33, 0, cfg.templateId, cfg.context);
    }
}
