/*
 * Shows face cluster items, one per row. The list and click callback are fixed at construction and
 * every holder gets that same callback. The list is kept by reference, so changes the caller makes
 * to it appear once the view is refreshed.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.FaceClusterHolder;

import java.util.List;

public class SameFriendAdapter extends RecyclerView.Adapter<FaceClusterHolder> {

    private List<ClusterItem> friends;
    private ViewClickCallback clickListener;

    public SameFriendAdapter(List<ClusterItem> friends2, ViewClickCallback listener) {
        friends = friends2;
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The list from the constructor must be non-null, since its size is read with no check.
        return friends.size();
    }

    @Override
    public void onBindViewHolder(FaceClusterHolder holder, int position) {
        // No range or null check; the item at the position goes straight to the holder.
        holder.bindFace(friends.get(position));
    }

    @Override
    public FaceClusterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_same_friend_item, parent, false);
        return new FaceClusterHolder(itemView, clickListener);
    }

}
