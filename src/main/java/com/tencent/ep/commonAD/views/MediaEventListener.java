/*
 * Reacts to playback of the bound video. On start it hides the cover image so the MediaView shows
 * through. On completion it asks the ad data to start the video again, and it ignores all other
 * events.
 */
package com.tencent.ep.commonAD.views;

import android.view.View;

import com.qq.e.comm.util.AdError;
import com.qq.e.tg.nativ.NativeADMediaListener;

class MediaEventListener implements NativeADMediaListener {

  final VideoPreloadTaskListener listener;

  MediaEventListener(VideoPreloadTaskListener listener) {
    this.listener = listener;
  }

  @Override
  public void onVideoLoading() {

  }

  @Override
  public void onVideoReady() {

  }

  @Override
  public void onVideoStart() {
    // Reaches the cover image through the preload listener, then its task, then the style view.
    listener.task.videoStyle.bigImage.setVisibility(View.GONE);
  }

  @Override
  public void onVideoPause() {

  }

  @Override
  public void onVideoResume() {

  }

  @Override
  public void onVideoCompleted() {
    listener.task.adData.startVideo();
  }

  @Override
  public void onVideoError(AdError adError) {

  }

  @Override
  public void onVideoStop() {

  }

  @Override
  public void onVideoClicked() {

  }

  @Override
  public void onVideoInit() {

  }

  @Override
  public void onVideoLoaded(int i) {

  }
}
