// Stand-in for the tab SDK's module setting base (com.tencent.tab.sdk.core.impl.TabSDKExtraSetting): a setting built by a self-typed builder.
package com.tencent.tab.sdk.core.impl;

public abstract class TabSDKExtraSetting {
    protected TabSDKExtraSetting(Builder<?, ?> builder) {
    }

    public abstract static class Builder<B extends Builder<B, T>, T extends TabSDKExtraSetting> {
        public abstract T build();

        protected abstract B getSelf();
    }
}
