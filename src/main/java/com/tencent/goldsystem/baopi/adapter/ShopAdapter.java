/*
 * Feeds a RecyclerView with shop TaskDetail items, inflating one item layout per row and handing
 * each holder the shared click callback.
 */
package com.tencent.goldsystem.baopi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.gold.model.TaskDetail;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.holder.ShopItemViewHolder;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopItemViewHolder> {

    private List<TaskDetail> items;
    private ViewClickCallback listener;

    public ShopAdapter(ViewClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A list never set, or set to null, counts as empty.
        if (items != null)
            return items.size();
        return 0;
    }

    public TaskDetail getItem(int index) {
        // Out-of-range or missing items give null instead of throwing.
        if (GalleryActionUtils.isValidIndex(index, items)) {
            return items.get(index);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ShopItemViewHolder holder, int position) {
        // Positions outside the list leave the holder unbound.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            holder.bindShopItem(items.get(position));
        }
    }

    @Override
    public ShopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(parent.getContext());
        View inflate = from.inflate(R.layout.holder_point_shop_item, parent, false);
        return new ShopItemViewHolder(inflate, listener);
    }

    public void setItems(List<TaskDetail> items) {
        // Only the reference is stored; the adapter does not notify observers, so the caller must
        // after changing items.
        this.items = items;
    }
}
