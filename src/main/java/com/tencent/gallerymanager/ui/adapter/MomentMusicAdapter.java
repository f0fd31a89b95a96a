/*
 * Shows a caller-supplied list of MomentMusicWrapper entries, one MusicItemHolder row each.
 * setItems and setItemListener only store references, so the caller must notify the adapter after
 * changing the items. The listener should also be set before any rows are created.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.MomentMusicWrapper;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.MusicItemHolder;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class MomentMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MomentMusicWrapper> items;
    private ViewClickCallback listener;

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_music_holder, parent, false);
        return new MusicItemHolder(view, listener);
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not notify the RecyclerView; a null
     * list gives zero rows.
     */
    public void setItems(ArrayList<MomentMusicWrapper> items) {
        this.items = items;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding when the list is empty or the position is out of range.
        if (CollectionUtils.isCollectionEmpty(items) || position < 0 || position >= items.size()) {
            return;
        }
        ((MusicItemHolder) holder).bind(items.get(position));
    }

    public MomentMusicWrapper getItem(int position) {
        // Returns null for a null or empty list, or for a position outside 0 to getItemCount()-1.
        if (null == items || items.isEmpty() || position < 0 || position >= getItemCount()) {
            return null;
        }
        return items.get(position);
    }

    public void setItemListener(ViewClickCallback listener) {
        this.listener = listener;
    }
}
