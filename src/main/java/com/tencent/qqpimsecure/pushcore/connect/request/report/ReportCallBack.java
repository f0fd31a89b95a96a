/*
 * Callback for one report request: it ends the run, or issues the next attempt with a fresh key id
 * and a 20 s transport timeout.
 */
package com.tencent.qqpimsecure.pushcore.connect.request.report;

import Protocol.URCMD.CSExternalRecommendReport;

import com.tencent.qqpimsecure.pushcore.connect.request.pull.BaseFetcherMgr;

class ReportCallBack implements BaseFetcherMgr.IFetchNotifyDataCallBack {
    final ReportTask task;
    final CSExternalRecommendReport request;

    ReportCallBack(ReportTask reportTask, CSExternalRecommendReport reqNotify) {
        task = reportTask;
        request = reqNotify;
    }

    /**
     * Hands the original list to the caller whatever the ret code, then clears mIsFetching, which
     * ReportTask set.
     */
    @Override
    public <T> void onRequestFinish(int ret, T t) {
        IReportDataCallBack callBack = task.back;
        if (callBack != null) {
            callBack.onFinish(ret, task.list);
        }

        task.reporter.mIsFetching.set(false);
    }

    /**
     * Raising the counter before resending means a second timeout finds canRetry2FetchData false
     * and does nothing.
     */
    @Override
    public void onTimeOut() {
        if (task.reporter.canRetry2FetchData()) {
            task.reporter.mFetchActionRetryCounter.incrementAndGet();
            task.reporter.externalRecommendReport(NotifyDataReporter.getKeyId().incrementAndGet(), request, this, 20000L, true, BaseFetcherMgr.FetcherNetworkType.NETWORK_DEFAULT);
        }
    }

    /**
     * No canRetry2FetchData check here, since the base class schedules a retry only after that
     * check passed; hasSimCard true sends over NETWORK_MOBILE, which is transport flag 8192.
     */
    @Override
    public void onRetry(boolean hasSimCard, BaseFetcherMgr.IFetchNotifyDataCallBack callBack) {
        task.reporter.mFetchActionRetryCounter.incrementAndGet();
        int notifyNetworkType = BaseFetcherMgr.FetcherNetworkType.NETWORK_DEFAULT;
        if (hasSimCard) {
            notifyNetworkType = BaseFetcherMgr.FetcherNetworkType.NETWORK_MOBILE;
        }
        task.reporter.externalRecommendReport(NotifyDataReporter.getKeyId().incrementAndGet(), request, this, 20000L, true, notifyNetworkType);
    }
}
