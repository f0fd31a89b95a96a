/*
 * Builds a video ad layout in code: a vertical container holds a RelativeLayout with the
 * VideoArea, and item views stack below it. A close view can be overlaid on the video's top-right
 * corner, and setMixADEventListener then forwards its clicks. addCloseView must run first, because
 * the listener is set on the stored closeView.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.ad.common.SensorType;
import com.tencent.ad.common.helper.Refreshable;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.ep.commonAD.views.videostyleviews.VideoArea;

public class VideoStyle extends FrameLayout implements Refreshable {

  LinearLayout container;

  RelativeLayout contentLayout;

  VideoArea videoArea;

  CommonADAndCloseView closeView;

  /**
   * Kept from construction for the dp conversions in addCloseView.
   */
  private Context context;

  public VideoStyle(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    this.context = context;

    container = new LinearLayout(context);
    this.addView(container, new FrameLayout.LayoutParams
        (LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    container.setOrientation(LinearLayout.VERTICAL);

    contentLayout = new RelativeLayout(context);

    videoArea = new VideoArea(context);

    // The close view added later shares this RelativeLayout, so it overlays the video rather than
    // stacking below it.
    contentLayout.addView(videoArea, new RelativeLayout.LayoutParams
        (RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    container.addView(contentLayout, new LinearLayout.LayoutParams
        (LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public void addCloseView(CommonADAndCloseView closeView) {
    this.closeView = closeView;
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    // Converted from dp, so the close view sits 5dp in from the top and right edges at any
    // density.
    final int padding = 5;

    layoutParams.topMargin = DensityUtil.dp2px(context, padding);
    layoutParams.rightMargin = DensityUtil.dp2px(context, padding);
    contentLayout.addView(this.closeView, layoutParams);
  }

  public void addItemView(View view) {
    // Every item row is fixed at 68dp high, whatever its content.
    view.setLayoutParams
        (new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            DensityUtil.dp2px(super.getContext(), 68)));
    container.addView(view);
  }

  public void setVideo(String videoUrl, String imgUrl, int pictureWidth, int pictureHeight) {
    // VideoArea takes the video URL before the image URL.
    videoArea.setVideo(videoUrl, imgUrl,
        pictureWidth, pictureHeight);
  }

  @Override
  public void refresh() {

  }

  public void setMixADEventListener(final SensorType eventListener) {
    // A null listener leaves the close view's click handling unchanged.
    if (eventListener == null) {
      return;
    }
    closeView.setCloseClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        eventListener.onClose(view);
      }
    });
  }


}
