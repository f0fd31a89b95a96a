// Stand-in for the ad SDK's fetched splash order (plain: nothing is ever fetched, so it is never a video).
package com.qq.e.tg.splash;

import android.content.Context;

public class SplashOrder {
    public SplashOrder(Context context, String appId) {
    }

    public boolean isVideoAd() {
        return false;
    }

    public boolean isContractAd() {
        return false;
    }

    public boolean isExtendAd() {
        return false;
    }

    public boolean isHideAdIcon() {
        return false;
    }

    public boolean isInteractive() {
        return false;
    }

    public boolean needDoFloatViewAnimation() {
        return false;
    }

    public boolean needHideLogo() {
        return false;
    }
}
