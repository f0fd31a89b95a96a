/*
 * Posted to the UI thread by LockCheckRunnable when a gesture password is already enabled. It
 * passes the image to ImageActions.openImage using the login callback's activity and records
 * report item 80659.
 */
package com.tencent.gallerymanager.bigphotoview;

import com.tencent.gallerymanager.analytics.report.ReportFacade;

class RefreshAfterLockRunnable implements Runnable {

    final LockCheckRunnable lockCheck;

    RefreshAfterLockRunnable(LockCheckRunnable lockCheck) {
        this.lockCheck = lockCheck;
    }

    @Override
    public void run() {
        ImageActions.openImage(lockCheck.lockState.activity, lockCheck.lockState.info);
        ReportFacade.addItem(80659);
    }
}
