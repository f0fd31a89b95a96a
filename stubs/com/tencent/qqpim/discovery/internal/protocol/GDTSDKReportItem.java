// Stand-in for the discovery ad SDK's ad report item (com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem).
package com.tencent.qqpim.discovery.internal.protocol;

public class GDTSDKReportItem {
    public long adPullTimestamp;
    public String gdtPositionId;
    public String positionId;
    public String appId;
    public int reportState;
    public boolean isSuccess;
    public String errMsg;
    public int sdkType;
    public int subProductId;
}
