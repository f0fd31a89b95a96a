// Stand-in for com.qq.e.tg.nativ.NativeUnifiedADData (ad SDK): one native ad; no ad server, so no ads are served.
package com.qq.e.tg.nativ;

import com.qq.e.tg.cfg.VideoOption;
import java.util.List;

public interface NativeUnifiedADData {
    String getTitle();
    String getDesc();
    String getIconUrl();
    String getImgUrl();
    List<String> getImgList();
    String getCTAText();
    int getPictureWidth();
    int getPictureHeight();
    void negativeFeedback();
    void startVideo();
    void preloadVideo(VideoPreloadListener listener);
    void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener);
}
