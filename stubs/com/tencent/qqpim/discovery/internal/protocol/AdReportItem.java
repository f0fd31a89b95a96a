// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.AdReportItem): one ad event report.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class AdReportItem {
    public ExternalEventTrackingUrl reportUrls;
    public int phase;
    public byte[] context;
    public long timeStamp;
    public int positionId;
}
