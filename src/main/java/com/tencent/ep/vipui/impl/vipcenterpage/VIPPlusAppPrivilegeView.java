/*
 * Builds one privilege cell entirely in code. It is a vertical, horizontally centred column with a
 * 40dp square icon above a one-line name. The icon starts with a default drawable taken from the
 * skin context's resources.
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

public class VIPPlusAppPrivilegeView extends LinearLayout
{
    private static final String TAG = "VIP-" + VIPPlusAppPrivilegeView.class.getSimpleName();
    private Activity activity;
    private ImageView iconView;
    private TextView nameView;

    public VIPPlusAppPrivilegeView( Activity activity )
    {
        super( activity );
        init( activity );
    }

    public VIPPlusAppPrivilegeView( Activity activity, @Nullable AttributeSet attrs )
    {
        super( activity, attrs );
        init( activity );
    }

    public VIPPlusAppPrivilegeView( Activity activity, @Nullable AttributeSet attrs, int defStyleAttr )
    {
        super( activity, attrs, defStyleAttr );
        init( activity );
    }

    /**
     * The icon's 16dp side margins make the icon column 16 + 40 + 16 = 72dp wide, while the name
     * below is fixed at 60dp and centred. setTextSize(12) is read in scaled pixels. Because the
     * name is single-line with END ellipsizing, text wider than 60dp is cut off with an ellipsis.
     */
    private void init( Activity activity )
    {
        this.activity = activity;
        setOrientation( VERTICAL );
        setGravity( Gravity.CENTER_HORIZONTAL );
        iconView = new ImageView( activity );
        iconView.setImageDrawable( SkinManager.getInstance().getSkinContext().getResources().getDrawable( VipDrawableIds.epvip_vip_plus_app_detail_default_bg ) );
        LayoutParams layoutParams = new LayoutParams( DensityUtil.dpToPx( this.activity, 40 ),
                DensityUtil.dpToPx( this.activity, 40 ) );
        layoutParams.bottomMargin = DensityUtil.dpToPx( this.activity, 6 );
        layoutParams.leftMargin = DensityUtil.dpToPx( this.activity, 16 );
        layoutParams.rightMargin = DensityUtil.dpToPx( this.activity, 16 );
        addView( iconView, layoutParams );

        nameView = new TextView( activity );
        nameView.setSingleLine();
        nameView.setEllipsize( TextUtils.TruncateAt.END );
        nameView.setTextSize( 12 );
        nameView.setGravity( Gravity.CENTER );
        nameView.setTextColor( Color.parseColor( "#80141414" ) );
        LayoutParams nameViewLayoutParams =
                new LayoutParams( DensityUtil.dpToPx( this.activity, 60 ), LayoutParams.WRAP_CONTENT );
        addView( nameView, nameViewLayoutParams );
    }

}
