/*
 * RecyclerView adapter with no content: it reports zero items, so RecyclerView never asks it to
 * create or bind a holder.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public void setItems(ArrayList<String> imgPaths) {
        throw null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
