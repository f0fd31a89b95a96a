/*
 * Sends cloud photo searches and keeps a usage report for each search, which is sent when the next
 * search starts or when flushReport is called. search first flushes the previous report, then
 * creates a new report and operation list that recordOperation appends to until the next flush.
 * The search response writes its result code and hit count into that report and hands the matched
 * photo sha values to the listener. Reports go out through sendReport with a SearchRetryCallback,
 * which resends them on the shared handler after a failure.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.search;

import BELVELIA.MobileInfo;

import PhotoSearch.AppSearchPhotoReq;
import PhotoSearch.AppSearchPhotoResp;
import PhotoSearch.CloudPhotoInfo;
import PhotoSearch.SearchReportReq;
import PhotoSearch.SearchReportResp;

import android.os.Handler;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchManager {

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile CloudSearchManager instance;
    /**
     * The report of the current search; it is null before the first search and after each flush.
     */
    private SearchReportReq reportReq;
    private List<Integer> opList;
    /**
     * Built with no arguments, so it is bound to the looper of the thread that creates the
     * singleton; report retries are posted onto it.
     */
    Handler handler = new Handler();

    private CloudSearchManager() {

    }

    public static CloudSearchManager getInstance() {
        if (instance == null) {
            synchronized (CloudSearchManager.class) {
                if (instance == null) {
                    instance = new CloudSearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ties a report request to its retry count, so each retry resends the same request and the
     * count builds up across tries.
     */
    class PendingReport {
        SearchReportReq request;
        int retryCount;
    }

    /**
     * Each send, first try or retry, gets a new SearchRetryCallback that wraps the same
     * PendingReport.
     */
    final void sendReport(PendingReport pr) {
        SearchReportResp resp = new SearchReportResp();
        SharkNetworkManager.getInstance().sendRequest(7650, 0, pr.request, resp, new SearchRetryCallback(this, pr));
    }

    /**
     * Operations are kept only between a search and the next flush; while opList is null they are
     * dropped.
     */
    public void recordOperation(int operaion) {
        String tip = "searchOptype=" + operaion;
        final List<Integer> opListCopy = opList;
        if (opListCopy != null) {
            opListCopy.add(operaion);
        }
    }

    public void search(String keyword, SearchResultListener listenr) {
        // Flushing first sends the previous search's report, with its operations, before the
        // fields below replace it.
        flushReport();
        MobileInfo mobileInfo = DeviceInfoUtil.getMobileInfo();
        AppSearchPhotoReq req = new AppSearchPhotoReq();
        req.mobileInfo = mobileInfo;
        req.query = keyword;
        req.relationList = new ArrayList<>();
        AppSearchPhotoResp resp = new AppSearchPhotoResp();
        reportReq = new SearchReportReq();
        opList = new ArrayList<>();
        reportReq.account = mobileInfo.account;
        reportReq.guid = mobileInfo.guid;
        reportReq.searchWord = keyword;
        final SearchReportReq searchReport = reportReq;
        SharkNetworkManager.getInstance().sendRequest(7623, 0, req, resp, new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct jceStruct) {
                String tip = "seqNo=" + seqNo + " cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode=" + dataRetCode;
                List<String> result = new ArrayList<>();
                // result stays empty unless both transport codes are 0; once a response is parsed,
                // retCode is replaced by the server's retcode, so the listener gets either the
                // transport code or the server code.
                if (retCode == 0 && dataRetCode == 0) {
                    if (jceStruct != null && jceStruct instanceof AppSearchPhotoResp) {
                        AppSearchPhotoResp resp = (AppSearchPhotoResp) jceStruct;
                        retCode = resp.retcode;
                        if (retCode == 0) {
                            List<CloudPhotoInfo> photos = resp.cloudPhotoList;
                            List<String> tips = resp.tips;
                            if (photos != null && !photos.isEmpty()) {
                                for (CloudPhotoInfo photoInfo : photos) {
                                    tip = "sha=" + photoInfo.sha;
                                    result.add(photoInfo.sha);
                                }
                            }
                            if (tips != null && !tips.isEmpty()) {
                                for (String s : tips) {
                                    tip = "tips key=" + s;
                                }
                            }
                        }
                    }
                }
                // reportReq no longer refers to this search's report if flushReport ran before the
                // response arrived.
                if (reportReq == searchReport) {
                    reportReq.retcode = retCode;
                    reportReq.resPhotoListNum = result.size();
                }
                // The listener is called for every response, including failures, in which case the
                // list is empty.
                if (listenr != null) {
                    listenr.onResult(retCode, result);
                }
            }
        });
    }

    /**
     * Copies the report and a snapshot of the operation list into a new request, so later changes
     * cannot alter what is sent, then clears both fields so recordOperation and the search
     * callback stop writing to them; if no search has run since the last flush, nothing happens.
     */
    public void flushReport() {
        if (reportReq != null) {
            SearchReportReq tmp = new SearchReportReq();
            tmp.account = reportReq.account;
            tmp.guid = reportReq.guid;
            tmp.resPhotoListNum = reportReq.resPhotoListNum;
            tmp.searchWord = reportReq.searchWord;
            tmp.retcode = reportReq.retcode;
            ArrayList<Integer> opList = new ArrayList<>();
            if (CloudSearchManager.this.opList != null && !CloudSearchManager.this.opList.isEmpty()) {
                opList.addAll(CloudSearchManager.this.opList);
            }
            String tip = "opList size=" + opList.size() + " keyword=" + tmp.searchWord;
            tmp.opList = opList;
            PendingReport report = new PendingReport();
            report.request = tmp;
            sendReport(report);
            reportReq = null;
            this.opList = null;
        }
    }
}
