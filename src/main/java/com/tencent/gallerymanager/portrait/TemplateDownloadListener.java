/*
 * Receives download progress for one template group. A report where complete equals totalSize
 * counts as success; any other counts as failure, so each call ends the selection.
 */
package com.tencent.gallerymanager.portrait;

import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;

class TemplateDownloadListener implements TemplateFileCache.ProgressListener {
    final TemplateInfo template;
    final ChooseTask task;

    TemplateDownloadListener(ChooseTask task, TemplateInfo template) {
        this.task = task;
        this.template = template;
    }

    @Override
    public void onProgress(int totalSize, int complete, int resultVal) {
        // Example: totalSize 3 with complete 3 posts DownloadSuccessRunnable; complete 2 posts
        // DownloadFailRunnable.
        if (totalSize == complete) {
            long costTime = (System.currentTimeMillis() - task.startTime);
            // Both branches wait until 1500 ms after the task's start before posting to the UI
            // thread.
            long waitTime = 1500 - costTime;
            if (waitTime > 0) {
                task.loader.waitFor(waitTime);
            }
            task.activity.runOnUiThread(new DownloadSuccessRunnable(this));
        } else {
            long costTime = (System.currentTimeMillis() - task.startTime);
            long waitTime = 1500 - costTime;
            if (waitTime > 0) {//静默时间内 延迟响应
                task.loader.waitFor(waitTime);
            }
            task.activity.runOnUiThread(new DownloadFailRunnable(this));
        }
    }
}
