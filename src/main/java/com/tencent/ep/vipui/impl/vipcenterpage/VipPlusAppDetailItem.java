/*
 * A vertical cell showing one privilege's logo above its name, with sizes in dp converted through
 * DisplayUtils against the host activity. Every constructor runs init, which builds the icon with
 * a default drawable and a single-line name. bindModel later fills both from a PrivilegeModel.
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

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.image.ImageLoader;
import com.tencent.gallerymanager.util.DisplayUtils;
import com.tencent.ep.vipui.res.VipDrawableIds;
import vip.pay.core.VipManager;
import app.privilege.config.PrivilegeModel;

public class VipPlusAppDetailItem extends LinearLayout {

    private static final String TAG = "VIP-" + VipPlusAppDetailItem.class.getSimpleName();
    private ImageView iconView;
    private TextView nameView;
    /**
     * Kept for dp-to-px conversion in bindModel, after init has run.
     */
    private Activity hostActivity;

    public VipPlusAppDetailItem(Activity activity) {
        super(activity);
        init(activity);
    }

    public VipPlusAppDetailItem(Activity activity, @Nullable AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    public VipPlusAppDetailItem(Activity activity, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        init(activity);
    }

    private void init(Activity activity) {
        hostActivity = activity;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // A minimum of 64dp stops short names from narrowing the cell.
        setMinimumWidth(DisplayUtils.dip2px(hostActivity, 64));

        iconView = new ImageView(activity);
        // Default drawable shown until bindModel loads a logo; the same drawable serves as the
        // load placeholder.
        iconView.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_vip_plus_app_detail_default_bg));
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(hostActivity, 40), DisplayUtils.dip2px(hostActivity, 40));
        logoLp.bottomMargin = DisplayUtils.dip2px(hostActivity, 6);
        logoLp.topMargin = DisplayUtils.dip2px(hostActivity, 12);
        logoLp.leftMargin = DisplayUtils.dip2px(hostActivity, 8);
        logoLp.rightMargin = DisplayUtils.dip2px(hostActivity, 8);
        addView(iconView, logoLp);

        nameView = new TextView(activity);
        // Long names are cut to one line with a trailing ellipsis.
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(12);
        // Alpha 0x80 in this ARGB string makes the dark grey text roughly half transparent.
        nameView.setTextColor(Color.parseColor("#80141414"));
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(nameView, titleLp);
    }

    /**
     * Null models are ignored and leave the previous content in place. The logo request is resized
     * to the icon's 40dp box, so the decoded bitmap matches the view size.
     */
    public void bindModel(PrivilegeModel model) {
        if (model == null) {
            return;
        }
        nameView.setText(model.title);
        ServiceManager.getService(ImageLoader.class)
                .loadUri(Uri.parse(model.sLogo))
                .placeholder(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_vip_plus_app_detail_default_bg))
                .resize(DisplayUtils.dip2px(hostActivity, 40), DisplayUtils.dip2px(hostActivity, 40))
                .intoImageView(iconView);
    }
}
