/*
 * Action handed to the cloud dialog. It opens the same backup picker as BackupSelectCallback's
 * no-dialog path and reports the same event, 81596.
 */
package com.tencent.gallerymanager.jump3;

import com.tencent.gallerymanager.analytics.report.ReportFacade;

class BackupSelectPostRunnable implements Runnable {

    final BackupSelectCallback callback;

    BackupSelectPostRunnable(BackupSelectCallback outer) {
        this.callback = outer;
    }

    public void run() {
        callback.owner.showBackupSelectDialog(callback.owner.activity, callback.images);
        ReportFacade.addItem(81596);
    }
}
