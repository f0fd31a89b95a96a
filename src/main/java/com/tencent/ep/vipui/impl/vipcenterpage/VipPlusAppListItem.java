/*
 * A vertical cell with a 36dp icon above a single-line name, built entirely in init by each
 * constructor. The icon starts with the app-list default drawable and the name starts empty. The
 * class itself offers no method that fills them.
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

import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.VipDrawableIds;
import vip.pay.core.VipManager;

public class VipPlusAppListItem extends LinearLayout {

    private static final String TAG = "VIP-" + VipPlusAppListItem.class.getSimpleName();
    private ImageView iconView;
    private TextView nameView;
    private Activity hostActivity;

    public VipPlusAppListItem(Activity activity) {
        super(activity);
        init(activity);
    }

    public VipPlusAppListItem(Activity activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    public VipPlusAppListItem(Activity activity, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        init(activity);
    }

    private void init(Activity activity) {

        hostActivity = activity;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        iconView = new ImageView(activity);
        // The icon box is 36dp with 10dp above and below and 18dp on each side, which makes the
        // cell at least 72dp wide without an explicit minimum.
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(hostActivity, 36), DisplayUtils.dip2px(hostActivity, 36));
        logoLp.topMargin = DisplayUtils.dip2px(hostActivity, 10);
        logoLp.bottomMargin = DisplayUtils.dip2px(hostActivity, 10);
        logoLp.leftMargin = DisplayUtils.dip2px(hostActivity, 18);
        logoLp.rightMargin = DisplayUtils.dip2px(hostActivity, 18);
        iconView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_vip_plus_app_list_default_bg));
        addView(iconView, logoLp);

        nameView = new TextView(activity);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(12);
        // Black at alpha 0x80, so the text is half transparent.
        nameView.setTextColor(Color.parseColor("#80000000"));
        // Added with the vertical LinearLayout's default params: full width and wrapped height.
        addView(nameView);
    }
}
