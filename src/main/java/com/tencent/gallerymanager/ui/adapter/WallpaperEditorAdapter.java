/*
 * Shows the wallpaper list in a RecyclerView, one holder per entry, and lets the caller remove an
 * entry or mark one as the chosen one. The list passed to the constructor is kept by reference, so
 * removeItem and selectItem change the caller's data in place.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.WallpaperSelectHolder;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperViewState;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class WallpaperEditorAdapter extends RecyclerView.Adapter<WallpaperSelectHolder> {
    private ViewClickCallback itemListener;
    private ArrayList<WallpaperViewState> wallpapers;
    private GlideImageLoader<WallpaperViewState> imageLoader;

    public WallpaperEditorAdapter(ArrayList<WallpaperViewState> wallpapers, GlideImageLoader<WallpaperViewState> loader, ViewClickCallback listener) {
        this.wallpapers = wallpapers;
        this.imageLoader = loader;
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return (wallpapers != null && wallpapers.size() > 0) ? wallpapers.size() : 0;
    }

    /**
     * Ignores indexes rejected by isValidIndex. It uses notifyItemRemoved, so only the rows after
     * the removed one shift and rebind.
     */
    public void removeItem(final int gipPos) {
        if (GalleryActionUtils.isValidIndex(gipPos, wallpapers)) {
            wallpapers.remove(gipPos);
            this.notifyItemRemoved(gipPos);
        }
    }

    @Override
    public void onBindViewHolder(WallpaperSelectHolder holder, int position) {
        // Binding is skipped when the index is invalid or no image loader was given, leaving
        // whatever the recycled holder showed before.
        if (GalleryActionUtils.isValidIndex(position, wallpapers) && imageLoader != null) {
            holder.bindWallpaper(wallpapers.get(position), imageLoader,true);
        }
    }

    @Override
    public WallpaperSelectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_wallpaper_editor_item, viewGroup, false);
        return new WallpaperSelectHolder(v, itemListener);
    }

    /**
     * Marks only the entry at position as loaded and clears the flag on every other non-null
     * entry, then redraws all rows; an invalid position changes nothing.
     */
    public void selectItem(int position){
        if (GalleryActionUtils.isValidIndex(position, wallpapers)) {
            int cnt = wallpapers.size();
            for (int i = 0; i < cnt; i++) {
                WallpaperViewState viewState = wallpapers.get(i);
                if(viewState!= null){
                    viewState.isLoaded = i == position;
                }
            }
            this.notifyDataSetChanged();
        }
    }
}
