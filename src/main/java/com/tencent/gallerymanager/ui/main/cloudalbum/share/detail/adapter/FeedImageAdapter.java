/*
 * Binds a list of feed image items into grid cells, showing a GIF marker, a video icon, the
 * preview image and, in select mode, a selection check. updateDates copies items into an internal
 * list, and each bind reads the item at its position. Clicks and long clicks go to replaceable
 * callbacks with the cell's current position and the opposite of its selection state, so the
 * caller does the actual toggling. The layout manager's span provider is asked for the span size
 * of each position while its preview loads.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedTitleAndImgBean;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FeedImageAdapter extends RecyclerView.Adapter<FeedImageAdapter.FeedImageViewHolder> {

    /**
     * Asked on every bind for the span size of the bound position.
     */
    private final FeedLayoutManager layoutManager;

    private final GlideImageLoader<String> imageLoader;

    /**
     * Internal copy of the items; positions passed to the callbacks index into this list.
     */
    private final List<FeedTitleAndImgBean.ImgItem> dates = new ArrayList<>();

    /**
     * Starts as a no-op handler so a click before any setter call still has a non-null target.
     */
    private Function2<? super Integer, ? super Boolean, Unit> clickListener = FeedAdapterDefaultClickHandler.INSTANCE;

    private Function2<? super Integer, ? super Boolean, Unit> longClickListener = FeedAdapterDefaultLongClickHandler.INSTANCE;

    /**
     * Read on every bind, so a change only shows or hides check icons in cells bound after it.
     */
    private boolean selectMode = false;

    public FeedImageAdapter(Activity activity, FeedLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.imageLoader = new GlideImageLoader<>(activity);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public FeedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedImageViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.share_item_feed_img_item,
                        parent,
                        false
                )
        );
    }

    @Override
    public void onBindViewHolder(FeedImageViewHolder holder, int position) {

        // Listeners are reattached on every bind and read the holder's layout position at click
        // time, so they report the cell's current index rather than the captured position. The
        // second argument is the inverse of the item's selection: a selected item sends false, an
        // unselected one sends true.
        holder.itemView.setOnLongClickListener(v -> {
            longClickListener.invoke(holder.getLayoutPosition(), !dates.get(holder.getLayoutPosition()).isSelect());
            return true;
        });
        holder.itemView.setOnClickListener(v ->
                clickListener.invoke(holder.getLayoutPosition(), !dates.get(holder.getLayoutPosition()).isSelect()));

        FeedTitleAndImgBean.ImgItem imageItem = dates.get(position);
        holder.getMediaTypeView().setVisibility(imageItem.isGif() ? View.VISIBLE : View.GONE);

        holder.getVideoIcon().setVisibility(imageItem.isVideo() ? View.VISIBLE : View.GONE);

        // The span lookup and the image load share one guard; any exception is printed and binding
        // carries on with the selection icon.
        try {
            if (layoutManager.getSpanProvider().getSpanSize(position) >= 4) {
                imageLoader.displayPreview(holder.getImage(), imageItem.getUrl());
            } else {
                imageLoader.displayPreview(holder.getImage(), imageItem.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.getSelectIcon().setVisibility(selectMode ? View.VISIBLE : View.GONE);

        // In select mode a selected item shows the enabled icon and an unselected one gets no
        // drawable, leaving the icon view empty; outside select mode the view is hidden and its
        // drawable is left as it was.
        if (selectMode) {
            Drawable iconRes = imageItem.isSelect()
                    ? GalleryActionUtils.getDrawableRes(R.mipmap.icon_blue_enable)
                    : null;
            holder.getSelectIcon().setImageDrawable(iconRes);
        }
    }

    /**
     * Replaces the contents with the items of the given list without notifying any observer, so
     * the caller must trigger a refresh for the RecyclerView to show the change.
     */
    public void updateDates(List<FeedTitleAndImgBean.ImgItem> dates) {
        this.dates.clear();
        this.dates.addAll(dates);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Returns the stored callback through an unchecked cast from its wildcard type.
     */
    @SuppressWarnings("unchecked")
    public Function2<Integer, Boolean, Unit> getClickListener() {
        return (Function2<Integer, Boolean, Unit>) clickListener;
    }

    public void setClickListener(Function2<? super Integer, ? super Boolean, Unit> clickListener) {
        this.clickListener = clickListener;
    }

    @SuppressWarnings("unchecked")
    public Function2<Integer, Boolean, Unit> getLongClickListener() {
        return (Function2<Integer, Boolean, Unit>) longClickListener;
    }

    public void setLongClickListener(Function2<? super Integer, ? super Boolean, Unit> longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Holds the four child views of one cell, found once when the holder is created, so binds
     * reuse them.
     */
    public static final class FeedImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;

        private final ImageView selectIcon;

        private final View mediaTypeView;

        private final View videoIcon;

        public FeedImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_img);
            selectIcon = view.findViewById(R.id.iv_select);
            mediaTypeView = view.findViewById(R.id.media_type);
            videoIcon = view.findViewById(R.id.iv_video);
        }

        public ImageView getImage() {
            return image;
        }

        public ImageView getSelectIcon() {
            return selectIcon;
        }

        public View getMediaTypeView() {
            return mediaTypeView;
        }

        public View getVideoIcon() {
            return videoIcon;
        }
    }
}
