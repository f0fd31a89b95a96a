/*
 * Row holding a horizontal nested list of face clusters. The constructor sets up the layout
 * manager once, and each bind installs a new SameFriendAdapter over the given list and passes on
 * the click callback.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.ui.adapter.SameFriendAdapter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;

import java.util.List;

public class SameFriendViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView friendList;
    private ViewClickCallback clickListener;

    public SameFriendViewHolder(View itemView, ViewClickCallback listener) {
        super(itemView);
        this.clickListener = listener;
        friendList = (RecyclerView) itemView.findViewById(R.id.same_friend_rv);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(friendList.getContext());
        layoutManager.setModuleName("same_friend");
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        friendList.setLayoutManager(layoutManager);
    }

    /**
     * A new adapter is built on every bind, so the nested list is rebuilt from data each time
     * rather than updated in place.
     */
    public void bind(List<ClusterItem> data) {
        SameFriendAdapter adapter = new SameFriendAdapter(data, clickListener);
        friendList.setAdapter(adapter);
    }
}
