/*
 * Shows file entries as three row kinds chosen by each entry's index field: 0 is a placeholder, 1
 * is an entry row drawn with the image loader, and 2 is a title row. The click listener is read
 * only when a holder is created, so setListener has to run before rows are first built; holders
 * made earlier keep the listener they got.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.FileEntry;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.CleanupEntryHolder;
import com.tencent.gallerymanager.ui.holder.EmptyHolder;
import com.tencent.gallerymanager.ui.holder.CleanupTitleHolder;

import java.util.ArrayList;

public class CleanupEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<FileEntry> items;
    private ViewClickCallback clickListener;
    private GlideImageLoader<FileEntry> imageLoader;

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, so items is non-null here.
        return items.get(position).index;
    }

    public CleanupEntryAdapter(GlideImageLoader<FileEntry> imageLoader2) {
        this.imageLoader = imageLoader2;
    }

    public void setListener(ViewClickCallback listener) {
        clickListener = listener;
    }

    public void setItems(ArrayList<FileEntry> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Returns early for a missing or empty list and for a position outside 0..size-1.
        if (items == null || items.size() <= 0 || position <= -1 || position >= items.size()) {
            return;
        }
        // Dispatch reads the entry's index again rather than the holder's type; the casts hold
        // only while that index still equals the type the holder was created with.
        switch (items.get(position).index) {
            case 0:
                ((EmptyHolder) holder).bindEmpty(items.get(position));
                break;
            case 1:
                ((CleanupEntryHolder) holder).bindData(items.get(position), imageLoader);
                break;
            case 2:
                ((CleanupTitleHolder) holder).bindTitle(items.get(position));
                break;
            default:
                break;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // The placeholder row gets no click listener.
                return new EmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cleanup_entry_void, parent, false));
            case 1:
                return new CleanupEntryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cleanup_entry, parent, false), clickListener);
            case 2:
                return new CleanupTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_cleanup_entry_singleline, parent, false), clickListener);
            default:
                // Any other index gets no holder.
                return null;
        }

    }

}
