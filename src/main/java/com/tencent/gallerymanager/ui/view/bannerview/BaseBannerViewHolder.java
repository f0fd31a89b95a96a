package com.tencent.gallerymanager.ui.view.bannerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one banner page.
 */
public abstract class BaseBannerViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseBannerViewHolder(View itemView) {
        super(itemView);
    }

    /** View type of the page at position (0 unless a holder says otherwise). */
    public int getItemType(int position) {
        return 0;
    }
}
