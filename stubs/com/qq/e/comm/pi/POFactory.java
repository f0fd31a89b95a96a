// Stand-in for the ad SDK's plugin object factory.
package com.qq.e.comm.pi;

import android.content.Context;

import com.qq.e.comm.adevent.ADListener;

public interface POFactory {
    TGSPVI getTangramSplashAdView(Context context, String appId, String placementId);

    IEGRVADI gettangramrewardVideoADDelegate(Context context, String appId, String posId, ADListener listener);
}
