// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.GDTSDKInfo): a position served by the ad SDK.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class GDTSDKInfo {
    public int sdkType;
    public String appId;
    public String gdtPosId;
    public int gdtPosAmount;
    public int requestTimeout;
    public long expireTime;
}
