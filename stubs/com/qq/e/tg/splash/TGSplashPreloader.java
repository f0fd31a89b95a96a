// Stand-in for the ad SDK's splash preloader (plain: there is no ad server here, so every preload ends with "no ad").
package com.qq.e.tg.splash;

import android.content.Context;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class TGSplashPreloader {
    public TGSplashPreloader(Context context, String appId, String positionId, LoadAdParams params) {
    }

    public void execute(SplashADPreloadListener listener) {
        if (listener != null) {
            listener.onError(new AdError(5004, "no ad"));
        }
    }
}
