// Stand-in for the tab SDK's network answer listener (com.tencent.tab.sdk.core.export.injector.network.listener.ITabNetworkBytesListener).
package com.tencent.tab.sdk.core.export.injector.network.listener;

import com.tencent.tab.sdk.core.export.injector.network.TabNetworkError;
import com.tencent.tab.sdk.core.export.injector.network.response.TabNetworkBytesResponse;

public interface ITabNetworkBytesListener {
    void onRequestFinish(TabNetworkError error, TabNetworkBytesResponse response);
}
