/*
 * Binds one GIF thumbnail cell. bind shows a sample mark when the item is selected and loads the
 * image, at a fixed small size, through a clone of the shared Glide request. Clicks and long
 * clicks on the image, not on the whole row, are forwarded with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.ModelKey;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

/**
 * gif holder
 */
public class GifShootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    public ImageView gifImage;
    public TextView sampleMarkText;

    // 点击监听器
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    private int sampleWidth;
    private int sampleHeight;

    /**
     * constructor
     *
     * @param itemView
     */
    public GifShootViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback
            longClickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;

        gifImage = (ImageView) itemView.findViewById(R.id.iv_gif_item);
        // Width and height both come from the small thumb width, so every sample is decoded as a
        // square; for example, a 180-pixel thumb width gives 180 by 180.
        sampleWidth = ThumbLayoutConfig.getInstance(itemView.getContext()).getThumbWidthSmall();
        sampleHeight = ThumbLayoutConfig.getInstance(itemView.getContext()).getThumbWidthSmall();
        gifImage.setOnClickListener(this);
        gifImage.setOnLongClickListener(this);
        sampleMarkText = (TextView) itemView.findViewById(R.id.tv_gif_item_sample_mark);
    }

    public void bind(SortableImageItem data, RequestBuilder<Drawable> glideRequest) {
        if (data.selected) {
            sampleMarkText.setVisibility(View.VISIBLE);
        } else {
            sampleMarkText.setVisibility(View.INVISIBLE);
        }
        // overrideOf forces the decode size, and the same size goes into the ModelKey with the
        // Glide key and local path. Cloning keeps these options off the shared request.
        glideRequest.clone().apply(com.bumptech.glide.request.RequestOptions.overrideOf(sampleWidth, sampleHeight))
                .load(new ModelKey(data.imageInfo.getGlideKey(), data.imageInfo
                        .getLocalPath(), sampleWidth, sampleHeight))
                .into(gifImage);
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (null != longClickListener) {
            longClickListener.onItemLongClick(view, getLayoutPosition());
        }

        // Long presses are always consumed, so a click never follows one.
        return true;
    }

}
