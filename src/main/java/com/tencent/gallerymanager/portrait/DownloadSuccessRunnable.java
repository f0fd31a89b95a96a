/*
 * UI-thread end of a completed template download: hides the loading view, removes the task's
 * timeout and reports the downloaded template's id.
 */
package com.tencent.gallerymanager.portrait;

class DownloadSuccessRunnable implements Runnable {
    final TemplateDownloadListener listener;

    DownloadSuccessRunnable(TemplateDownloadListener listener) {
        this.listener = listener;
    }


    @Override
    public void run() {
        listener.task.loader.hideLoading(listener.task.activity);
        if (listener.task.handler != null) {
            listener.task.handler.removeCallbacks(listener.task.timeoutRunnable);
        }
        listener.task.callback.onResult(listener.template.templateId);
    }
}
