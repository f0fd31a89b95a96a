// Stand-in for the tab SDK's protobuf config item (com.tencent.tab.sdk.pbdata.RconfigItem): a plain value holder.
package com.tencent.tab.sdk.pbdata;

public final class RconfigItem {
    public final String value;
    public final Integer expId;
    public final GrayPolicyInfo grayPolicyInfo;
    public final String key;

    public RconfigItem(String value, Integer expId, GrayPolicyInfo grayPolicyInfo, String key) {
        this.value = value;
        this.expId = expId;
        this.grayPolicyInfo = grayPolicyInfo;
        this.key = key;
    }
}
