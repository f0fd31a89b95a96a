// Stand-in for the tab SDK's toggle item (com.tencent.tab.sdk.core.impl.TabToggleInfo): key, state and the delivered item.
package com.tencent.tab.sdk.core.impl;

import com.tencent.tab.sdk.pbdata.ToggleInfo;
import com.tencent.tab.sdk.pbdata.ToggleStatus;

public class TabToggleInfo {
    private final ToggleInfo data;
    private final String key;
    private final ToggleStatus status;

    private TabToggleInfo(Builder builder) {
        this.data = builder.data;
        this.key = builder.key;
        this.status = builder.status;
    }

    public static final class Builder {
        private ToggleInfo data;
        private String key;
        private ToggleStatus status;

        public Builder data(ToggleInfo data) {
            this.data = data;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder status(ToggleStatus status) {
            this.status = status;
            return this;
        }

        public TabToggleInfo build() {
            return new TabToggleInfo(this);
        }
    }
}
