/*
 * Shows a small timeline ad picture with a close button. bindAd loads the ad's image at a fixed
 * size worked out once in the constructor. Taps on the picture or on the close button go to the
 * ViewClickCallback with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

/**
 * 带关闭按钮的小图广告holder
 */

public class TimelineAdImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public ImageView thumbImage;
    public ImageView closeButton;

    private ViewClickCallback clickListener;

    private int imageWidth;
    private int imageHeight;

    public TimelineAdImageHolder(View root, ViewClickCallback clickListener)
    {
        super(root);
        thumbImage = root.findViewById(R.id.img_photo_thumb);
        closeButton = root.findViewById(R.id.iv_ad_close);

        this.clickListener = clickListener;

        // The width comes from the timeline item width and the height from the album item width of
        // the shared layout config, so the requested picture size follows those two settings.
        imageWidth = ThumbLayoutConfig.getInstance(root.getContext()).getTimelineItemWidth();
        imageHeight = ThumbLayoutConfig.getInstance(root.getContext()).getAlbumItemWidth();

        // Only these two views get a listener; the row root gets none here.
        closeButton.setOnClickListener(this);
        thumbImage.setOnClickListener(this);
    }

    public void bindAd(TimeLineItemAd ad, GlideImageLoader<TimeLineItem> glideImageLoader)
    {
        // ad is read without a null check, so callers must pass a non-null ad.
        glideImageLoader.displayCustomSized(thumbImage, this.imageWidth, this.imageHeight, ad.highImageUrl);
    }

    @Override
    public void onClick(View v)
    {
        if (clickListener != null)
        {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

}
