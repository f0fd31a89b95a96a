/*
 * Runs on the UI thread when no template matches the image: hides the loading view, removes the
 * pending timeout and reports -1 to the callback.
 */
package com.tencent.gallerymanager.portrait;

class ChooseFailRunnable implements Runnable {
    final ChooseTask task;

    ChooseFailRunnable(ChooseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.loader.hideLoading(task.activity);
        if (task.handler != null) {
            task.handler.removeCallbacks(task.timeoutRunnable);
        }
        task.callback.onResult(-1);
    }
}
