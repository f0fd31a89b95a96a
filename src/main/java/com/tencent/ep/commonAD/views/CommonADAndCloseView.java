/*
 * A frame that inflates the shared ad-and-close layout for a given AdModel and exposes its close
 * button through setCloseClickListener. When DiscoveryConfig reports a targeted ad, it replaces
 * the ad title with a fixed label.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ad.common.ViewIds;
import com.tencent.ad.common.ScrollState;
import com.tencent.base.ad.model.AdModel;

class CommonADAndCloseView extends FrameLayout {

    private ImageView closeButton;
    private Context context;
    private AdModel adModel;

    public CommonADAndCloseView(Context context, AdModel adModel) {
        super(context);
        // adModel must be assigned before initView, because the inflater reads it.
        this.adModel = adModel;
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = AdViewInflater.inflate(context, this.adModel, ScrollState.common_ad_and_close_view);
        closeButton = (ImageView) view.findViewById(ViewIds.ad_close_new);
        this.addView(view);
        if (com.tencent.belnonor.discovery.DiscoveryConfig.isTargetedAd()) {
            // The title view is optional in the inflated layout, so it is null-checked before the
            // label is set.
            TextView adTitle = (TextView) view.findViewById(ViewIds.ad_title);
            if (adTitle != null) {
                adTitle.setText("定推广告");
            }
        }
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
