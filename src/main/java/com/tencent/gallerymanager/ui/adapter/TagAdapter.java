/*
 * Shows FileKey entries in a RecyclerView as three kinds of rows, chosen by each entry's
 * sourceType: 1 gives a section header, 2 a tag row and 3 a footer. Any other value gets a tag
 * holder. Holders are built with the click callbacks and the section index map that are current
 * when each holder is created, so values set afterwards do not reach holders that already exist.
 * The list is held by reference, and setItems replaces it without notifying the RecyclerView.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.EmptyViewHolder;
import com.tencent.gallerymanager.ui.holder.SectionViewHolder;
import com.tencent.gallerymanager.ui.holder.TagViewHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<FileKey> items;
    ViewClickCallback listener;
    ViewLongClickCallback longListener;
    /**
     * -1 means no extra height has been set, and the footer then gets height 0.
     */
    private int extraHeight = -1;
    private HashMap<Integer, Integer> sectionIndexes;

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the entry's sourceType itself, which both onCreateViewHolder and
        // onBindViewHolder switch on.
        return items.get(position).sourceType;
    }

    public interface OnTagSelectListener {
        public void onTagSelected(ArrayList<String> tag, FileKey key);
    }

    public TagAdapter(Context context, ArrayList<FileKey> datas) {
        this.items = datas;
    }

    public FileKey getItem(int position) {
        return (position >= 0 && items != null && position < items.size()) ? items.get(position) : null;
    }

    public void setExtraHeight(int height) {
        extraHeight = height;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            final FileKey bean = items.get(position);
            // Switches on the holder's type, fixed when it was created, rather than re-reading the
            // entry; holders of any type outside 1 to 3 are left as created.
            switch (holder.getItemViewType()) {
                case 2:
                    ((TagViewHolder) holder).bind(bean);
                    break;
                case 1:
                    ((SectionViewHolder) holder).bind(bean);
                    break;
                case 3:
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    // For example, an extraHeight of 120 gives 120 plus the result of converting 0
                    // dp, while the default -1 collapses the footer to 0.
                    lp.height = extraHeight == -1 ? 0 : extraHeight + GalleryActionUtils.dpToPxNoActivity(0.0F);
                    holder.itemView.setLayoutParams(lp);
                    ((EmptyViewHolder) holder).bind(bean);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View vh;
        switch (viewType) {
            case 2:
                vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tag, parent, false);
                holder = new TagViewHolder(vh, listener, longListener);
                break;
            case 1:
                vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tag_section, parent, false);
                // The holder receives the map reference held at this moment; a later
                // setSectionIndexes does not reach holders already created.
                holder = new SectionViewHolder(vh, listener, longListener, sectionIndexes);
                break;
            case 3:
                vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tag_footer, parent, false);
                holder = new EmptyViewHolder(vh, listener, longListener);
                break;
            default:
                vh = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tag, parent, false);
                holder = new TagViewHolder(vh, listener, longListener);
                break;
        }

        return holder;
    }

    public void setListener(ViewClickCallback listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list reference without calling any notify method.
     */
    public void setItems(ArrayList<FileKey> items) {
        this.items = items;
    }

    public void setSectionIndexes(HashMap<Integer, Integer> sectionIndexes) {
        this.sectionIndexes = sectionIndexes;
    }
}
