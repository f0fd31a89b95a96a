/*
 * Renders a single-image ad item: bindAd loads the image, sets the title and description,
 * configures the action button and can attach a close handler. setData must come before bindAd for
 * the button to use the native ad data; without it the button falls back to the given action text.
 * The view also serves as a ConfirmableView for VerBannerListView, which restyles it through
 * hideCloseButton, showDivider and hideBackground.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.tencent.ad.base.service.ServiceCenter;
import com.tencent.ad.base.service.api.image.ImageLoader;
import com.tencent.ad.common.SensorType;
import com.tencent.ad.common.ViewIds;
import com.tencent.ad.common.helper.Refreshable;
import com.tencent.gallerymanager.util.DensityUtil;

public class SingleImageStyle extends RelativeLayout implements Refreshable, ConfirmableView {

  private NativeUnifiedADData adData;

  /**
   * Package-visible. needsConfirm returns it, and AdClickListener shows the confirm dialog only
   * when it is true.
   */
  boolean closed = false;

  public SingleImageStyle(Context context) {
    super(context);
  }

  public SingleImageStyle(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SingleImageStyle(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean needsConfirm() {
    return closed;
  }

  @Override
  public void refresh() {
    ADBtn btn = (ADBtn) this.findViewById(ViewIds.btn_common);
    btn.refreshStatus();
  }


  public void hideBackground() {
    this.setBackgroundColor(Color.TRANSPARENT);
  }

  public void hideCloseButton() {
    final View closeView = this.findViewById(ViewIds.close_btn);
    closeView.setVisibility(GONE);
  }

  public void setImageAndTextSized(final String imgUrl, String title, String desc,
      final String action,
      final SensorType eventListener) {
    ImageView imageView = (ImageView) findViewById(ViewIds.single_img);
    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
    // Forces the image to a 50dp square before binding the rest through bindAd.
    layoutParams.width = DensityUtil.dp2px(getContext(), 50);
    layoutParams.height = DensityUtil.dp2px(getContext(), 50);
    imageView.setLayoutParams(layoutParams);
    bindAd(imgUrl, title, desc, action, eventListener);
  }


  public void bindAd(final String imgUrl, String title, String desc, final String action,
      final SensorType eventListener) {

    ImageView imageView = (ImageView) findViewById(ViewIds.single_img);

    ImageLoader imageLoader = ServiceCenter.get(ImageLoader.class);

    imageLoader.load(Uri.parse(imgUrl)).resize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).centerCrop()
        .noFade().into(imageView);

    TextView titleView = (TextView) findViewById(ViewIds.title);
    titleView.setText(title);

    TextView descView = (TextView) findViewById(ViewIds.desc);
    descView.setText(desc);

    ADBtn btn = (ADBtn) this.findViewById(ViewIds.btn_common);

    // adData is set only by setData. When it is present, the button binds to it and refreshes its
    // status, and action is ignored.
    if (adData != null) {
      btn.setNativeUnifiedADData(adData);
      btn.refreshStatus();
    } else {
      // A null or empty action leaves the button's existing text.
      if (!TextUtils.isEmpty(action)) {
        btn.setCta(action);
      }
    }

    // Without a listener no close handler is attached; VerBannerListView passes null here.
    if (eventListener == null) {
      return;
    }

    final View view = findViewById(ViewIds.ad_close);

    view.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        eventListener.onClose(view);

        // Negative feedback is sent only for ads set through setData.
        if (adData != null) {
          adData.negativeFeedback();
        }

      }
    });
  }

  public void showDivider() {
    View divider = findViewById(ViewIds.divider);
    divider.setVisibility(VISIBLE);
  }


  public void setData(NativeUnifiedADData adData) {
    this.adData = adData;
  }


}
