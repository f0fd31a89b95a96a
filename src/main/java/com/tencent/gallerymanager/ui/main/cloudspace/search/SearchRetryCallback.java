/*
 * Handles the answer to a search report. When either the transport code or the data code is
 * nonzero, it posts a RetryRunnable for the same PendingReport on the manager's handler; after the
 * limit is reached the report is not sent again.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.search;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;

class SearchRetryCallback implements ResponseCallback {
    final CloudSearchManager manager;
    final CloudSearchManager.PendingReport report;

    SearchRetryCallback(CloudSearchManager m, CloudSearchManager.PendingReport pr) {
        manager = m;
        report = pr;
    }

    @Override
    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct jceStruct) {
        String tip = "seqNo=" + seqNo + " cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode=" + dataRetCode;
        if (retCode != 0 || dataRetCode != 0) {
            // 上报失败最多重试3次，每次延迟5秒
            if (manager.handler != null && report.retryCount < 3) {
                // The count lives on the shared PendingReport, so the limit counts every resend of
                // that report, not calls of this callback.
                report.retryCount++;
                manager.handler.postDelayed(new RetryRunnable(this), 5000L);
            }
        }
    }
}
