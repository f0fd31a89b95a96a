package com.tencent.gallerymanager.ui.adapter.counter;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;

public abstract class SelectionMatcher {

    /**
     * SelectionCounter counts, for each key, the items for which this returns false.
     */
    public abstract boolean matches(GalleryItem galleryItem, OptionType key);

    /**
     * Lets the matcher restyle a holder that was just bound for key (e.g. grey out an item that
     * does not match). Most matchers leave the holder as it is.
     */
    public void bindViewHolder(GalleryItem galleryItem, OptionType key, RecyclerView.ViewHolder holder) {
    }
}
