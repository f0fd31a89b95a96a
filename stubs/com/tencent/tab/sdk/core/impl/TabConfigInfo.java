// Stand-in for the tab SDK's config item (com.tencent.tab.sdk.core.impl.TabConfigInfo): key, value and the delivered item with its experiment.
package com.tencent.tab.sdk.core.impl;

import com.tencent.tab.sdk.pbdata.RconfigItem;

public class TabConfigInfo {
    private final RconfigItem data;
    private final String key;
    private final String value;
    private final String defaultValue;

    private TabConfigInfo(Builder builder) {
        this.data = builder.data;
        this.key = builder.key;
        this.value = builder.value;
        this.defaultValue = builder.defaultValue;
    }

    public String getKey() {
        return key;
    }

    /** The experiment condition the value was delivered under, or null. */
    public String getConditionId() {
        return data == null || data.expId == null ? null : String.valueOf(data.expId);
    }

    public String getExperimentId() {
        return data == null || data.grayPolicyInfo == null ? null : String.valueOf(data.grayPolicyInfo.sGrayPolicyId);
    }

    public String getExperimentName() {
        return data == null || data.grayPolicyInfo == null ? null : data.grayPolicyInfo.expName;
    }

    public static final class Builder {
        private RconfigItem data;
        private String key;
        private String value;
        private String defaultValue;

        public Builder data(RconfigItem data) {
            this.data = data;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder defaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public TabConfigInfo build() {
            return new TabConfigInfo(this);
        }
    }
}
