/*
 * Callback contract that the splash views and SplashADProxy report through. It extends
 * TGSplashAdListener with jump hooks for inner pages, mini-programs and festival URLs, plus
 * integer constants for open types and ad style ids.
 */
package com.tencent.ep.splashAD.adpublic;

import com.qq.e.tg.splash.TGSplashAdListener;

public interface SplashADListener extends TGSplashAdListener {
    public static final int ALL_TYPE = 2;
    public static final int ICON_TYPE = 0;
    public static final int NOTIFY_TYPE = 1;
    public static final int WIFI_ALL_TYPE = 999;

    void onADPrepare(int i);

    // 开屏挂件接口
    public void onInnerADJump(int viewId);
    public void onMinprogramADJump(String minprogramid);
    public void onFestvalADJump(String jumpurl);
    void onFestvalADLoaded(FestvalOBJ festivalAd);


    int getOpenType();

    /**
     * ADSplashView acts on 25, 39, 213, 240, 280, 308 and 324 and ignores clicks for other ids;
     * ADVideoSplashView treats only 324 specially.
     */
    class StyleID {
        public static final int TYPE_APP_AD = 240;
        public static final int TYPE_APP_AD_WIFI = 280;
        public static final int TYPE_OPPO_STATIC_AD = 308;
        public static final int TYPE_STATIC_AD = 25;
        public static final int TYPE_STATIC_AD_WIFI = 39;
        public static final int TYPE_TANGRAM = 0;
        public static final int TYPE_VIDEO_AD = 75;
        public static final int TYPE_VIDEO_AD_WIFI = 124;
        public static final int TYPE_XC_PIC = 213;
        public static final int TYPE_XC_VIDEO= 224;
        public static final int TYPE_FESTIVAL_AD= 324; // 节日开屏类型
    }
}
