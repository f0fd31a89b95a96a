package com.tencent.gallerymanager.ui.main.moment.banner;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;

/**
 * One template cell of a template list (item_make_moment): the cover, animated (dynamicCoverUrl)
 * while autoPlay is on and the cell is one of the playing positions the adapter shares, and the
 * clicks on the cell and on its make button handed to the listener with the cell's position.
 */
public class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView coverView;
    private final ViewClickCallback clickListener;
    /** Positions whose covers play; shared with the adapter, which updates them on scroll. */
    private final Integer[] playingPositions;

    public TemplateViewHolder(View itemView, ViewClickCallback clickListener, Integer[] playingPositions) {
        super(itemView);
        this.coverView = itemView.findViewById(R.id.iv_preview);
        this.clickListener = clickListener;
        this.playingPositions = playingPositions;
        itemView.setOnClickListener(this);
        View make = itemView.findViewById(R.id.btn_make_video);
        if (make != null) {
            make.setOnClickListener(this);
        }
    }

    public void bind(TemplateConfigItem item, int position, boolean autoPlay) {
        if (item == null || coverView == null) {
            return;
        }
        String url = item.coverUrl;
        if (autoPlay && isPlayingPosition(position) && !TextUtils.isEmpty(item.dynamicCoverUrl)) {
            url = item.dynamicCoverUrl;
        }
        Glide.with(coverView.getContext()).load(url).into(coverView);
    }

    private boolean isPlayingPosition(int position) {
        if (playingPositions == null) {
            return false;
        }
        for (Integer p : playingPositions) {
            if (p != null && p == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The listeners tell a tap on the cell (item_make_moment) from one on its make button by id.
            View cell = itemView.findViewById(R.id.item_make_moment);
            clickListener.onItemClick(v == itemView && cell != null ? cell : v, getAdapterPosition());
        }
    }
}
