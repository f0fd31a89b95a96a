/*
 * Displays one cloud photo thumbnail in a grid: bind loads the thumbnail through the
 * GlideImageLoader, applies selection scaling when badAdapter is set, and toggles the video, GIF
 * and cloud-status marks from the item's imageInfo. setMaskState lays a mask with text over the
 * cell and hides the select mark. Clicks and long clicks on the whole item, and taps on the select
 * mark, go to the callbacks with the layout position. The bound RecentItem is kept in a field for
 * the selection helpers.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.RecentItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;

public class CloudPhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public ImageView thumbView;
    private ImageView playMarkView;
    private CloudLoadingView cloudLoadingView;
    private ImageView selectMarkView;
    private ImageView gifMarkView;
    private ImageView maskView;
    private TextView maskTextView;

    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    /**
     * The item from the latest bind; bind replaces it before any other view work.
     */
    private RecentItem item;

    public CloudPhotoHolder(View itemView, ViewClickCallback clickCallback,
                            ViewLongClickCallback longClickCallback) {
        super(itemView);

        thumbView = (ImageView) itemView.findViewById(R.id.img_photo_thumb);
        selectMarkView = itemView.findViewById(R.id.img_photo_select_mark);
        playMarkView = itemView.findViewById(R.id.photo_play_iv);
        cloudLoadingView = itemView.findViewById(R.id.photo_cloud_iv);
        maskView = itemView.findViewById(R.id.iv_mask);
        maskTextView = itemView.findViewById(R.id.tv_mask_wording);

        this.clickListener = clickCallback;
        this.longClickListener = longClickCallback;
        gifMarkView = itemView.findViewById(R.id.photo_gif_iv);

        int width = ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        int space = ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();

        selectMarkView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * Restores full size and hides the select mark; the mark's selected flag is not changed here.
     */
    private void resetState() {
        thumbView.setScaleX(1.0f);
        thumbView.setScaleY(1.0f);
        selectMarkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Scales the thumbnail to 80% when the item's own selected flag is set and back to 100%
     * otherwise, and mirrors that flag on the select mark. clearAnimation runs first so a running
     * animation cannot override the scale.
     */
    private void applySelected(RecentItem trunkItem) {
        if (trunkItem.selected) {
            thumbView.clearAnimation();
            thumbView.setScaleX(0.8f);
            thumbView.setScaleY(0.8f);
            selectMarkView.setSelected(trunkItem.selected);
        } else {
            thumbView.clearAnimation();
            thumbView.setScaleX(1.0f);
            thumbView.setScaleY(1.0f);
            selectMarkView.setSelected(trunkItem.selected);
        }
    }


    /**
     * Bind data to item views
     *
     * @param item           the item to be displayed
     * @param glideLoader    load img
     * @param showCloudState shows cloud state
     */
    public void bind(RecentItem item, GlideImageLoader<RecentItem> glideLoader, boolean badAdapter,
                     boolean showCloudState, OptionType optionType,
                     SelectionMatcher matcher) {
        this.item = item;

        optionType.equals(OptionType.UPLOAD);

        glideLoader.displayThumbnail(thumbView, this.item.imageInfo);

        // In badAdapter mode the matcher is told about this holder first, then its match result
        // picks between applySelected and resetState; applySelected then sets the scale from
        // item.selected.
        if (badAdapter) {
            matcher.bindViewHolder(item, optionType, this);
            boolean selected = matcher.matches(item, optionType);
            if (selected) {
                applySelected(this.item);
            } else {
                resetState();
            }
        } else {
            // Outside that mode the select mark and both mask views are hidden, so a recycled
            // holder shows none of them.
            resetState();
            maskView.setVisibility(View.INVISIBLE);
            maskTextView.setVisibility(View.INVISIBLE);
        }

        // 处理  视频标记
        if (ImageInfoUtils.isVideo(this.item.imageInfo)) {
            playMarkView.setVisibility(View.VISIBLE);
        } else {
            playMarkView.setVisibility(View.GONE);
        }

        // 云上传图标设置
        if (showCloudState) {

            if (this.item.imageInfo.isSuccess()) {
                cloudLoadingView.showLoadingAnimated();
            } else if (this.item.imageInfo.isShown()) {
                cloudLoadingView.showLoadingStatic();
            } else if (this.item.imageInfo.isPending()) {
                cloudLoadingView.showOk(); // 成功；
            } else if (this.item.imageInfo.status == 3) {
                cloudLoadingView.showError();
            } else {
                cloudLoadingView.hide();
            }
        } else {
            cloudLoadingView.hide();
        }

        // 当为GIF时展示gif标记
        if (ImageInfoUtils.isGif(this.item.imageInfo)) {
            gifMarkView.setVisibility(View.VISIBLE);
        } else {
            gifMarkView.setVisibility(View.GONE);
        }
    }


    /*
     * 设置遮罩;
     *
     * @param enabled
     * @param info
     */
    public void setMaskState(boolean enabled, String info) {
        // When enabled, the mask and its text are shown with info and the select mark is hidden;
        // when disabled it is the reverse, and maskTextView keeps its last text because text is
        // set only when enabled.
        selectMarkView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        maskView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        maskTextView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            maskTextView.setText(info);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so Android does not also deliver a click for it;
        // it is consumed even when no callback is set.
        if (longClickListener != null) {
            longClickListener.onItemLongClick(view, getLayoutPosition());
        }
        return true;
    }
}
