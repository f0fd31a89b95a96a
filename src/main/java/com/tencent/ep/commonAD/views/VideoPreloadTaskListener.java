/*
 * Once the video is cached, binds it into the style's MediaView with muted autoplay, a cover
 * image, no detail page and user controls. A failed cache binds nothing, so the cover image stays
 * shown.
 */
package com.tencent.ep.commonAD.views;

import com.qq.e.tg.cfg.VideoOption;
import com.qq.e.tg.nativ.VideoPreloadListener;

class VideoPreloadTaskListener implements VideoPreloadListener {


  final VideoPreloadTask task;

  VideoPreloadTaskListener(VideoPreloadTask task) {
    this.task = task;
  }

  @Override
  public void onVideoCached() {
    VideoOption.Builder builder = new VideoOption.Builder();
    builder.setAutoPlayMuted(true);
    builder.setNeedCoverImage(true);
    builder.setEnableDetailPage(false);
    builder.setEnableUserControl(true);

    task.adData.bindMediaView(task.videoStyle.mediaView, builder.build(),
        new MediaEventListener(this));
  }

  @Override
  public void onVideoCacheFailed(int i, String s) {

  }

}
