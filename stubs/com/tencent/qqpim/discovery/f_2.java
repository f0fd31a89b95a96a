// Stand-in for the discovery ad SDK's init facade (shipped shrunk name f_2): keeps the host's callbacks; no ad server.
package com.tencent.qqpim.discovery;

import android.content.Context;

public class f_2 {
    private static f_2 instance;
    private final Context context;
    private final int productId;
    private j_2 vipChecker;
    private h_2 jumpHandler;

    private f_2(Context context, int productId) {
        this.context = context;
        this.productId = productId;
    }

    /** True once l() has run. */
    public static synchronized boolean i() {
        return instance != null;
    }

    /** Initialises the SDK for the host context and product id. */
    public static synchronized void l(Context context, int productId) {
        if (instance == null) {
            instance = new f_2(context, productId);
        }
    }

    public static synchronized f_2 f() {
        return instance;
    }

    public void n(j_2 vipChecker) {
        this.vipChecker = vipChecker;
    }

    public void m(h_2 jumpHandler) {
        this.jumpHandler = jumpHandler;
    }
}
