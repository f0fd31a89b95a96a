/*
 * Lays out an app entry as a vertical cell: a 36dp icon preset to a skin default drawable, with a
 * single-line caption below. Each constructor calls initViews, which builds all the views, taking
 * the drawable from SkinManager's context resources.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.api.SkinManager;

public class VIPPlusAppItemView extends LinearLayout {

  private static final String TAG = "VIP-" + VIPPlusAppItemView.class.getSimpleName();

  private ImageView iconImage;
  private TextView nameText;

  /**
   * Kept so initViews can convert dp values to pixels.
   */
  private Activity activity;
  public VIPPlusAppItemView(Activity activity) {
    super(activity);
    initViews(activity);
  }

  public VIPPlusAppItemView(Activity activity, @Nullable AttributeSet attrs) {
    super(activity, attrs);
    initViews(activity);
  }

  public VIPPlusAppItemView(Activity activity, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(activity, attrs, defStyleAttr);
    initViews(activity);
  }

  private void initViews(Activity activity) {
    this.activity = activity;
    this.setOrientation(VERTICAL);
    this.setGravity(Gravity.CENTER_HORIZONTAL);

    iconImage = new ImageView(activity);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
        DensityUtil.dip2px(this.activity, 36.0f),
        DensityUtil.dip2px(this.activity, 36.0f));
    // Margins of 10dp above and below and 18dp at each side make the icon take an area 72dp wide
    // and 56dp tall.
    iconParams.topMargin = DensityUtil.dip2px(this.activity, 10.0f);
    iconParams.bottomMargin = DensityUtil.dip2px(this.activity, 10.0f);
    iconParams.leftMargin = DensityUtil.dip2px(this.activity, 18.0f);
    iconParams.rightMargin = DensityUtil.dip2px(this.activity, 18.0f);
    iconImage.setImageDrawable(
        SkinManager.getInstance().getContext().getResources()
            .getDrawable(VipDrawableIds.epvip_vip_plus_app_list_default_bg));
    this.addView(iconImage, iconParams);

    nameText = new TextView(activity);
    nameText.setSingleLine();
    nameText.setEllipsize(TextUtils.TruncateAt.END);
    nameText.setTextSize(12.0f);
    // Alpha 0x80 in the #AARRGGBB form makes the black caption about half opaque.
    nameText.setTextColor(Color.parseColor("#80000000"));
    // Added without params, so LinearLayout's vertical defaults apply: match_parent width and
    // wrap_content height. Long names end in an ellipsis.
    this.addView(nameText);
  }

}
