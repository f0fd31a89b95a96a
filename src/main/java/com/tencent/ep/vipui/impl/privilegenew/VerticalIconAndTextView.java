/*
 * Builds a vertical cell with a privilege icon above a single-line caption, and an optional
 * background image behind the icon. Each constructor calls initViews, which creates all the views
 * once: a RelativeLayout holder stacks the background and the icon, and the caption sits below it
 * in this LinearLayout. bindPrivilege fills the caption and the icon from a PrivilegeRight.
 * setViewConfig sets sizes, the background and caption styling, so the two can run in either
 * order.
 */
package com.tencent.ep.vipui.impl.privilegenew;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DensityUtil;
import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;

public class VerticalIconAndTextView extends LinearLayout {

  private static final String TAG = "VIP-" + VerticalIconAndTextView.class.getSimpleName();
  private Context context;
  /**
   * Holds the background and icon so they overlap; it is added with LinearLayout.LayoutParams,
   * which setViewConfig relies on when it casts them back.
   */
  private RelativeLayout container;

  private ImageView iconImage;
  private TextView titleText;

  private ImageView backgroundImage;

  public VerticalIconAndTextView(Context context) {
    super(context);
    initViews(context);
  }

  public VerticalIconAndTextView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public VerticalIconAndTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    this.context = context;
    this.setOrientation(VERTICAL);
    this.setGravity(Gravity.CENTER_HORIZONTAL);

    container = new RelativeLayout(this.context);
    //布局整体
    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    containerParams.bottomMargin = DensityUtil.dip2px(this.context, 8.0f);
    containerParams.topMargin = DensityUtil.dip2px(this.context, 8.0f);
    this.addView(container, containerParams);

    //后面的背景图片
    backgroundImage = new ImageView(context);
    // Added first with RelativeLayout's default wrap_content params, so the icon added next draws
    // on top of it.
    container.addView(backgroundImage);

    //前面的图标图片
    iconImage = new ImageView(context);
    RelativeLayout.LayoutParams iconImageParams = new RelativeLayout.LayoutParams(
        DensityUtil.dip2px(this.context, 40.0f),
        DensityUtil.dip2px(this.context, 40.0f));
    iconImageParams.addRule(RelativeLayout.END_OF);
    container.addView(iconImage, iconImageParams);

    //文本
    titleText = new TextView(context);
    titleText.setSingleLine();
    titleText.setEllipsize(TextUtils.TruncateAt.END);
    titleText.setTextSize(12.0f);
    titleText.setTextColor(Color.parseColor("#80000000"));
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    this.addView(titleText, titleParams);
  }

  public void bindPrivilege(PrivilegeRight privilegeRight) {
    // An empty or null title keeps whatever text was shown before, so a reused cell is not
    // cleared.
    if (!TextUtils.isEmpty(privilegeRight.title)) {
      titleText.setText(privilegeRight.title);
    }
    if (!TextUtils.isEmpty(privilegeRight.iconUrl)) {
      ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(privilegeRight.iconUrl)).resize(-1, -1).intoImageView(iconImage);
    }
  }

  /**
   * With a background URL, the holder becomes size by size pixels and the icon shrinks by 10dp.
   * Without one, the background is hidden and the icon takes the full size.
   */
  public void setViewConfig(ViewConfig viewConfig) {
    int iconSize = 0;

    //后面的图片
    if (!TextUtils.isEmpty(viewConfig.imageUrl)) {
      LinearLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
      layoutParams.width = viewConfig.size;
      layoutParams.height = viewConfig.size;
      if (viewConfig.bottomMargin != 0) {
        layoutParams.bottomMargin = viewConfig.bottomMargin;
      }
      container.setLayoutParams(layoutParams);

      backgroundImage.setVisibility(VISIBLE);
      ServiceManager.getService(ImageLoader.class)
          .loadUri(Uri.parse(viewConfig.imageUrl))
          .resize(viewConfig.size, viewConfig.size)
          .intoImageView(backgroundImage);

      // Example: size 120 with 10dp converting to 30px gives a 90px icon, centred so 15px of
      // background shows on each side.
      iconSize = viewConfig.size - DensityUtil.dip2px(this.context, 10.0f);
    }

    // Zero marks that no background size was computed, so the background is hidden and the icon
    // uses the configured size directly.
    if (iconSize == 0) {
      backgroundImage.setVisibility(GONE);
      iconSize = viewConfig.size;
    }

    //设置前面的图片的尺寸
    RelativeLayout.LayoutParams iconImageParams = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
    iconImageParams.width = iconSize;
    iconImageParams.height = iconSize;
    iconImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    iconImage.setLayoutParams(iconImageParams);

    //设置文字的颜色和大小
    if (viewConfig.textSize > 0) {
      titleText.setTextSize(viewConfig.textSize);
    }
    if (!TextUtils.isEmpty(viewConfig.textColor)) {
      // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and that
      // exception leaves this method.
      titleText.setTextColor(Color.parseColor(viewConfig.textColor));
    }
  }

  /**
   * Pixel sizes, a background URL and caption style read by setViewConfig; zero or empty fields
   * keep the current value, except size, which always sets the icon.
   */
  public static class ViewConfig {

    /**
     * 整体的尺寸
     */
    public int size;

    /**
     * 整体的底部外边距（为0时不修改）
     */
    public int bottomMargin;

    /**
     * 背景图片
     */
    public String imageUrl;

    /**
     * 文本的颜色
     */
    public String textColor;

    /**
     * 文本的字号
     */
    public int textSize;
  }
}
