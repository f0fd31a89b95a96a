/*
 * Binds a full-width banner ad card. The constructor finds the image, title, ad-tag, detail and
 * remark views, and records the screen width and half of it as the image size. It also routes
 * clicks on the image and the three text views through the base holder. bindItem fills the card
 * only when the row's view type is 4 and both the item and the loader are present.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyBannerAd;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AdItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.ScreenUtils;

public class ClassifyBannerAdHolder extends BaseViewHolder<ClassifyBannerAd> {
    public ImageView thumbView;
    private TextView titleText;
    private TextView adSignalText;
    private TextView detailText;
    private TextView remarkText;
    private int screenWidth;
    private int halfWidth;

    public ClassifyBannerAdHolder(View view, ViewClickCallback callback) {
        super(view, callback, null);
        thumbView = itemView.findViewById(R.id.pic_1);
        titleText = itemView.findViewById(R.id.title_tv);
        adSignalText = itemView.findViewById(R.id.ad_signal_tv);
        detailText = itemView.findViewById(R.id.detail_tv);
        remarkText = itemView.findViewById(R.id.remark_tv);
        screenWidth = ScreenUtils.getScreenWidth(view.getContext());
        // Integer division sets the image height, so a 1080-pixel-wide screen gives 1080 by 540,
        // and a 1081-pixel one gives 1081 by 540.
        halfWidth = screenWidth / 2;
        titleText.setOnClickListener(this);
        detailText.setOnClickListener(this);
        remarkText.setOnClickListener(this);
        thumbView.setOnClickListener(this);
    }

    public void bindItem(ClassifyBannerAd item, GlideImageLoader<AdItem> glideLoader) {
        if (item == null || glideLoader == null) {
            return;
        }
        // The view type is the adapter's type for this row. Any value other than 4 leaves every
        // view untouched.
        int type = getItemViewType();
        if (type == 4) {
            thumbView.setVisibility(View.VISIBLE);
            glideLoader.displayCustomSized(thumbView, screenWidth, halfWidth, item.highImageUrl);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.extendStringData);
            // The remark view always shows the fixed close string, not data from the ad.
            remarkText.setText(R.string.str_ad_close);
            detailText.setText(item.subTitle);
            // INVISIBLE keeps the tag's space in the layout, so the texts beside it do not shift
            // when it is hidden.
            if(item.isShowAdTag) {
                adSignalText.setVisibility(View.INVISIBLE);
            } else {
                adSignalText.setVisibility(View.VISIBLE);
            }
        }
    }
}
