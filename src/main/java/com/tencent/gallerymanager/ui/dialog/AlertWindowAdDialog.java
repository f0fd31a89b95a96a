package com.tencent.gallerymanager.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.business.advertisement.ads.AlertWindowAd;
import com.tencent.gallerymanager.ui.dialog.Base.BaseDialog;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;

/**
 * The app's own pop-up ad (dialog types 38 and 39, style 1 or 2): picture, title, subtitle and a
 * button that opens the ad's target. Both styles use this one layout.
 */
public class AlertWindowAdDialog extends BaseDialog {
    public AlertWindowAdDialog(Context context, DialogParams dialogParams, int style) {
        super(context, dialogParams);
        mWindow.setContentView(R.layout.dialog_alert_window_ad);
        mWindow.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    public void setAd(final AlertWindowAd ad) {
        ((TextView) mWindow.findViewById(R.id.alert_title_tv)).setText(ad.extendStringData);
        TextView subTitle = (TextView) mWindow.findViewById(R.id.alert_sub_title_tv);
        subTitle.setText(ad.subTitle);
        subTitle.setVisibility(TextUtils.isEmpty(ad.subTitle) ? View.GONE : View.VISIBLE);
        ImageView image = (ImageView) mWindow.findViewById(R.id.iv_image);
        Glide.with(getContext()).load(ad.highImageUrl).into(image);
        Button button = (Button) mWindow.findViewById(R.id.btn_ok);
        if (!TextUtils.isEmpty(ad.btnText)) {
            button.setText(ad.btnText);
        }
        View.OnClickListener open = v -> {
            if (mActivity != null) {
                AdCacheManager.getInstance().handleAdClick(mActivity, ad);
            }
            dismiss();
        };
        button.setOnClickListener(open);
        image.setOnClickListener(open);
    }
}
