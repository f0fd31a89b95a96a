// Stand-in for the tab SDK's context holder (com.tencent.tab.sdk.core.impl.TabContext): the host's application, as the app keeps it.
package com.tencent.tab.sdk.core.impl;

import android.app.Application;

import common.foundation.platform.app.base.context.AppContextHolder;

final class TabContext {
    private TabContext() {
    }

    static Application getApplication() {
        return AppContextHolder.application;
    }
}
