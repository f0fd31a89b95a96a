// Stand-in for the discovery ad SDK's wire struct (com.tencent.qqpim.discovery.internal.protocol.SecureAdvertise): one ad with its limits.
package com.tencent.qqpim.discovery.internal.protocol;

import java.util.ArrayList;

public class SecureAdvertise {
    public Advertise advertise;
    public int displayMaxTimes;
    public int clickMaxTimes;
    public int percentSpent;
    public int displayStartTime;
    public ArrayList<NotifyBar> vecNotifyBars;
}
