// Stand-in for the tab SDK's instance of one app and scene (com.tencent.tab.sdk.core.impl.TabSDK): keeps its setting and dependencies; the config and toggle modules it would run are not in this build.
package com.tencent.tab.sdk.core.impl;

public final class TabSDK {
    private final TabSDKSetting setting;
    private final TabDependInjector dependInjector;

    TabSDK(TabSDKSetting setting, TabDependInjector dependInjector) {
        this.setting = setting;
        this.dependInjector = dependInjector;
    }
}
