/*
 * Supplies wallpaper category tiles to a RecyclerView, each bound from an ImageEntry at a fixed
 * pixel size. Sizes come from ThumbLayoutConfig in the constructor. Items arrive through
 * replaceItems, and the click callback through setClickListener, which only reaches holders
 * created after it is set.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageEntry;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.WallpaperCategoryHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

public class WallpaperCategoryAdapter extends RecyclerView.Adapter<WallpaperCategoryHolder> {
    private ArrayList<ImageEntry> items = new ArrayList<>();
    private GlideImageLoader<ImageEntry> imageLoader;
    private ViewClickCallback clickListener;
    private int itemWidth;
    private int itemHeight;

    public WallpaperCategoryAdapter(Context context, GlideImageLoader<ImageEntry> imageLoader) {
        this.imageLoader = imageLoader;
        // Width is half the side padding less 15 dp, and height is the small thumb width, both in
        // pixels; binding adds 53 dp to the height.
        itemWidth =
            ThumbLayoutConfig
                .getInstance(context)
                .getSidePaddingHalf() - GalleryActionUtils.dpToPxNoActivity(15.0F);
        itemHeight = ThumbLayoutConfig.getInstance(context).getThumbWidthSmall();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the list without notifying, so the caller must notify the RecyclerView; a null list
     * throws from addAll.
     */
    public void replaceItems(List<ImageEntry> list) {
        items.clear();
        items.addAll(list);
    }

    /*************************************************
     * Standard RecyclerView overrides
     *************************************************/
    @Override
    public void onBindViewHolder(WallpaperCategoryHolder holder, int i) {
        // Positions outside the list are skipped, leaving the holder as it was.
        if (items != null && i > -1 && i < items.size()) {
            View itemView = holder.itemView;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight + GalleryActionUtils.dpToPxNoActivity(53.0F);
            itemView.setLayoutParams(lp);
            // Bound with edit mode off and with null mode and style.
            holder.bind(items.get(i), imageLoader, false, null, null);
        }
    }

    @Override
    public WallpaperCategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v =
            LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.holder_wallpaper_category_item_view, viewGroup, false);
        // The callback is captured here, so holders created before a later setClickListener keep
        // the old one.
        return new WallpaperCategoryHolder(v, this.clickListener);
    }

    public void setClickListener(ViewClickCallback clickListener) {
        this.clickListener = clickListener;
    }
}
