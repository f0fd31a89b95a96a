/*
 * Builds a vertical tile entirely in code: a 40 dp icon above a one-line caption, both centred
 * horizontally. Every constructor calls initViews. initViews converts sizes from dp to pixels
 * using the activity and adds the icon before the title, so the icon sits on top. The icon starts
 * with a default drawable taken from VipManager's app context.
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

public class VipAppDetailView extends LinearLayout
{
    private static final String TAG = "VIP-" + VipAppDetailView.class.getSimpleName();
    private Activity activity;

    private ImageView icon;
    private TextView title;

    public VipAppDetailView(Activity activity, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(activity, attrs, defStyleAttr);

        initViews(activity);
    }

    public VipAppDetailView(Activity activity, @Nullable AttributeSet attrs)
    {
        super(activity, attrs);

        initViews(activity);
    }

    public VipAppDetailView(Activity activity)
    {
        super(activity);

        initViews(activity);
    }

    private void initViews(Activity activity)
    {
        this.activity = activity;
        

        this.setOrientation(VERTICAL);

        this.setGravity(Gravity.CENTER_HORIZONTAL);

        // The margins are set on this same params object before addView, so they take effect. The
        // icon takes 40 dp plus 16 dp on each side, which is 72 dp across, and 6 dp below.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                DisplayUtils.dp2px(this.activity, 40.0F), DisplayUtils.dp2px(this.activity, 40.0F));

        icon = new ImageView(activity);
        icon.setImageDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(VipDrawableIds.epvip_vip_plus_app_detail_default_bg));
        lparams.bottomMargin = DisplayUtils.dp2px(this.activity, 6.0F);
        lparams.leftMargin = DisplayUtils.dp2px(this.activity, 16.0F);
        lparams.rightMargin = DisplayUtils.dp2px(this.activity, 16.0F);

        this.addView(icon, lparams);

        // Kept to a single line and ellipsized at the end, so a long name is cut off with an
        // ellipsis. setTextSize(float) uses sp units.
        title = new TextView(activity);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(12.0F);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#80141414"));

        // The caption width is fixed at 60 dp instead of wrapping, so names wider than that are
        // truncated. Its height wraps the text, and it is narrower than the icon's 72 dp
        // footprint.
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
                DisplayUtils.dp2px(this.activity, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT);

        this.addView(title, lparams2);
    }
}
