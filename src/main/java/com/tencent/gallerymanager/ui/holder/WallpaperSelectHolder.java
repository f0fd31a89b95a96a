/*
 * Shows one wallpaper in a selection list, with a delete button shown in select mode and a select
 * mark shown once the wallpaper is loaded. Clicks on the image and on the delete button go to
 * BaseViewHolder, which reports them through the callback. The full image is loaded from imageUrl
 * when that file exists locally; otherwise the thumbnail path is used.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperViewState;

import app.storage.FileUtil;

public class WallpaperSelectHolder extends BaseViewHolder<WallpaperViewState> {
    private ImageView imageView, deleteView, selectView;

    public WallpaperSelectHolder(View itemView, ViewClickCallback viewClickCallback) {
        super(itemView, viewClickCallback, null);
        imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        selectView = (ImageView) itemView.findViewById(R.id.iv_select);
        imageView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    public void bindWallpaper(WallpaperViewState item, GlideImageLoader<WallpaperViewState> imageLoader, boolean isSelectMode) {
        // A null state or a null wrapped item leaves every view as it was.
        if (item != null && item.item != null) {
            String path = item.item.imageUrl;
            // Falls back to thumbnailPath only when imageUrl is non-empty but the file is missing;
            // an empty imageUrl is passed to displayUrl unchanged.
            if (!TextUtils.isEmpty(path)) {
                if (!FileUtil.fileExists(path)) {
                    path = item.item.thumbnailPath;
                }
            }
            if (isSelectMode) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.INVISIBLE);
            }
            // The select mark shows whether the item is marked as loaded, and it is independent of
            // select mode.
            if (item.isLoaded) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.INVISIBLE);
            }
            imageLoader.displayUrl(imageView, path);
        }
    }
}
