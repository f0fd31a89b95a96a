// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.Advertise): one ad.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class Advertise {
    public int advId;
    public int expireTime;
    public byte[] context;
    public Display displayInfo;
    public Content content;
    public DisplayCtrl displayCtrl;
}
