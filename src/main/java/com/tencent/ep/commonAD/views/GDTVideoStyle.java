/*
 * Lays out a video ad from NativeUnifiedADData. setData fills the text, button and icon, and sizes
 * the video area from the picture's aspect ratio once the cover image is measured. It then posts a
 * VideoPreloadTask that later binds the video into mediaView. mediaView and bigImage are shared
 * with that preload chain, whose media listener hides bigImage when playback starts. addCloseView
 * must run before setMixADEventListener, and setData before any close click, because both
 * dereference the fields those calls set.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.MediaView;
import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.tencent.ad.base.service.ServiceCenter;
import com.tencent.ad.base.service.api.image.ImageLoader;
import com.tencent.ad.common.SensorType;
import com.tencent.ad.common.ViewIds;
import com.tencent.ad.common.helper.Refreshable;
import com.tencent.gallerymanager.util.DensityUtil;

public class GDTVideoStyle extends LinearLayout implements Refreshable {

  private NativeUnifiedADData data;

  private int videoWidth;
  private int videoHeight;

  MediaView mediaView;

  ImageView bigImage;

  CommonADAndCloseView closeView;

  /**
   * Created with the constructing thread's Looper, so posted preload work runs later on that same
   * thread.
   */
  private Handler handler = new Handler();

  public GDTVideoStyle(Context context) {
    super(context);
  }

  public GDTVideoStyle(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GDTVideoStyle(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void refresh() {
    ADBtn btn = (ADBtn) this.findViewById(ViewIds.btn_common);
    btn.refreshStatus();
  }

  public void addCloseView(CommonADAndCloseView closeView) {
    this.closeView = closeView;
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    // Given in dp and converted to pixels, so the close view sits 5dp from the top-right corner of
    // the video area at any density.
    final int padding = 5;

    layoutParams.topMargin = DensityUtil.dp2px(this.getContext(), padding);
    layoutParams.rightMargin = DensityUtil.dp2px(this.getContext(), padding);

    RelativeLayout videoArea = (RelativeLayout) this.findViewById(ViewIds.video_area);
    videoArea.addView(this.closeView, layoutParams);
  }

  public void setData(NativeUnifiedADData data) {
    this.data = data;

    TextView title = (TextView) findViewById(ViewIds.title);
    title.setText(data.getDesc());

    TextView desc = (TextView) findViewById(ViewIds.desc);
    desc.setText(data.getTitle());

    ADBtn btn = (ADBtn) this.findViewById(ViewIds.btn_common);
    btn.setNativeUnifiedADData(data);

    final ImageLoader imageLoader = ServiceCenter.get(ImageLoader.class);

    ImageView iconImage = (ImageView) findViewById(ViewIds.img_icon);
    imageLoader.load(Uri.parse(data.getIconUrl())).resize(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT).centerCrop().noFade().into(iconImage);

    mediaView = (MediaView) findViewById(ViewIds.gdt_media_view);

    bigImage = (ImageView) findViewById(ViewIds.img_big);

    final String imgUrl = data.getImgUrl();

    videoHeight = data.getPictureHeight();
    videoWidth = data.getPictureWidth();

    // Unless both dimensions are positive, no layout listener is registered, so the area is not
    // resized and the cover image is never loaded.
    if (videoHeight > 0 && videoWidth > 0) {
      bigImage.getViewTreeObserver()
          .addOnGlobalLayoutListener(
              new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                  // Removed first so the sizing runs only once, on the first layout pass.
                  bigImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                  int width = bigImage.getMeasuredWidth();

                  // Keeps the picture's aspect ratio at the measured width: for 1280x720 and width
                  // 1080, height = 720*1080/1280 = 607 with integer division.
                  int height = videoHeight * width / videoWidth;

                  RelativeLayout videoArea = (RelativeLayout) findViewById(ViewIds.video_area);

                  videoArea.setLayoutParams(new LinearLayout.LayoutParams(width, height));

                  int targetWidth = width;
                  int targetHeight = height;

                  // Portrait pictures get a fixed 200dp area instead of the full aspect height. If
                  // dp2px gives 600 for a 720x1280 picture, the image loads at 720*600/1280 = 337
                  // wide by 600 high.
                  if (videoWidth < videoHeight) {

                    targetWidth = width;
                    targetHeight = DensityUtil.dp2px(getContext(), 200);

                    int imageWidth = videoWidth * targetHeight / videoHeight;

                    videoArea.setLayoutParams(
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, targetHeight));

                    targetWidth = imageWidth;
                  }

                  imageLoader.load(Uri.parse(imgUrl))
                      .resize(targetWidth, targetHeight).centerCrop().noFade().into(bigImage);
                }
              });

    }


    // Posted rather than run inline, so preloading starts only after setData has returned.
    handler.post(new VideoPreloadTask(this, data));

  }

  public void setMixADEventListener(final SensorType eventListener) {
    if (eventListener == null) {
      return;
    }
    closeView.setCloseClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        eventListener.onClose(view);
        data.negativeFeedback();
      }
    });
  }

}
