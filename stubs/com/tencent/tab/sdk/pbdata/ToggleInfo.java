// Stand-in for the tab SDK's protobuf toggle item (com.tencent.tab.sdk.pbdata.ToggleInfo): a plain value holder.
package com.tencent.tab.sdk.pbdata;

public final class ToggleInfo {
    public final String key;
    public final ToggleStatus status;
    public final GrayPolicyInfo grayPolicyInfo;
    public final Integer expId;

    public ToggleInfo(String key, ToggleStatus status, GrayPolicyInfo grayPolicyInfo, Integer expId) {
        this.key = key;
        this.status = status;
        this.grayPolicyInfo = grayPolicyInfo;
        this.expId = expId;
    }
}
