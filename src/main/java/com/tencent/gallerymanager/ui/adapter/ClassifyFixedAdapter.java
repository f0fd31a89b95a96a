/*
 * Shows a list of media items, one row per item, all built from the same fixed layout and bound
 * through a holder that shares the adapter's click callback. setItems only stores the list
 * reference, so asking the view to refresh is left to the caller.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.MediaItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.ClassifyViewHolder;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class ClassifyFixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MediaItem> items;
    private ViewClickCallback clickListener;

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null for a negative position, a position at or past the end, or when no list has
     * been set yet.
     */
    public MediaItem getItem(int position) {
        if (position >= 0 && items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public ClassifyFixedAdapter(ViewClickCallback clickListener2) {
        clickListener = clickListener2;
    }

    public void setItems(ArrayList<MediaItem> mediaItems) {
        items = mediaItems;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding for a null or empty list or an out-of-range position; a null item at a
        // valid position also leaves the holder as it was.
        if (CollectionUtils.isCollectionEmpty(items) || position <= -1 || position >= items.size()) {
            return;
        }

        MediaItem mediaItem = items.get(position);
        if (mediaItem != null) {
            ClassifyViewHolder mHolder = (ClassifyViewHolder) holder;
            mHolder.bind(mediaItem);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_itme_fixed, parent, false);
        return new ClassifyViewHolder(itemView, clickListener);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder created for position 3 is only reused
        // at position 3; onCreateViewHolder ignores the type, so all rows share one layout.
        return position;
    }
}
