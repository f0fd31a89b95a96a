/*
 * Fills a banner ad row in the timeline. The constructor looks up the views and the base image
 * size, and bindAd fills them only when the row's view type is the big-picture type 4. Taps on the
 * whole row and on the remark text are handled by the holder itself, with the click callback
 * passed to the base holder.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

public class TimelineBannerAdHolder extends BaseViewHolder<TimeLineBannerAd>
{

    public ImageView picView;

    private TextView titleView;
    private TextView signalView;
    private TextView detailView;
    private TextView remarkView;

    private int imageSize;

    public TimelineBannerAdHolder(View itemView, ViewClickCallback clickListener)
    {
        super(itemView, clickListener, null);
        picView = (ImageView) itemView.findViewById(R.id.pic_1);

        titleView = itemView.findViewById(R.id.title_tv);
        signalView = itemView.findViewById(R.id.ad_signal_tv);
        detailView = itemView.findViewById(R.id.detail_tv);
        remarkView = itemView.findViewById(R.id.remark_tv);

        imageSize = ThumbLayoutConfig.getInstance(itemView.getContext())
                .getTimelineItemWidth();

        itemView.setOnClickListener(this);

        // 需要把“关闭”的控件单独做一个点击响应
        remarkView.setOnClickListener(this);
    }

    public void bindAd(TimeLineBannerAd ad, GlideImageLoader<TimeLineItem> glideImageLoader)
    {
        // A null ad or loader, or any view type other than 4, leaves the row's views as they were.
        if (ad == null || glideImageLoader == null)
        {
            return;
        }
        // 大图广告的视图类型
        if (getItemViewType() == 4)
        {
            picView.setVisibility(View.VISIBLE);
            // The picture is requested at 1.5 times the timeline item width on both sides, so a
            // 200 px width gives 300 by 300.
            glideImageLoader.displayCustomSized(picView, (int) (this.imageSize * 1.5f),
                    (int) (this.imageSize * 1.5f), ad.highImageUrl);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ad.extendStringData);

            // The remark view is given the close text, which matches its separate click wiring in
            // the constructor.
            remarkView.setText(R.string.str_ad_close);

            detailView.setText(ad.subTitle);
            signalView.setVisibility(View.VISIBLE);
        }
    }

}
