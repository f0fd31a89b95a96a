/*
 * Feeds a RecyclerView with DrawItemWrapper rows, each shown by an EffectHolder inflated from a
 * single layout. The adapter keeps its own list, which setItems refills. The click callback is
 * handed to each holder when the holder is created, so a callback set through setListener reaches
 * only holders made after the call.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.DrawItemWrapper;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.EffectHolder;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

public class ExcitingEffectAdapter extends RecyclerView.Adapter<EffectHolder> {
    private ViewClickCallback listener;
    private ArrayList<DrawItemWrapper> items;

    public ExcitingEffectAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits made through it change what the
     * adapter shows without any notify call.
     */
    public ArrayList<DrawItemWrapper> getItems() {
        return items;
    }

    public DrawItemWrapper getItem(int pos) {
        DrawItemWrapper mItem = null;
        if (items != null && pos > -1 && pos < items.size()) {
            mItem = items.get(pos);
        }
        return mItem;
    }

    /**
     * The list is cleared before the input is checked, so an input that CollectionUtils reports as
     * empty leaves the adapter with no rows. A non-empty input is copied in, so later changes to
     * the caller's list do not show. No notify method is called here.
     */
    public void setItems(ArrayList<DrawItemWrapper> list) {
        items.clear();
        if (CollectionUtils.isCollectionEmpty(list)) {
            return;
        }
        items.addAll(list);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        if (items != null && position > -1 && position < items.size()) {
            DrawItemWrapper temp = items.get(position);
            // Only the item varies per row; the other arguments are fixed at null or false for
            // every binding.
            holder.bindEffect(temp, null, false, null, null);
        }
    }

    @NonNull
    @Override
    public EffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_excting_effect_view, parent, false);
        return new EffectHolder(vh, listener);
    }

    public void setListener(ViewClickCallback listener) {
        this.listener = listener;
    }
}
