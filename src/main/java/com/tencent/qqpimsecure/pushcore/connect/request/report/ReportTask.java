/*
 * Runnable for the ThreadManager that starts one report run: it marks the reporter busy, resets
 * the retry counter so one retry round is allowed, copies the list into a
 * CSExternalRecommendReport and sends it under a new key id with a 10 s transport timeout.
 */
package com.tencent.qqpimsecure.pushcore.connect.request.report;

import Protocol.URCMD.CSExternalRecommendReport;
import Protocol.URCMD.RcmdReport;

import com.tencent.qqpimsecure.pushcore.connect.request.pull.BaseFetcherMgr;

import java.util.ArrayList;

class ReportTask implements Runnable {
    final ArrayList<RcmdReport> list;
    final IReportDataCallBack back;
    final NotifyDataReporter reporter;

    ReportTask(NotifyDataReporter reporter, ArrayList<RcmdReport> reportList2, IReportDataCallBack callBack) {
        this.reporter = reporter;
        list = reportList2;
        back = callBack;
    }

    @Override
    public void run() {
        // Cleared again only in ReportCallBack.onRequestFinish.
        reporter.mIsFetching.set(true);
        reporter.mFetchActionRetryCounter.set(0);

        CSExternalRecommendReport req = new CSExternalRecommendReport();
        req.reportData = new ArrayList<RcmdReport>();
        // A null list sends a request with an empty reportData.
        if (list != null) {
            req.reportData.addAll(list);
        }

        ReportCallBack reportCallback = new ReportCallBack(this, req);
        int keyId = NotifyDataReporter.getKeyId().incrementAndGet();
        reporter.externalRecommendReport(keyId, req, reportCallback, 10000L, false, BaseFetcherMgr.FetcherNetworkType.NETWORK_DEFAULT);
    }
}
