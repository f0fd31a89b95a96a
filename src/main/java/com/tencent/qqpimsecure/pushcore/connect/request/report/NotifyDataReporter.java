/*
 * Singleton reporter that sends recommendation reports over the BaseFetcherMgr request path with
 * cmdid 3721. startReportRecommendData queues a ReportTask on the ThreadManager; the task builds
 * the request and calls externalRecommendReport, and ReportCallBack handles finish, timeout and
 * retry. checkRetCodeAndResp turns the transport result into the base class's ret code, and the
 * stat hooks are left empty.
 */
package com.tencent.qqpimsecure.pushcore.connect.request.report;

import Protocol.URCMD.CSExternalRecommendReport;
import Protocol.URCMD.RcmdReport;
import Protocol.URCMD.SCExternalRecommendReport;

import app.service.ServiceManager;
import app.service.contract.ThreadManager;

import com.qq.taf.jce.JceStruct;
import com.tencent.qqpimsecure.pushcore.connect.request.pull.BaseFetcherMgr;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NotifyDataReporter extends BaseFetcherMgr {
    private interface NotifyDataReporterHolder {
        NotifyDataReporter instance = new NotifyDataReporter();
    }

    private NotifyDataReporter() {
        // TAG is static in the base class, so this changes it for every manager.
        TAG = "PiPushManager_report";
    }

    public static final NotifyDataReporter getInstance() {
        NotifyDataReporter instance = NotifyDataReporterHolder.instance;
        return instance;
    }

    // gives the report task classes of this package access to the shared request key counter
    static AtomicInteger getKeyId() {
        return mKeyId;
    }

    public void startReportRecommendData(ArrayList<RcmdReport> reportList, IReportDataCallBack callBack) {
        ServiceManager.getService(ThreadManager.class).addTask(new ReportTask(this, reportList, callBack), "startReportRecommendData");
    }

    /**
     * timeOut goes to the transport, while the base class's own timer always runs for
     * LONG_TIME_OUT.
     */
    final void externalRecommendReport(int requestId, CSExternalRecommendReport request, IFetchNotifyDataCallBack callBack, long timeOut, boolean isRetry2Fetch,
                                       int networkType) {
        SCExternalRecommendReport response = new SCExternalRecommendReport();
        requestDataByShark(requestId, 3721, request, response, callBack, timeOut, isRetry2Fetch, networkType);
    }

    /**
     * Example: retCode 0 with an SCExternalRecommendReport whose ret is 0 sets ret to 0 and
     * returns the body; a body ret of 3 sets ret to 8 and returns null, which the base class may
     * retry once; a non-zero retCode or another body type leaves ret at -1, so the base class maps
     * the failure itself.
     */
    @Override
    protected SCExternalRecommendReport checkRetCodeAndResp(int retCode, JceStruct body, AtomicInteger ret) {
        SCExternalRecommendReport rlt = null;
        if (retCode == 0 && body != null && body instanceof SCExternalRecommendReport) {
            rlt = (SCExternalRecommendReport) body;
            if (rlt.ret == 0) {
                ret.set(0);
            } else {
                ret.set(8);
                rlt = null;
            }
        }
        return rlt;
    }

    @Override
    protected void statSuccess(int networkClass, long startTimeInNanos, boolean isRetryNext) {
    }

    @Override
    protected void statStart(int networkClass, long startTimeInNanos) {
    }

    @Override
    protected void statFailed(int networkClass, int retcode, long startTimeInNanos) {
    }

    @Override
    protected void statNoNetSuccess(int networkClass, long startTimeInNanos) {
    }
}
