/*
 * Renders an ad with an icon, title, description, action button and three images. setData feeds
 * the native ad's fields into bindAd, then binds the button to the ad and stores the ad for the
 * close handler. Each of the three images loads only after its view is laid out, at a height
 * scaled from the stored picture size. bindAd must therefore set pictureWidth and pictureHeight
 * before those layouts run.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.tencent.ad.base.service.ServiceCenter;
import com.tencent.ad.base.service.api.image.ImageLoader;
import com.tencent.ad.common.SensorType;
import com.tencent.ad.common.ViewIds;
import com.tencent.ad.common.helper.Refreshable;

import java.util.List;

public class TripleImageStyle extends LinearLayout implements Refreshable {

  private NativeUnifiedADData adData;

  /**
   * Shared with the layout callbacks and read when they fire, so a later bindAd that runs before
   * layout changes the size they use.
   */
  private int pictureWidth;
  private int pictureHeight;


  public TripleImageStyle(Context context) {
    super(context);
  }

  public TripleImageStyle(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TripleImageStyle(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Defers loading until the view has a measured width; the listener removes itself so it fires
   * once.
   */
  private void loadImageOnLayout(final ImageView imageView, final String url) {
    imageView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            ImageLoader imageLoader = ServiceCenter.get(ImageLoader.class);

            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            int width = imageView.getMeasuredWidth();

            // Scales by the picture's aspect ratio: for 300x200 and a measured width of 240,
            // height = 200*240/300 = 160. pictureWidth must be nonzero because it is the divisor.
            int height = TripleImageStyle.this.pictureHeight
                * width
                / TripleImageStyle.this.pictureWidth;

            imageLoader.load(Uri.parse(url))
                .resize(width, height).centerCrop().noFade().into(imageView);
          }
        });
  }

  @Override
  public void refresh() {
    ADBtn btn = (ADBtn) this.findViewById(ViewIds.btn_common);
    btn.refreshStatus();
  }

  public void bindAd(final List<String> imgList, String iconUrl, String title, String desc,
      int pictureWidth, int pictureHeight, String action) {

    this.pictureWidth = pictureWidth;
    this.pictureHeight = pictureHeight;

    TextView titleView = (TextView) findViewById(ViewIds.title);
    titleView.setText(title);

    TextView descView = (TextView) findViewById(ViewIds.desc);
    descView.setText(desc);

    ImageLoader imageLoader = ServiceCenter.get(ImageLoader.class);

    ImageView iconView = (ImageView) findViewById(ViewIds.img_icon);

    imageLoader.load(Uri.parse(iconUrl)).resize(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT).centerCrop().noFade().into(iconView);

    // A list that does not hold exactly three URLs leaves all three image views unloaded.
    if (imgList != null && imgList.size() == 3) {

      loadImageOnLayout((ImageView) findViewById(ViewIds.img_1), imgList.get(0));

      loadImageOnLayout((ImageView) findViewById(ViewIds.img_2), imgList.get(1));

      loadImageOnLayout((ImageView) findViewById(ViewIds.img_3), imgList.get(2));
    }

    ADBtn btn = (ADBtn) this.findViewById(ViewIds.btn_common);
    // Set unconditionally, unlike SingleImageStyle, which skips empty action text.
    btn.setCta(action);
  }


  public void setCloseListener(final SensorType eventListener) {

    if (eventListener == null) {
      return;
    }

    final View view = findViewById(ViewIds.ad_close);

    view.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        eventListener.onClose(view);

        // adData is set only by setData, so ads bound through bindAd alone send no negative
        // feedback.
        if (adData != null) {
          adData.negativeFeedback();
        }
      }
    });
  }

  public void setData(NativeUnifiedADData adData) {
    this.bindAd(adData.getImgList(), adData.getIconUrl(),
        adData.getTitle(), adData.getDesc(),
        adData.getPictureWidth(), adData.getPictureHeight(),
        adData.getCTAText());

    ADBtn btn = (ADBtn) this.findViewById(ViewIds.btn_common);
    btn.setNativeUnifiedADData(adData);

    this.adData = adData;
  }
}
