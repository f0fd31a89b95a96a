/*
 * Inflates the baby_album_timeline_nodata_image layout for BabyAlbumItem entries in the feed list.
 * The item itself is never read, so every such entry shows the same static view and binding does
 * nothing.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAlbumItem;

import common.feed.list.ItemBinder;

public final class TimelineNoDataImageAdapter implements ItemBinder<TimelineNoDataImageAdapter.TimelineNoDataImageHolder, BabyAlbumItem> {
    /**
     * Left empty because no field of the BabyAlbumItem is shown, so nothing differs between items.
     */
    @Override
    public void onBindViewHolder(TimelineNoDataImageHolder timelineNoDataImageHolder, BabyAlbumItem babyAlbumItem) {
    }

    @Override
    public TimelineNoDataImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.baby_album_timeline_nodata_image, viewGroup, false);
        return new TimelineNoDataImageHolder(inflate);
    }

    /**
     * Holds only the inflated root view; no child views are looked up.
     */
    public static final class TimelineNoDataImageHolder extends RecyclerView.ViewHolder {
        public TimelineNoDataImageHolder(View view) {
            super(view);
        }
    }
}
