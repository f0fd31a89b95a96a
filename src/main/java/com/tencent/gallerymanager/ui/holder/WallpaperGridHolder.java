/*
 * Shows one wallpaper thumbnail in a grid cell, loaded at the fixed width and height passed to the
 * constructor. Click handling comes from BaseViewHolder, which receives the callback and is set as
 * the click listener of the whole cell.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;

public class WallpaperGridHolder extends BaseViewHolder<WallpaperDBItem> {
    private ImageView imageView;
    private int width;
    private int height;

    public WallpaperGridHolder(View view, int width, int height, ViewClickCallback
            viewClickCallback) {
        // The null third argument goes to BaseViewHolder in the same slot that
        // WallpaperSelectHolder also passes as null.
        super(view, viewClickCallback, null);
        view.setOnClickListener(this);
        imageView = (ImageView) view.findViewById(R.id.iv_content);
        imageView.getContext();
        this.width = width;
        this.height = height;
    }

    public void bindWallpaperGrid(WallpaperDBItem wallPaperItem, GlideImageLoader<WallpaperDBItem> imageLoader, boolean hasHeaderItem, OptionType optionTypes, SelectionMatcher matcher) {
        // Nothing is loaded when thumbnailPath is null, so a recycled cell keeps its previous
        // image.
        if (wallPaperItem.thumbnailPath != null) {
            imageLoader.displayThumbnailSized(imageView, WallpaperDBItem.toWallpaperImageInfo(wallPaperItem), width, height, false);
        }
    }
}
