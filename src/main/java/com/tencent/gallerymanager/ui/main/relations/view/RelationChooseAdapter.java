/*
 * Feeds a grid of cluster covers to choose from. Every row uses one layout and a
 * RelationChooseHolder, bound with the shared loader and the entry at its position. The listener
 * and loader are fixed at construction. setItems only replaces the list reference, so the caller
 * must notify the adapter after calling it.
 */
package com.tencent.gallerymanager.ui.main.relations.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.relations.groups.ClusterHolder;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class RelationChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private GlideImageLoader<ClusterHolder> loader;
    private ArrayList<ClusterHolder> items;
    private ViewClickCallback listener;

    public RelationChooseAdapter(GlideImageLoader<ClusterHolder> loader, ViewClickCallback listener) {
        this.listener = listener;
        this.loader = loader;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(ArrayList<ClusterHolder> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null or empty items and out-of-range positions are skipped without binding.
        if (CollectionUtils.isCollectionEmpty(items) || position < 0 || position >= items.size()) return;
        View itemView = holder.itemView;
        // The cast requires a GridLayoutManager on the RecyclerView. Each cell's width comes from
        // the grid, while its height is forced to dpToPxNoActivity(110.0F).
        RecyclerView.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.height = GalleryActionUtils.dpToPxNoActivity(110.0F);
        itemView.setLayoutParams(layoutParams);
        ((RelationChooseHolder) holder).bind(loader, items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row shares this layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_relation_choose, parent, false);
        return new RelationChooseHolder(view, listener);
    }

}
