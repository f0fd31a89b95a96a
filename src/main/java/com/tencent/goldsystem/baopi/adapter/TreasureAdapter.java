/*
 * Feeds a RecyclerView with TaskReward items shown in the treasure item layout, one holder per
 * row.
 */
package com.tencent.goldsystem.baopi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gold.model.TaskReward;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.holder.TreasureItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TreasureAdapter extends RecyclerView.Adapter<TreasureItemViewHolder> {

    /**
     * Created once and never replaced, so it is never null.
     */
    private List<TaskReward> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull TreasureItemViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, items)) {
            holder.bindTreasureItem(items.get(position));
        }
    }

    @NonNull
    @Override
    public TreasureItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_treasure_view, parent, false);
        return new TreasureItemViewHolder(itemView);
    }

    public void setItems(List<TaskReward> list) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list don't show; a null list throws NullPointerException from addAll after the old items
        // are cleared. Observers are not notified here.
        items.clear();
        items.addAll(list);
    }
}
