/*
 * A Runnable posted with a delay by PermissionResultCallback. It shows the double-check dialog for
 * the failed result code and attaches a RetryDialogListener, which reads the callback back through
 * this task.
 */
package com.tencent.gallerymanager.permission.ui;

import com.tencent.gallerymanager.permission.PermissionDialogs;

class RetryRequestTask implements Runnable {
    final PermissionResultCallback callback;
    final int resultCode;

    RetryRequestTask(PermissionResultCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        PermissionDialogs.showDoubleCheckDialog(callback.activity, resultCode, new RetryDialogListener(this));
    }
}
