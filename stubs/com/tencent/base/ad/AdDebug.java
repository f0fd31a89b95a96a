// Stand-in for the ad SDK's com.tencent.base.ad.AdDebug: debug logging off.
package com.tencent.base.ad;

public final class AdDebug {
    private AdDebug() {}

    public static boolean enabled = false;
}
