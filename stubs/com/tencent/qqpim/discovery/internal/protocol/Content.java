// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.Content): where an ad leads.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class Content {
    public int contentType;
    public String jumpUrl;
    public String packageName;
    public String appDownloadUrl;
    public int desttype;
    public String customedUrl;
    public String channelId;
    public String innerPageAddrParam;
    public String innerPageParams;
    public ExtraData externalResourceExtraData;
    public ExternalEventTracking eventTracking;
}
