// Stand-in for the discovery ad SDK's config (com.tencent.belnonor.discovery.DiscoveryConfig): no targeted ads.
package com.tencent.belnonor.discovery;

public final class DiscoveryConfig {
    private DiscoveryConfig() {}

    public static boolean isTargetedAd() {
        return false;
    }
}
