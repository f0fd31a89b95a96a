// Stand-in for the ad SDK's com.tencent.ad.common.config.AdTemplate: the template an ad view is inflated with.
package com.tencent.ad.common.config;

public class AdTemplate {
}
