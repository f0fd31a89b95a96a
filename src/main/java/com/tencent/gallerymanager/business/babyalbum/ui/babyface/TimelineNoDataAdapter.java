/*
 * Inflates the baby_album_timeline_nodata layout for EmptyBean entries in the feed list. The
 * layout carries no per-item data, so each such entry shows the same static view and binding does
 * nothing.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.EmptyBean;

import common.feed.list.ItemBinder;

public final class TimelineNoDataAdapter implements ItemBinder<TimelineNoDataAdapter.TimelineNoDataHolder, EmptyBean> {
    /**
     * Left empty because the holder has no child views to fill and the EmptyBean is never read.
     */
    @Override
    public void onBindViewHolder(TimelineNoDataHolder timelineNoDataHolder, EmptyBean emptyBean) {
    }

    @Override
    public TimelineNoDataHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.baby_album_timeline_nodata, viewGroup, false);
        return new TimelineNoDataHolder(inflate);
    }

    /**
     * Holds only the inflated root view; no child views are looked up.
     */
    public static final class TimelineNoDataHolder extends RecyclerView.ViewHolder {
        public TimelineNoDataHolder(View view) {
            super(view);
        }
    }
}
