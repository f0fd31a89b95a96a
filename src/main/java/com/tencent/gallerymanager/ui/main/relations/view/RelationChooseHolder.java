/*
 * Shows one cluster the user can choose, with its cover image plus a ring and a selection mark
 * that appear together only when the entry is pinned. The whole cell, not just the image, uses
 * this holder as its click listener.
 */
package com.tencent.gallerymanager.ui.main.relations.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.relations.groups.ClusterHolder;

public class RelationChooseHolder extends BaseViewHolder<ClusterHolder> {

    private ImageView imageView;
    private View selectView;
    private View ringView;

    private ViewClickCallback listener;

    public RelationChooseHolder(View itemView, ViewClickCallback listener) {
        super(itemView, listener, null);
        this.listener = listener;
        imageView = itemView.findViewById(R.id.iv_image);
        selectView = itemView.findViewById(R.id.iv_select);
        ringView = itemView.findViewById(R.id.iv_ring);
        itemView.setOnClickListener(this);
    }

    public void bind(GlideImageLoader<ClusterHolder> loader, ClusterHolder holder) {
        // A null entry leaves the recycled views as they were.
        if(holder == null){
            return;
        }
        ClusterItem clusterItem = holder.cluster;
        // The cover is requested only when the cluster exists and has a non-empty cover path.
        if (clusterItem != null && !TextUtils.isEmpty(clusterItem.coverPath)) {
            loader.displayUrl(imageView, holder.cluster.coverPath);
        }
        // GONE rather than INVISIBLE is used, so the ring and mark take no space when the entry is
        // not pinned.
        ringView.setVisibility(holder.pinned ? View.VISIBLE : View.GONE);
        selectView.setVisibility(holder.pinned ? View.VISIBLE : View.GONE);
    }

}
