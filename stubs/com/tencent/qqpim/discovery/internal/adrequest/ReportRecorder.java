// Stand-in for the discovery ad SDK's report record (com.tencent.qqpim.discovery.internal.adrequest.ReportRecorder): no local report history is kept here.
package com.tencent.qqpim.discovery.internal.adrequest;

import com.tencent.qqpim.discovery.internal.model.AdReportEntry;

import java.util.ArrayList;
import java.util.List;

class ReportRecorder {
    static void recordUrls(List<String> urls, int phase) {
    }

    static void recordEntries(ArrayList<AdReportEntry> entries) {
    }
}
