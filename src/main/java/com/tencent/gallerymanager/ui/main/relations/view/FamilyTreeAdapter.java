/*
 * Backs the family-tree list, where each CountedCluster's count field picks the row type: 1 is a
 * header showing avatars from headItems, 2 is a grid cell one third of the usable width wide, and
 * 3 is a full-width section row. Rows come from items and the header avatars from headItems; both
 * are plain setters. The listener is handed to every holder's constructor, so it must be set
 * before the RecyclerView creates holders. One GlideImageLoader is shared by every bind call.
 */
package com.tencent.gallerymanager.ui.main.relations.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.relations.groups.CountedCluster;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

public class FamilyTreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Avatars for the header row, passed whole to FamilyTreeHeadHolder.bindAvatars, which fills
     * one avatar slot per entry; it must be set before a type-1 row is bound and hold at most
     * seven entries.
     */
    private ArrayList<CountedCluster> headItems;
    /**
     * One entry per list position; each entry's count decides that row's view type.
     */
    private ArrayList<CountedCluster> items;
    private GlideImageLoader<CountedCluster> loader;
    private ViewClickCallback listener;
    private int itemWidth;
    private int itemHeight;

    public FamilyTreeAdapter(Context context, GlideImageLoader<CountedCluster> loader) {
        this.loader = loader;
        // Three columns share the screen width after subtracting dpToPxNoActivity(50.0F). For
        // example, with a 1080-pixel screen and 150 for that conversion, each cell is (1080 - 150)
        // / 3 = 310 wide, and the next line makes it 310 + 150 = 460 tall. That leaves extra
        // height below the avatar, which FamilyTreeItemHolder makes square at the cell width.
        itemWidth = (ScreenUtils.getScreenWidth(context) - GalleryActionUtils.dpToPxNoActivity(50.0F)) / 3;
        itemHeight = itemWidth + GalleryActionUtils.dpToPxNoActivity(50.0F);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is the cluster's count value itself, so count 1 gives the header, 2 a grid
        // cell and 3 a section. An out-of-range position or a null entry falls back to 2.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            CountedCluster clusterItem = items.get(position);
            if (clusterItem != null) {
                return clusterItem.count;
            }
        }
        return 2;
    }

    public CountedCluster getItem(int position) {
        if (GalleryActionUtils.isValidIndex(position, items)) {
            return items.get(position);
        }
        return null;
    }

    public void setHeadItems(ArrayList<CountedCluster> headItems) {
        this.headItems = headItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside items are skipped without binding.
        if (!GalleryActionUtils.isValidIndex(position, items)) return;
        switch (holder.getItemViewType()) {
            case 1: {
                // The header spans the full screen width, and its height is fixed at 1.2527778
                // times that width; at 1080 pixels wide that is (int) 1353.00 = 1353.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = ScreenUtils.getScreenWidth(AppContextHolder.appContext);
                layoutParams.height = (int) (layoutParams.width * 1.2527778F);
                holder.itemView.setLayoutParams(layoutParams);
                ((FamilyTreeHeadHolder) holder).bindAvatars(headItems, loader);
                break;
            }
            case 2: {
                // Layout params are set before bind because FamilyTreeItemHolder copies this width
                // into its avatar height to keep the avatar square.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                holder.itemView.setLayoutParams(layoutParams);
                ((FamilyTreeItemHolder) holder).bind(items.get(position), loader, false, null, null);
                break;
            }
            case 3: {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = GalleryActionUtils.dpToPxNoActivity(60.0F);
                holder.itemView.setLayoutParams(layoutParams);
                ((FamilyTreeSectionHolder) holder).bind(items.get(position), loader, false, null, null);
                break;
            }
            default: {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = GalleryActionUtils.dpToPxNoActivity(60.0F);
                holder.itemView.setLayoutParams(layoutParams);
                ((FamilyTreeSectionHolder) holder).bind(items.get(position), loader, false, null, null);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_family_tree_head, parent, false);
                // The listener is captured at construction, so a later setListener call does not
                // reach holders that already exist.
                holder = new FamilyTreeHeadHolder(view, listener);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_family_tree_item, parent, false);
                holder = new FamilyTreeItemHolder(view, listener);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_family_tree_section, parent, false);
                holder = new FamilyTreeSectionHolder(view, listener);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_family_tree_item, parent, false);
                holder = new FamilyTreeItemHolder(view, listener);
        }
        return holder;
    }

    public void setListener(ViewClickCallback listener) {
        this.listener = listener;
    }

    /**
     * This only replaces the reference; the caller has to notify the adapter for the list to
     * redraw.
     */
    public void setItems(ArrayList<CountedCluster> items) {
        this.items = items;
    }

}
