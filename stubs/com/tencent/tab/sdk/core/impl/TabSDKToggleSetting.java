// Stand-in for the tab SDK's toggle module setting (com.tencent.tab.sdk.core.impl.TabSDKToggleSetting): only its type is named by the SDK setting.
package com.tencent.tab.sdk.core.impl;

public final class TabSDKToggleSetting {
}
