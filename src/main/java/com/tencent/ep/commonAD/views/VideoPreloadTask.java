/*
 * Runnable posted by GDTVideoStyle.setData that starts preloading the ad's video. It hands itself
 * to the listener so later callbacks can reach the view and the ad data.
 */
package com.tencent.ep.commonAD.views;

import com.qq.e.tg.nativ.NativeUnifiedADData;

class VideoPreloadTask implements Runnable {

  final GDTVideoStyle videoStyle;
  final NativeUnifiedADData adData;

  VideoPreloadTask(GDTVideoStyle videoStyle, NativeUnifiedADData adData) {
    this.videoStyle = videoStyle;
    this.adData = adData;
  }

  @Override
  public void run() {
    adData.preloadVideo(new VideoPreloadTaskListener(this));
  }
}
