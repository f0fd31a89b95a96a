/*
 * Grid cell for a GIF item: draws the image through the loader and shows a sample mark while the
 * item is selected. Taps on the GIF view go to the holder's own click handling.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

public class GifViewHolder extends BaseViewHolder<SortableImageItem> {
    public ImageView gifImage;
    public TextView sampleMarkText;

    public GifViewHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longClickListener) {
        super(itemView, listener, longClickListener);
        gifImage = (ImageView) itemView.findViewById(R.id.iv_gif_item);
        ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();
        gifImage.setOnClickListener(this);
        sampleMarkText = (TextView) itemView.findViewById(R.id.tv_gif_item_sample_mark);
    }

    /**
     * The image is drawn only when position is 1, the image info has a path and a loader is given;
     * otherwise the view keeps whatever it last showed.
     */
    public void bind(final SortableImageItem item, GlideImageLoader<SortableImageItem> callback, boolean isEditMode, OptionType lastOptions, final SelectionMatcher selectionMatcher) {
        if (item != null && item.position == 1) {
            AbsImageInfo absImageInfo = item.imageInfo;
            if (absImageInfo != null && absImageInfo.path != null && callback != null) {
                callback.displayThumbnail(gifImage, absImageInfo);
            }
        }

        // INVISIBLE keeps the mark's space in the layout, so toggling selection does not shift the
        // cell's content.
        if (item.selected) {

            sampleMarkText.setVisibility(View.VISIBLE);
        } else {
            sampleMarkText.setVisibility(View.INVISIBLE);
        }

    }
}
