/*
 * Resends a pending search report through the manager once the delay posted by SearchRetryCallback
 * has passed.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.search;

class RetryRunnable implements Runnable {
    final SearchRetryCallback callback;

    RetryRunnable(SearchRetryCallback c) {
        callback = c;
    }

    @Override
    public void run() {
        String tip = "retry time =" + callback.report.retryCount;
        callback.manager.sendReport(callback.report);
    }
}
