/*
 * UI-thread end of a failed template download: hides the loading view through the task, removes
 * its timeout and reports -1 to the callback.
 */
package com.tencent.gallerymanager.portrait;

class DownloadFailRunnable implements Runnable {
    final TemplateDownloadListener listener;

    DownloadFailRunnable(TemplateDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.task.loader.hideLoading(listener.task.activity);
        if (listener.task.handler != null) {
            listener.task.handler.removeCallbacks(listener.task.timeoutRunnable);
        }
        listener.task.callback.onResult(-1);
    }
}
