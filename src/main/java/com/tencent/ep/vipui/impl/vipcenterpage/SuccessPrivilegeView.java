/*
 * Shows one privilege as a vertical cell: a 40dp icon, preset to a skin default drawable, above a
 * single-line name. Each constructor calls initViews, which builds both views and sets a 64dp
 * minimum width. bindPrivilege later sets the name and loads the icon through the ImageLoader
 * service, with the same default drawable as placeholder while it loads. Drawables come from
 * SkinManager's context resources rather than from the activity.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.util.DensityUtil;
import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.api.SkinManager;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;

public class SuccessPrivilegeView extends LinearLayout {

  private static final String TAG = "VIP-" + SuccessPrivilegeView.class.getSimpleName();
  /**
   * Used only to convert dp values to pixels.
   */
  private Activity activity;

  private ImageView iconImage;
  private TextView nameText;

  public SuccessPrivilegeView(Activity activity) {
    super(activity);
    initViews(activity);
  }

  public SuccessPrivilegeView(Activity activity, @Nullable AttributeSet attrs) {
    super(activity, attrs);
    initViews(activity);
  }

  public SuccessPrivilegeView(Activity activity, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(activity, attrs, defStyleAttr);
    initViews(activity);
  }

  private void initViews(Activity activity) {
    this.activity = activity;
    this.setOrientation(VERTICAL);
    this.setGravity(Gravity.CENTER_HORIZONTAL);
    // Keeps a short name from narrowing the cell below 64dp; the icon with its 8dp side margins
    // already takes 56dp.
    this.setMinimumWidth(DensityUtil.dip2px(this.activity, 64.0f));

    iconImage = new ImageView(activity);
    // Shown until bindPrivilege loads a real icon.
    iconImage.setImageDrawable(
        SkinManager.getInstance().getContext().getResources()
            .getDrawable(VipDrawableIds.epvip_vip_plus_app_detail_default_bg));
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
        DensityUtil.dip2px(this.activity, 40.0f),
        DensityUtil.dip2px(this.activity, 40.0f));
    iconParams.bottomMargin = DensityUtil.dip2px(this.activity, 6.0f);
    iconParams.topMargin = DensityUtil.dip2px(this.activity, 12.0f);
    iconParams.leftMargin = DensityUtil.dip2px(this.activity, 8.0f);
    iconParams.rightMargin = DensityUtil.dip2px(this.activity, 8.0f);
    this.addView(iconImage, iconParams);

    nameText = new TextView(activity);
    nameText.setSingleLine();
    nameText.setEllipsize(TextUtils.TruncateAt.END);
    nameText.setTextSize(12.0f);
    // In #AARRGGBB form, alpha 0x80 over the 0x141414 grey gives roughly half opacity.
    nameText.setTextColor(Color.parseColor("#80141414"));
    LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    this.addView(nameText, nameParams);
  }

  public void bindPrivilege(PrivilegeRight privilege) {
    // A null privilege leaves the cell showing whatever it had before.
    if (privilege == null) {
      return;
    }

    // Unlike in the other cell view, the name is set without an emptiness check, so a null or
    // empty name clears the text.
    nameText.setText(privilege.name);
    // The requested decode size equals the 40dp icon slot set up in initViews.
    ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(privilege.iconUrl))
        .placeholder(SkinManager.getInstance().getContext().getResources()
            .getDrawable(VipDrawableIds.epvip_vip_plus_app_detail_default_bg))
        .resize(DensityUtil.dip2px(this.activity, 40.0f), DensityUtil.dip2px(this.activity, 40.0f))
        .intoImageView(iconImage);
  }
}
