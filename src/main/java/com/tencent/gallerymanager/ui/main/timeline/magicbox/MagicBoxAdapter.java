/*
 * Feeds a RecyclerView of circular photo tiles with name labels, one tile per CircleItem. setItems
 * copies the caller's list and, in head mode with more than six entries, keeps only the first six.
 * In that case the sixth tile becomes a fixed "more" image that calls onMoreClick instead of
 * onItemClick. setSelected stores the highlighted position and rebinds every row, and updateBorder
 * then picks each tile's border colour.
 */
package com.tencent.gallerymanager.ui.main.timeline.magicbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.view.CircleImageView;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class MagicBoxAdapter extends RecyclerView.Adapter<MagicBoxAdapter.PhotoHolder> {
    private Context context;
    /**
     * Holds the very list passed to setItems, not a copy, so getAllItems can return every entry
     * even when the shown list is cut down to six.
     */
    private ArrayList<CircleItem> allItems;
    /**
     * The list the rows are bound from: a fresh copy of the input, or its first six entries when
     * limited.
     */
    private ArrayList<CircleItem> items;
    private OnPhotoClickListener listener = null;
    /**
     * -1 matches no adapter position, so no tile is highlighted until setSelected is called.
     */
    private int selectedPosition = -1;
    private GlideImageLoader imageLoader;
    /**
     * Read when view holders are created and when setItems runs, so it must be set before both for
     * the head layout and the six-tile limit to apply.
     */
    private boolean headMode = false;
    private Boolean selected = false;
    /**
     * True only after setItems has cut a head-mode list down to six. It turns position 5 into the
     * "more" tile.
     */
    private boolean limited = false;

    public void setHeadMode(boolean headMode) {
        this.headMode = headMode;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public MagicBoxAdapter(Context context, GlideImageLoader loader) {
        this.context = context;
        this.imageLoader = loader;
    }

    public interface OnPhotoClickListener {
        void onItemClick(View v, int position);

        void onMoreClick();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // The layout depends on headMode at creation time only. Holders already created keep their
        // layout if the mode changes later.
        if (headMode) {
            v = LayoutInflater.from(context).inflate(R.layout.item_box_circle_head_photo, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.item_box_circle_activity_photot, parent, false);
        }
        return new PhotoHolder(v);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, final int position) {
        // The position is captured when the row is bound. It stays correct because every data
        // change here calls notifyDataSetChanged, which rebinds all rows.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With 10 items in head mode, positions 0–4 report onItemClick and position 5
                    // reports onMoreClick. Without the limit, every position reports onItemClick.
                    if (limited && position == 5) {
                        listener.onMoreClick();
                    } else {
                        listener.onItemClick(v, position);
                    }
                }
            }
        });
        if (!CollectionUtils.isCollectionEmpty(items)) {
            CircleItem item = items.get(position);
            if (limited) {
                if (position == 5) {
                    loadLastItem(holder);
                    // The "more" tile has no label, and it passes false so its border never takes
                    // the selected colour.
                    holder.label.setText("");
                    updateBorder(position, holder, false);
                } else {
                    // In the limited list, regular tiles load through the sized call with the
                    // default account image as placeholder.
                    imageLoader.displayUrlSized(holder.photo, item.mPath, R.mipmap.account_default, 0);
                    holder.label.setText(item.mName);
                    updateBorder(position, holder, selected);
                }
            } else {
                imageLoader.displayUrl(holder.photo, item.mPath);
                holder.label.setText(item.mName);
                updateBorder(position, holder, selected);
            }
        }

    }

    private void loadLastItem(PhotoHolder holder) {
        // The placeholder is the same drawable being loaded, so the tile never shows an empty
        // frame while Glide decodes it.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.bg_magci_circle_last_item);

        com.bumptech.glide.Glide.with(context)
                .asDrawable()
                .load(R.mipmap.bg_magci_circle_last_item)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .apply(requestOptions)
                .apply(RequestOptions.circleCropTransform())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(holder.photo);
    }

    /**
     * The width is always 2dp. The border is blue only when this row is selectedPosition and the
     * selected flag is true; otherwise it gets the standard line colour.
     */
    private void updateBorder(int position, PhotoHolder holder, Boolean selected) {
        if (position == selectedPosition) {
            // 处理选中态
            if (selected) {
                holder.photo.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2.0f));
                holder.photo.setBorderColor(GalleryActionUtils.getColor(R.color.moment_blue));
            } else {
                holder.photo.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2.0f));
                holder.photo.setBorderColor(GalleryActionUtils.getColor(R.color.standard_line_bg));
            }
        } else {
            holder.photo.setBorderColor(GalleryActionUtils.getColor(R.color.standard_line_bg));
            holder.photo.setBorderWidth(GalleryActionUtils.dpToPxNoActivity(2.0f));
        }
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isCollectionEmpty(items)) {
            return 0;
        }
        return items.size();
    }

    public void setItems(ArrayList<CircleItem> items) {
        // Resets the limit on every call, so a later short list drops the "more" tile.
        this.limited = false;
        // An empty or null input clears the shown rows but leaves allItems pointing at the
        // previous list.
        if (CollectionUtils.isCollectionEmpty(items)) {
            if (this.items != null) {
                this.items.clear();
            }
        } else {
            allItems = items;
            // Only head mode limits the list. Exactly six items are shown in full, with no "more"
            // tile.
            if (headMode && items.size() > 6) {
                limited = true;
                this.items = new ArrayList<>(items.subList(0, 6));
            } else {
                this.items = new ArrayList<>(items);
            }
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Empties the shown rows only. allItems and limited are not touched.
        if (CollectionUtils.isCollectionNotEmpty(items)) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    class PhotoHolder extends RecyclerView.ViewHolder {

        CircleImageView photo;
        TextView label;

        public PhotoHolder(View itemView) {
            super(itemView);

            photo = (CircleImageView) itemView.findViewById(R.id.iv_photo_circle);
            label = (TextView) itemView.findViewById(R.id.tv_text_mark);
        }
    }

    public ArrayList<CircleItem> getAllItems() {
        return allItems;
    }

    public void setSelected(int position, boolean selected) {
        // The position and flag are kept together. Passing false leaves that tile with the
        // standard border even though it is the tracked position.
        this.selectedPosition = position;
        this.selected = selected;
        notifyDataSetChanged();
    }
}
