/*
 * Shows one picture cell in a list. The constructor looks up the thumbnail, mark, mask and caption
 * views and makes the holder itself handle taps and long presses on the thumbnail. bind fills the
 * views from an ExtraItem. A thumbnail is requested only for items whose itemType is 1 and that
 * have an image path, while the selection overlay depends only on the item's selected flag.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ExtraItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

/**
 * 图片holder
 */
public class GifPhotoHolder extends BaseViewHolder<ExtraItem> {
    public ImageView thumbView;
    private ImageView markView;
    private ImageView selectMask;
    private TextView selectWording;

    public GifPhotoHolder(View itemView, ViewClickCallback clickCallback, ViewLongClickCallback clickLongClickCallback) {
        super(itemView, clickCallback, clickLongClickCallback);
        thumbView = (ImageView) itemView.findViewById(R.id.photo_thumb_iv);
        markView = (ImageView) itemView.findViewById(R.id.photo_thumb_mark_iv);
        // The mark view is made visible once here; bind never hides it and only toggles its
        // selected state.
        markView.setVisibility(View.VISIBLE);
        selectMask = (ImageView) itemView.findViewById(R.id.holder_select_mask);
        selectWording = (TextView) itemView.findViewById(R.id.holder_select_mask_wording);

        // Only the thumbnail gets these listeners, not the whole item view, so taps elsewhere in
        // the cell are not routed through the holder.
        thumbView.setOnClickListener(this);
        thumbView.setOnLongClickListener(this);
        ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();
    }

    public void bind(ExtraItem item, GlideImageLoader<ExtraItem> glideRequestManager, boolean isListScrolling, OptionType option, SelectionMatcher
            selectionMatcher) {
        // Loading is skipped when the item is not of type 1, has no image or path, or no loader is
        // given; the thumbnail view then keeps whatever it showed before.
        if (item != null && item.itemType == 1) {
            AbsImageInfo img = item.imageInfo;
            if ((img != null) && (img.path != null) && (glideRequestManager != null)) {
                glideRequestManager.displayThumbnail(thumbView, img);
            }
        }
        if (item == null || item.imageInfo == null) {
            return;
        }
        // Selected items show the mask and a caption holding the item's subType as text, e.g.
        // subType 3 shows "3". Unselected items hide both with INVISIBLE, so the layout keeps
        // their space.
        if (item.selected) {
            markView.setSelected(true);
            selectMask.setVisibility(View.VISIBLE);
            selectWording.setVisibility(View.VISIBLE);
            selectWording.setText(String.valueOf(item.subType));
        } else {
            markView.setSelected(false);
            selectMask.setVisibility(View.INVISIBLE);
            selectWording.setVisibility(View.INVISIBLE);
        }
    }
}
