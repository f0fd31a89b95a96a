// Stand-in for the tab SDK's network injector (com.tencent.tab.sdk.core.export.injector.network.ITabNetwork): sends a bytes request, the answer goes to the listener.
package com.tencent.tab.sdk.core.export.injector.network;

import com.tencent.tab.sdk.core.export.injector.network.listener.ITabNetworkBytesListener;
import com.tencent.tab.sdk.core.export.injector.network.request.TabNetworkBytesRequest;

public interface ITabNetwork {
    long sendBytesRequestWithBytesResponse(TabNetworkBytesRequest request, ITabNetworkBytesListener listener);
}
