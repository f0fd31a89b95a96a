// Stand-in for the ad SDK's com.tencent.base.ad.view.SubCommonAD: an ad view that can refresh its ad.
package com.tencent.base.ad.view;

public interface SubCommonAD {
    void refreshAd();
}
