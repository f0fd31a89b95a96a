/*
 * Shows a wallpaper thumbnail in a grid cell at the fixed width and height given at construction,
 * and shows newMarkView for the first nine adapter positions. The whole cell is registered as a
 * click target, and its click callback goes to BaseViewHolder.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperInfo;

public class WallpaperViewHolder extends BaseViewHolder<WallpaperInfo> {

    private ImageView thumbnailView;
    private int thumbWidth;
    private int thumbHeight;

    private ImageView newMarkView;

    public WallpaperViewHolder(View view, int thumbWidth, int thumbHeight,
                               ViewClickCallback viewClickCallback) {
        super(view, viewClickCallback, null);
        // Registers this holder, as a BaseViewHolder, as the whole cell's click listener.
        view.setOnClickListener(this);
        thumbnailView = (ImageView) view.findViewById(R.id.iv_content);
        newMarkView = (ImageView) view.findViewById(R.id.iv_new_mark);
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    public void bind(WallpaperInfo data, GlideImageLoader<WallpaperInfo> imageLoader, boolean isSelectOptionShowing, OptionType optionType, SelectionMatcher selectionMatcher) {
        // Both url and thumbnail must be non-empty, but only the thumbnail is loaded. If either is
        // empty, no load starts and the ImageView keeps whatever a previous bind left in it.
        if (!TextUtils.isEmpty(data.url) && !TextUtils.isEmpty(data.thumbnail)) {
            imageLoader.displayCustomSized(thumbnailView, thumbWidth, thumbHeight, data.thumbnail);
        }
        // Positions 0 to 8 show the mark. Position 9 and later set it to INVISIBLE, which keeps
        // its space in the layout.
        if (getAdapterPosition() < 9) {
            newMarkView.setVisibility(View.VISIBLE);
        } else {
            newMarkView.setVisibility(View.INVISIBLE);
        }
    }
}
