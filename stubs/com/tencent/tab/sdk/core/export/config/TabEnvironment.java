// Stand-in for the tab SDK's server environment (com.tencent.tab.sdk.core.export.config.TabEnvironment): release or develop.
package com.tencent.tab.sdk.core.export.config;

public enum TabEnvironment {
    RELEASE,
    DEVELOP;

    /** An environment value is immutable, so its copy is itself. */
    public static TabEnvironment deepCopy(TabEnvironment environment) {
        return environment;
    }
}
