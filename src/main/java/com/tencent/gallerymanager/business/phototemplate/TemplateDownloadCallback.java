/*
 * Receives download progress for one template. While the list activity is alive, it posts a
 * DownloadResultTask carrying the success and total counts to the UI thread, and each progress
 * call posts its own task.
 */
package com.tencent.gallerymanager.business.phototemplate;

import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;

class TemplateDownloadCallback implements TemplateFileCache.ProgressListener {

    final PhotoTemplateListActivity activity;
    final TemplateInfo template;

    TemplateDownloadCallback(PhotoTemplateListActivity activity, TemplateInfo template) {
        this.activity = activity;
        this.template = template;
    }

    @Override
    public void onProgress(int total, int successSize, int failSize) {
        String progressMsg = "total = " + total + ",sucSize = " + successSize + ",failSize = " + failSize;
        if (activity.isActivityAlive()) {
            activity.runOnUiThread(new DownloadResultTask(this, successSize, total));
        }
    }
}
