/*
 * Keeps report lists in cache files selected by an int cache type, through FileUtil.
 * loadDataFromDao decodes the file for type 1, 2 or 4 into its struct and returns the list; a
 * non-empty list also deletes the file, so each read consumes the cache. Other types, or an empty
 * list, return null and keep the file. saveData merges the existing type-4 cache with new reports
 * and writes the result back.
 */
package com.tencent.qqpimsecure.pushcore.connect.request.report;

import Protocol.CSWifiExtendAbtestReport;
import Protocol.CSWifiExtendNotifyBack;
import Protocol.URCMD.CSExternalRecommendReport;
import Protocol.URCMD.RcmdReport;

import com.tencent.qqpimsecure.pushcore.common.util.FileUtil;

import java.util.ArrayList;

public class ReportDataFileDao {
    private static final String TAG = "PiPushManager_ReCaDao";

    private interface ReportDataFileDaoHolder {
        ReportDataFileDao instance = new ReportDataFileDao();
    }

    private ReportDataFileDao() {
    }

    public static final ReportDataFileDao getInstance() {
        ReportDataFileDao instance = ReportDataFileDaoHolder.instance;
        return instance;
    }

    /**
     * The returned list is raw; its element type depends on the struct read for the cache type.
     */
    public ArrayList loadDataFromDao(int reqCacheType) {
        ArrayList reportList = null;
        boolean needClearCache = false;
        if (reqCacheType == 2) {
            CSWifiExtendAbtestReport reportData = new CSWifiExtendAbtestReport();
            FileUtil.readFile(reqCacheType, reportData);
            if (reportData.reportData != null && !reportData.reportData.isEmpty()) {
                reportList = reportData.reportData;
                needClearCache = true;
            }
        } else if (reqCacheType == 1) {
            CSWifiExtendNotifyBack reportData = new CSWifiExtendNotifyBack();
            FileUtil.readFile(reqCacheType, reportData);
            if (reportData.notifyBackData != null && !reportData.notifyBackData.isEmpty()) {
                reportList = reportData.notifyBackData;
                needClearCache = true;
            }
        } else if (reqCacheType == 4) {
            CSExternalRecommendReport reportData = new CSExternalRecommendReport();
            FileUtil.readFile(reqCacheType, reportData);
            if (reportData.reportData != null && !reportData.reportData.isEmpty()) {
                reportList = reportData.reportData;
                needClearCache = true;
            }
        }
        if (needClearCache) {
            FileUtil.deleteCacheFile(reqCacheType);
        }
        return reportList;
    }

    /**
     * A null or empty reportList returns false without touching the cache; other types than 4
     * perform only the load, which deletes a non-empty cache, and return false.
     */
    public boolean saveData(ArrayList<RcmdReport> reportList, int reqCacheType) {
        if (reportList == null || reportList.isEmpty()) {
            return false;
        }
        // Loading first removes the old file, and the merge below writes it again. For example, 3
        // cached reports plus 2 new ones are saved as 5, cached ones first.
        ArrayList rcmdReports = loadDataFromDao(reqCacheType);
        boolean ret = false;
        if (reqCacheType == 4) {
            CSExternalRecommendReport reportData = new CSExternalRecommendReport();
            reportData.reportData = new ArrayList<RcmdReport>();
            if (rcmdReports != null) {
                for (Object rcmdReport : rcmdReports) {
                    // Null elements and elements that are not RcmdReport are dropped from the
                    // cached list.
                    if (rcmdReport != null && rcmdReport instanceof RcmdReport) {
                        RcmdReport report = (RcmdReport) rcmdReport;
                        reportData.reportData.add(report);
                    }
                }
            }
            reportData.reportData.addAll(reportList);
            if (!reportData.reportData.isEmpty()) {
                ret = FileUtil.saveCache2File(reportData, reqCacheType);
            }
        }
        return ret;
    }
}
