/*
 * Shows one image thumbnail at a size fixed when the holder is created. The load is delegated to
 * the GlideImageLoader passed in at bind time. The holder itself is the click listener for the
 * whole item view.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

/**
 * 所有图片的holder
 */

public class ImageHolder extends BaseViewHolder<ImageInfo> {
    private ImageView contentImage;
    private int imageWidth;
    private int imageHeight;

    public ImageHolder(View itemView, int width, int height, ViewClickCallback clickListener) {
        super(itemView, clickListener, null);
        itemView.setOnClickListener(this);
        contentImage = itemView.findViewById(R.id.iv_content);
        // Width and height are kept for every bind, so this holder always requests thumbnails at
        // the same size.
        this.imageWidth = width;
        this.imageHeight = height;
    }

    /**
     * 加载图片缩略图
     */

    public void bindImage(ImageInfo imageInfo, GlideImageLoader<ImageInfo> glideImageLoader, boolean isClickMode, OptionType adapterType, SelectionMatcher selectionMatcher) {
        // A null item returns without loading, leaving the previous thumbnail in place.
        if (imageInfo == null) {
            return;
        }

        glideImageLoader.displayThumbnailSized(contentImage, imageInfo, imageWidth, imageHeight, false);
    }
}
