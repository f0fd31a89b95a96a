// Stand-in for the ad SDK's splash ad view interface (implemented only inside the ad plugin, which this build lacks).
package com.qq.e.comm.pi;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.constants.LoadAdParams;

import java.util.HashMap;
import java.util.Map;

public interface TGSPVI {
    Map<String, Object> ext = new HashMap<>();

    void fetchAdOnly();

    void fetchAndShowIn(ViewGroup container);

    void showAd(ViewGroup container);

    void preload();

    String getAdNetWorkName();

    void setAdListener(ADListener listener);

    void setLoadAdParams(LoadAdParams params);

    void setFetchDelay(int fetchDelay);

    void needUseCustomDynamicFloatView(boolean need);

    void needUseCustomFloatViewPosition(boolean need);

    void needUseSplashButtonGuideView(boolean need);

    void setSplashButtonGuideViewHeight(int height);

    void reportNoUseSplashReason(int reason);

    void setAdLogoView(View view);

    void setSkipView(View view);

    void setPureSkipView(View view);

    void setFloatView(View view);

    void setPreloadView(View view);

    void setVideoView(ITangramPlayer player, boolean autoPlay);

    void setVolumeIcon(View icon, View iconAlt);

    void setEasterEggVolumeIcon(View icon, View iconAlt);

    void setVolumeIconMargin(int offsetXDip, int offsetYDip);

    void setVolumeIconEasterEggMargin(int offsetXDip, int offsetYDip);
}
