// Stand-in for the ad SDK's splash ad callbacks.
package com.qq.e.tg.splash;

import com.qq.e.comm.util.AdError;

public interface TGSplashAdListener {
    void onADClicked();

    void onADDismissed();

    void onADExposure();

    void onADFetch();

    void onADPresent();

    void onADSkip();

    void onADTick(long millisUntilFinished);

    void onNoAD(AdError error);
}
