// Stand-in for the discovery ad SDK's entry point (com.tencent.qqpim.discovery.DiscoverySdk): the host app's context.
package com.tencent.qqpim.discovery;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

public class DiscoverySdk {
    private static final DiscoverySdk INSTANCE = new DiscoverySdk();

    public static DiscoverySdk getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContextHolder.context;
    }

    /** No sub-product is configured for this host. */
    public int getSubProductId() {
        return 0;
    }
}
