// Stand-in for the discovery ad SDK's config (com.tencent.qqpim.discovery.DiscoveryConfig): no targeted ads.
package com.tencent.qqpim.discovery;

public final class DiscoveryConfig {
    private DiscoveryConfig() {}

    public static boolean isTargetedAd() {
        return false;
    }
}
