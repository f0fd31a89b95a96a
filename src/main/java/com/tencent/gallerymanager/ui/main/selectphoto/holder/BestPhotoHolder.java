/*
 * Binds one photo cell of a selectable grid. It loads the thumbnail through the Glide loader, then
 * uses the item's backup status to choose between a blocking mask with a wording and a plain,
 * selectable thumbnail. The holder itself handles taps on the thumbnail and on the mark icon, and
 * long presses on the thumbnail. The two flags fixed at construction, showBackup and forceShow,
 * let callers keep backed-up or queued photos selectable. A separate "best" label shows whenever
 * the item is marked.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ToggleItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

public class BestPhotoHolder extends BaseViewHolder<ToggleItem> {
    public ImageView thumbIv;
    private ImageView thumbMarkIv;
    private ImageView selectMask;
    private TextView selectMaskWording, selectMaskBest;
    /**
     * When false, items with status 2 are masked as already backed up and are always drawn
     * unselected.
     */
    private boolean showBackup;
    /**
     * When true, the queued-status check in bind is skipped, so statuses 0, 1, 3 and 4 fall
     * through to the status-2 check and the plain branch.
     */
    private boolean forceShow;

    public BestPhotoHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback viewLongClickCallback, boolean showBackup, boolean forceShow) {
        super(itemView, viewClickCallback, viewLongClickCallback);
        this.showBackup = false;
        this.forceShow = false;
        thumbIv = (ImageView) itemView.findViewById(R.id.photo_thumb_iv);
        thumbMarkIv = (ImageView) itemView.findViewById(R.id.photo_thumb_mark_iv);
        thumbMarkIv.setOnClickListener(this);
        selectMask = (ImageView) itemView.findViewById(R.id.holder_select_mask);
        selectMaskWording = (TextView) itemView.findViewById(R.id.holder_select_mask_wording);
        selectMaskBest = (TextView) itemView.findViewById(R.id.holder_select_mask_best);
        thumbIv.setOnClickListener(this);
        thumbIv.setOnLongClickListener(this);

        // return values are not used here
        ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();

        this.showBackup = showBackup;
        this.forceShow = forceShow;
    }

    /**
     * Switches between the masked look and the normal look. With enable true the mark icon is
     * hidden and the mask and its wording are shown; with false it is the reverse. The text is set
     * in both cases, so callers pass a string id even when unmasking, and the text then stays
     * invisible.
     */
    private void setMask(boolean enable, int wordingId) {
        thumbMarkIv.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
        selectMask.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        selectMaskWording.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        selectMaskWording.setText(selectMaskWording.getContext().getString(wordingId));
    }

    /**
     * Selected thumbnails shrink to 80% scale and unselected ones go back to full size.
     * clearAnimation runs first so that a running animation cannot override the new scale.
     */
    private void setSelectedState(boolean selected) {
        if (selected) {
            thumbIv.clearAnimation();
            thumbIv.setScaleX(0.8f);
            thumbIv.setScaleY(0.8f);
            thumbMarkIv.setSelected(selected);
        } else {
            thumbIv.clearAnimation();
            thumbIv.setScaleX(1.0f);
            thumbIv.setScaleY(1.0f);
            thumbMarkIv.setSelected(selected);
        }
    }

    /**
     * Thumbnail loading and mask state are decided separately. The thumbnail loads only for type-1
     * items that have a path and a loader, while the mask logic runs for any item with image info.
     * Selection comes from textItem.selected, not from the isSelected argument.
     */
    public void bind(ToggleItem textItem, GlideImageLoader<ToggleItem> glideImageLoader, boolean isSelected, OptionType optionType, SelectionMatcher matcher) {
        // item type 1 is a photo item
        if (textItem != null
                && textItem.itemType == 1
                && textItem.imageInfo != null
                && textItem.imageInfo.path != null
                && glideImageLoader != null) {
            glideImageLoader.displayThumbnail(thumbIv, textItem.imageInfo);
        }
        if (textItem != null && textItem.imageInfo != null) {
            // status 0, 1, 4 and 3 are shown as waiting in the backup queue
            if (!forceShow && (textItem.imageInfo.status == 0 || textItem.imageInfo.status == 1
                    || textItem.imageInfo.status == 4 || textItem.imageInfo.status == 3)) {
                // A masked cell is always drawn unselected, whatever textItem.selected holds.
                setMask(true, R.string.in_backup_queue);
                setSelectedState(false);
            } else {
                // Example: status 2 with showBackup false gives the "had backup" mask. With
                // showBackup true it reaches the else branch and shows the item's own selection.
                if (!showBackup && textItem.imageInfo.status == 2) {
                    setMask(true, R.string.had_backup);
                    setSelectedState(false);
                } else {
                    // The wording id is still applied, but it stays invisible because the mask is
                    // off.
                    setMask(false, R.string.had_backup);
                    setSelectedState(textItem.selected);
                }
            }
            // The best label depends only on marked, and it is updated even when the cell is
            // masked.
            selectMaskBest.setVisibility(textItem.marked?View.VISIBLE:View.INVISIBLE);
        }
    }


}
