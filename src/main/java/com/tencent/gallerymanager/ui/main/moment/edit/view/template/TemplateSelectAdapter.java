/*
 * Lists moment templates as cover thumbnails, marking the selected one with a visible mask and VIP
 * templates with a badge. Covers load through Glide with a placeholder color chosen by position.
 * Row taps go to a ViewClickCallback set through setOnItemClickListener, which receives the tapped
 * view and its adapter position. The adapter tracks the selection only as the value given to the
 * constructor or to setSelectedPosition.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view.template;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class TemplateSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<TemplateConfigItem> items;
    private ViewClickCallback         listener;
    /**
     * bindItem compares this against TemplateConfigItem.templateId, so it holds a template id. It
     * starts at -1.
     */
    private int                  selectedPosition     = -1;

    private static final int ITEM_TYPE_NORMAL = 1;

    /**
     * selectPosition is stored as the selected template id, and click handling is set separately
     * through setOnItemClickListener.
     */
    public TemplateSelectAdapter(ArrayList<TemplateConfigItem> items, View.OnClickListener listener, int selectPosition) {
        int width = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.moment_select_cover_width);
        int height = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.moment_select_cover_height);
        int bigWidth = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.moment_select_cover_width_big);
        int bigHeight = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.moment_select_cover_height_big);

        this.items = items;
        selectedPosition = selectPosition;
    }


    @Override
    public int getItemCount() {
        // items must not be null.
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TemplateConfigItem item = items.get(position);
        // The cast holds because getItemViewType returns only ITEM_TYPE_NORMAL.
        TemplateViewHolder vh = (TemplateViewHolder) holder;
        vh.bindItem(item, position);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        View view;
        // Any view type other than ITEM_TYPE_NORMAL gets the store layout and a StoreViewHolder.
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_edit_selet_temp, parent, false);
                vh = new TemplateViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_edit_selet_temp_store, parent, false);
                vh = new StoreViewHolder(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_NORMAL;
    }


    /**
     * Only stores the id. Rows already on screen keep their old mask until they are rebound, so
     * the caller has to notify the adapter.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }


    public void setOnItemClickListener(ViewClickCallback listener) {
        this.listener = listener;
    }


    public class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View vipMark;
        public View rootView;
        public RoundedImageView coverImage;
        public ImageView maskImage;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            coverImage = itemView.findViewById(R.id.iv_cover);
            maskImage = itemView.findViewById(R.id.iv_mask);
            vipMark = itemView.findViewById(R.id.vip_mark);

            itemView.setOnClickListener(this);
        }


        public void bindItem(TemplateConfigItem info, int position) {
            RequestBuilder<?> r = Glide.with(rootView.getContext()).asDrawable();
            // The placeholder color depends on position, so the same cover can show a different
            // placeholder in another slot. into() also replaces any earlier load on this
            // ImageView, so recycled rows don't show stale covers.
            r.apply(RequestOptions.centerCropTransform()).placeholder(GalleryActionUtils.getBgColorForIndex(position)).load(info.coverUrl).into(coverImage);

            // The mask shows only on the item whose templateId equals selectedPosition. INVISIBLE
            // keeps the view's space, so the row layout does not shift.
            if (info.templateId == selectedPosition) {
                maskImage.setVisibility(View.VISIBLE);
            } else {
                maskImage.setVisibility(View.INVISIBLE);
            }

            if (info.vipFlag > 0) {
                vipMark.setVisibility(View.VISIBLE);
                // This reports on every bind, so a VIP row scrolled back into view reports again.
                ReportFacade.addItem(82447);
            } else
                vipMark.setVisibility(View.INVISIBLE);

            itemView.requestLayout();
        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter is
                // updating, and the callback receives that value unchanged.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

    }


    public class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StoreViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Store rows use the same callback as template rows, so the receiver tells them apart
            // only by view or position.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
