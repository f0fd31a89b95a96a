package com.tencent.ep.vipui.impl.privilegenew;

import android.content.Context;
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
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;

public class HorizontalIconAndTextView extends LinearLayout {
    private static final String TAG = "VIP-" + HorizontalIconAndTextView.class.getSimpleName();
    private Context context;
    private ImageView iconView;
    private TextView labelView;
    /**
     * URL of the icon most recently sent to the image loader; null until the first load.
     */
    private String currentIconUrl;

    public HorizontalIconAndTextView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // 4dp of top and bottom padding is added around the 20dp icon row.
        this.setPadding(0, DensityUtil.dip2px(this.context, 4.0f), 0, DensityUtil.dip2px(this.context, 4.0f));
        iconView = new ImageView(context);
        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this.context, 20.0f), DensityUtil.dip2px(this.context, 20.0f));
        iconViewParams.rightMargin = DensityUtil.dip2px(this.context, 4.0f);
        addView(iconView, iconViewParams);


        labelView = new TextView(context);
        labelView.setSingleLine();
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setTextSize(10);
        labelView.setTextColor(Color.parseColor("#FFFFE6A6"));
        addView(labelView);
    }

    /**
     * privilegeRight must be non-null. An empty title keeps the label's existing text, and an
     * empty icon URL keeps the existing icon.
     */
    public void bind(PrivilegeRight privilegeRight) {
        if (!TextUtils.isEmpty(privilegeRight.title)) {
            labelView.setText(privilegeRight.title);
        }
        // Loads only when the URL is non-empty and differs from currentIconUrl. Binding "a" then
        // "a" loads once; binding "a" then "b" loads twice.
        if (!TextUtils.isEmpty(privilegeRight.iconUrl) && (TextUtils.isEmpty(currentIconUrl) || !currentIconUrl.equals(privilegeRight.iconUrl))) {
            ServiceManager.getService(ImageLoader.class).loadUri(Uri.parse(privilegeRight.iconUrl)).resize(-1, -1).intoImageView(iconView);
            currentIconUrl = privilegeRight.iconUrl;
        }
    }

    public HorizontalIconAndTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HorizontalIconAndTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
