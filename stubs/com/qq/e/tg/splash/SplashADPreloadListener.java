// Stand-in for the ad SDK's preload callbacks.
package com.qq.e.tg.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADPreloadListener {
    void onLoadSuccess();

    void onError(AdError error);
}
