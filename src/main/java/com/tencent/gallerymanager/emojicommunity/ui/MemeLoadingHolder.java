/*
 * Row that shows a traffic-light loading view; the adapter sizes it to full width and 60 dp high.
 */
package com.tencent.gallerymanager.emojicommunity.ui;

import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.meme.model.MemeBean;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;

public class MemeLoadingHolder extends BaseViewHolder<MemeBean> {

    TrafficLightLoading loadingView;

    public MemeLoadingHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView, clickListener, null);
        loadingView = itemView.findViewById(R.id.traffic_light);
    }

    public void bind(MemeBean meme, GlideImageLoader<MemeBean> imageLoader) {
        // Only makes the loading view visible, so every bean with index 1 renders the same.
        loadingView.setVisibility(View.VISIBLE);
    }
}
