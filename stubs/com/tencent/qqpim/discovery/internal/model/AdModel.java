// Stand-in for the discovery ad SDK's ad model (com.tencent.qqpim.discovery.internal.model.AdModel): one ad and its limits.
package com.tencent.qqpim.discovery.internal.model;

public class AdModel {
    public AdDetail detail;
    public int source;
    public int displayMaxTimes;
    public int clickMaxTimes;
}
