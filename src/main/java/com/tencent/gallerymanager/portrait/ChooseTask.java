/*
 * Background step of template selection started by TemplateLoadingView.chooseTemplate. It picks a
 * template for the image, then either downloads the template's files through
 * TemplateDownloadListener or finishes directly. Each outcome is held back until at least 1500 ms
 * after startTime, so the loading animation shows for a minimum time. The outcome is then posted
 * to the UI thread, where a runnable hides the loader, removes the 5-second timeout and calls
 * back.
 */
package com.tencent.gallerymanager.portrait;

import android.app.Activity;
import android.os.Handler;

import com.tencent.gallerymanager.business.phototemplate.cache.TemplateFileCache;
import com.tencent.gallerymanager.business.phototemplate.cache.TemplatePicker;
import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.model.ImageInfo;

class ChooseTask implements Runnable {
    final ImageInfo info;
    final long startTime;
    final Activity activity;
    final Handler handler;
    final Runnable timeoutRunnable;
    final TemplateLoadingView.ChooseCallback callback;
    final TemplateLoadingView loader;

    ChooseTask(TemplateLoadingView loader, ImageInfo info, long startTime, Activity activity, Handler handler, Runnable timeoutRunnable, TemplateLoadingView.ChooseCallback callback) {
        this.loader = loader;
        this.info = info;
        this.startTime = startTime;
        this.activity = activity;
        this.handler = handler;
        this.timeoutRunnable = timeoutRunnable;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs on a pool thread, so the waitFor calls below block only this worker.
        final TemplateInfo template = TemplatePicker.getInstance().pickTemplateForImage(info);
        String stepMsg = "ChooseTemplateInfo cost = " + (System.currentTimeMillis() - startTime);
        if (template == null) {
            // Example: a pick that took 400 ms waits 1100 ms more; one that took 2000 ms gives
            // -500 and does not wait.
            long waitTime = 1500 - (System.currentTimeMillis() - startTime);
            if (waitTime > 0) {
                loader.waitFor(waitTime);
            }
            activity.runOnUiThread(new ChooseFailRunnable(this));
            return;
        }
        // Downloading hands completion to TemplateDownloadListener, which applies the same 1500 ms floor.
        boolean needDownload = !TemplateFileCache.getInstance().isGroupReady(template);
        stepMsg = "needDownload = " + needDownload;
        if (needDownload) {
            //需要下载模板资源
            TemplateFileCache.getInstance().downloadGroup(activity, template, new TemplateDownloadListener(this, template));
        } else {
            // Same 1500 ms floor as the failure path, measured from the moment the loader
            // appeared.
            long costTime = (System.currentTimeMillis() - startTime);
            long waitTime = 1500 - costTime;
            if (waitTime > 0) {
                loader.waitFor(waitTime);
            }
            stepMsg = "all cost time = " + (System.currentTimeMillis() - startTime);
            activity.runOnUiThread(new ShowTemplateRunnable(this, template));
        }
    }

}
