/*
 * Deferred step that shows the double-check dialog for a failed request, passing the result code
 * and a DialogListener that reads the callback back from this task.
 */
package com.tencent.gallerymanager.permission.ui;

import com.tencent.gallerymanager.permission.PermissionDialogs;

class RetryTask implements Runnable {

    final PermissionCallback callback;
    final int resultCode;

    RetryTask(PermissionCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        PermissionDialogs.showDoubleCheckDialog(callback.activity, resultCode, new DialogListener(this));
    }
}
