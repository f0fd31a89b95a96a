// Stand-in for the AMS fusion splash SDK's dynamic-splash listener (com.tencent.ams.fusion.dynamic.SplashAdListener): what the template asks of the host and tells it.
package com.tencent.ams.fusion.dynamic;

public interface SplashAdListener {
    void onError(int errorCode);

    void onJSHandlerError();

    void onAdSkipped(boolean isUserSkip, int skipArea);

    boolean handleVoiceButtonClick();

    void onVideoMuteChanged(float volume);

    void onTimerTick(int timeLeft);

    void onVideoPlayerEventChange(int eventType);

    long getTimeLife();

    boolean canShowVideoVoiceButton();

    boolean canShowCustomVoiceButton();

    boolean canShowCustomSkipButton(boolean jsTimer);

    boolean canShowCustomAdIcon();

    boolean canShowCustomWifiPreload();

    boolean isVideoPlayable(String videoUrl, String videoMd5);

    void onAdJump(int gestureType, float startX, float startY);

    long getTimerIntervalMs();

    void onDowngrade();

    int getBottomSafeAreaHeight();

    boolean canShowFreeMode();

    void onRenderFinish();
}
