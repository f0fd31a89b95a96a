package com.tencent.gallerymanager.ui.main.splash.tangram;

/**
 * 开屏广告事件回调，由 SplashAdListener 转发广告 SDK 的事件。
 */
public interface TangramSplashCallback {
    void onClicked();

    void onDismissed();

    void onPresent();

    void onSkip();

    void onNoAd();
}
