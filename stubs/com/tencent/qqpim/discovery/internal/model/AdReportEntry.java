// Stand-in for the discovery ad SDK's queued report (com.tencent.qqpim.discovery.internal.model.AdReportEntry): its kind and item; click data is not filled into URLs here.
package com.tencent.qqpim.discovery.internal.model;

import com.tencent.qqpim.discovery.internal.protocol.AdReportItem;

public class AdReportEntry {
    public int type;
    public AdReportItem reportItem;

    public static String fillUrl(String url, ClickDataModel clickInfo) {
        return url;
    }
}
