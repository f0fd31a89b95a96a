// Stand-in for the tab SDK's instance key (com.tencent.tab.sdk.core.impl.TabSDKIdentifier): app id and scene id, equal when both are.
package com.tencent.tab.sdk.core.impl;

import java.util.Objects;

final class TabSDKIdentifier {
    private final String appId;
    private final String sceneId;

    private TabSDKIdentifier(Builder builder) {
        this.appId = builder.appId;
        this.sceneId = builder.sceneId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TabSDKIdentifier)) {
            return false;
        }
        TabSDKIdentifier other = (TabSDKIdentifier) o;
        return Objects.equals(appId, other.appId) && Objects.equals(sceneId, other.sceneId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, sceneId);
    }

    static final class Builder {
        private String appId;
        private String sceneId;

        Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        Builder sceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        TabSDKIdentifier build() {
            return new TabSDKIdentifier(this);
        }
    }
}
