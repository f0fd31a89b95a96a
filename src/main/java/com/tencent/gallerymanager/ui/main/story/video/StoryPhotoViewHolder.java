package com.tencent.gallerymanager.ui.main.story.video;

import android.view.View;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;

/**
 * One photo of a story video as a thumbnail; a tap on it goes to the click callback.
 */
public class StoryPhotoViewHolder extends BaseViewHolder<TextItem> {
    private ImageView thumbIv;

    public StoryPhotoViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback longClickListener) {
        super(itemView, clickListener, longClickListener);
        thumbIv = (ImageView) itemView.findViewById(R.id.photo_thumb_iv);
        thumbIv.setOnClickListener(this);
        thumbIv.setOnLongClickListener(this);
    }

    /**
     * Only type 1 items that carry an image are shown. While selection is on, the matcher of the
     * current mode may restyle the cell.
     */
    public void bind(TextItem item, GlideImageLoader<TextItem> imageLoader, boolean selectable, OptionType mode, SelectionMatcher matcher) {
        if (item == null || item.itemType != 1 || item.imageInfo == null) {
            return;
        }
        imageLoader.displayThumbnail(thumbIv, item.imageInfo);
        if (selectable && matcher != null) {
            matcher.bindViewHolder(item, mode, this);
        }
    }
}
