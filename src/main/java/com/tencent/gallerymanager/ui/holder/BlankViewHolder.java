/*
 * Wraps an item view that fills a blank area of a list; it binds no data and registers no
 * listeners.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 存放空白区域
 */
public class BlankViewHolder extends RecyclerView.ViewHolder {

    /**
     * constructor
     *
     * @param itemView 一个item项
     */
    public BlankViewHolder(View itemView) {
        super(itemView);
    }

}
