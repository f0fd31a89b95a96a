// Stand-in for the GDT ad SDK's plugin object factory.
package com.qq.e.comm.pi;

import android.content.Context;

public interface POFactory {
    TGSPVI getTangramSplashAdView(Context context, String appId, String placementId);
}
