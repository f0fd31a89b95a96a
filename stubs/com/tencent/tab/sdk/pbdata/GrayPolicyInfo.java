// Stand-in for the tab SDK's protobuf experiment policy (com.tencent.tab.sdk.pbdata.GrayPolicyInfo): a plain value holder.
package com.tencent.tab.sdk.pbdata;

import java.util.Map;

public final class GrayPolicyInfo {
    public final int sGrayPolicyId;
    public final int bucket;
    public final float percentage;
    public final Map<String, String> params;
    public final String assignment;
    public final String expName;
    public final int moduleBuckets;

    public GrayPolicyInfo(int sGrayPolicyId, int bucket, float percentage, Map<String, String> params,
                          String assignment, String expName, int moduleBuckets) {
        this.sGrayPolicyId = sGrayPolicyId;
        this.bucket = bucket;
        this.percentage = percentage;
        this.params = params;
        this.assignment = assignment;
        this.expName = expName;
        this.moduleBuckets = moduleBuckets;
    }
}
