// Stand-in for the tab SDK's module choice (com.tencent.tab.sdk.core.export.config.TabModuleType): which of its modules run.
package com.tencent.tab.sdk.core.export.config;

public enum TabModuleType {
    All
}
