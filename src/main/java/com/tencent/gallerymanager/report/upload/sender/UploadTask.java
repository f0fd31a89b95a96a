package com.tencent.gallerymanager.report.upload.sender;

import DDS.CSReportEventBatch;
import DDS.ReportEventReqEntry;
import DDS.SCReportEventBatch;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.report.log.SoftUseInfo;
import com.tencent.gallerymanager.report.log.SoftUseLogStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the usage logs of a SoftUseLogStore to the server as one event batch (command 6004, the
 * one analytics.eventreport.EventReporter uses): per log the feature id as the event type, its
 * count, and its parameter text. Runs on its own thread; the store is not changed here (the
 * caller clears it on RESULT_OK).
 */
public class UploadTask {

    public static final int RESULT_OK = 8193;
    public static final int RESULT_FAILED = 8194;

    public static void submit(final SoftUseLogStore store, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = send(store.getAllLog()) ? RESULT_OK : RESULT_FAILED;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, "SoftUseLogUpload").start();
    }

    /** An empty store has nothing to send and counts as sent. */
    private static boolean send(List<SoftUseInfo> logs) {
        if (logs == null || logs.isEmpty()) {
            return true;
        }
        CSReportEventBatch data = new CSReportEventBatch();
        data.vecReportEventReqEntry = new ArrayList<>();
        for (SoftUseInfo log : logs) {
            ReportEventReqEntry req = new ReportEventReqEntry();
            req.eventType = log.getFeatureId();
            req.eventCnt = log.getTime();
            req.itemEventReportContext = log.getParamValues();
            data.vecReportEventReqEntry.add(req);
        }
        return SharkSender.sendData(6004, data, new SCReportEventBatch()) != null;
    }
}
