/*
 * Binds one face-cluster photo cell: the image, a video or GIF overlay, and optional selection and
 * mask overlays. As in the timeline holder, the overlays sit in ViewStubs that are inflated once
 * on first need and then only switched in visibility across rebinds. bind returns early, leaving
 * every view as it was, when the element, its image info or the loader is missing, or when
 * itemType is not 1. The callbacks go to BaseViewHolder, and the row and select mark register this
 * holder as their listener.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FacePhotoItem;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.TimeUtils;

public class PhotoViewHolder extends BaseViewHolder<FacePhotoItem> {

    private RelativeLayout videoContainer;
    private ImageView videoPlayMark;
    private TextView videoDuration;
    private ViewStub videoStub;
    private ViewStub gifStub;
    private ImageView gifView;
    public ImageView thumb;
    /**
     * Null until bind or showMask inflates the edit stub; selectMark, maskView and maskText are
     * assigned at the same time.
     */
    private View selectContainer;
    private ImageView selectMark;
    private ViewStub editStub;
    private ImageView maskView;
    private TextView maskText;
    private ViewClickCallback listener;

    /**
     * The callbacks are passed to BaseViewHolder, and the click callback is also kept in listener.
     */
    public PhotoViewHolder(View itemView, ViewClickCallback callback, ViewLongClickCallback longClickCallback) {
        super(itemView, callback, longClickCallback);
        thumb = (ImageView) itemView.findViewById(R.id.img_photo_thumb);
        videoStub = (ViewStub) itemView.findViewById(R.id.vs_photo_play_iv);
        gifStub = (ViewStub) itemView.findViewById(R.id.vs_photo_gif_iv);
        editStub = (ViewStub) itemView.findViewById(R.id.vs_photo_thumb_item_edit);
        listener = callback;
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }


    /**
     * Call only after the edit stub is inflated. Returns the thumbnail to full scale and hides the
     * select mark.
     */
    private void resetSelection() {
        thumb.setScaleX(1f);
        thumb.setScaleY(1f);
        selectMark.setVisibility(View.INVISIBLE);
    }

    /**
     * The selected scale comes from ListUtils.getSelectScale for each axis (true for X, false for
     * Y) rather than a fixed value. clearAnimation runs first so a running animation does not
     * override it.
     */
    private void applySelection(FacePhotoItem photo) {
        if (photo.selected) {
            thumb.clearAnimation();
            thumb.setScaleX(ListUtils.getSelectScale(photo, true));
            thumb.setScaleY(ListUtils.getSelectScale(photo, false));
            selectMark.setSelected(photo.selected);
        } else {
            thumb.clearAnimation();
            thumb.setScaleX(1f);
            thumb.setScaleY(1f);
            selectMark.setSelected(photo.selected);
        }
    }

    private void showGif(boolean show) {
        // Inflated once and cached, because the same stub cannot be inflated a second time.
        if (show && null == gifView) {
            gifView = (ImageView) gifStub.inflate();
        }
        if (null != gifView) {
            gifView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showVideo(boolean show, GalleryItem item) {
        // There is no size-button mode here: a shown video always shows the duration label.
        if (show && null == videoContainer) {
            videoContainer = (RelativeLayout) videoStub.inflate();
            videoPlayMark = (ImageView) videoContainer.findViewById(R.id.video_play_mark);
            videoDuration = (TextView) videoContainer.findViewById(R.id.video_duration);
        }
        if (null != videoContainer) {
            videoContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            videoPlayMark.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            videoDuration.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                // signature is filled from cloudId through TimeUtils.formatDuration only when
                // cloudId is nonzero and signature is still empty. It then stays cached on the
                // item.
                if (item.imageInfo.cloudId != 0 && TextUtils.isEmpty(item.signature)) {
                    item.signature = TimeUtils.formatDuration(item.imageInfo.cloudId);
                }
                videoDuration.setText(item.signature);
            }
        }
    }

    public void bind(FacePhotoItem element, GlideImageLoader<FacePhotoItem> imageLoader, boolean selectable, OptionType editType, SelectionMatcher editable) {
        // Each of these early returns skips all updates, so a recycled holder keeps the image and
        // overlays of whatever it showed before.
        if (null == element || element.itemType != 1) return;
        if (null == element.imageInfo || null == imageLoader) {
            return;
        }
        // mediaType 1, 2 or 4 loads through displayPreview; any other value loads through
        // displayThumbnail.
        if (element.mediaType == 1
                || element.mediaType == 2
                || element.mediaType == 4) {
            imageLoader.displayPreview(thumb, element.imageInfo);
        } else {
            imageLoader.displayThumbnail(thumb, element.imageInfo);
        }
        showVideo(ImageInfoUtils.isVideo(element.imageInfo), element);
        showGif(ImageInfoUtils.isGif(element.imageInfo));
        // Same selection flow as the timeline holder: inflate on first need, hand the holder to
        // the matcher, then scale or reset depending on matches.
        if (selectable) {
            if (null == selectContainer) {
                selectContainer = editStub.inflate();
                selectMark = (ImageView) selectContainer.findViewById(R.id.img_photo_select_mark);
                maskView = (ImageView) selectContainer.findViewById(R.id.iv_mask);
                maskText = (TextView) selectContainer.findViewById(R.id.tv_mask_wording);
                selectMark.setOnClickListener(this);
            }
            editable.bindViewHolder(element, editType, this);
            if (editable.matches(element, editType)) {
                applySelection(element);
            } else {
                resetSelection();
            }
        } else {
            // Hides overlays left by an earlier selectable bind; there is nothing to do if the
            // stub was never inflated.
            if (null != selectContainer) {
                resetSelection();
                maskView.setVisibility(View.INVISIBLE);
                maskText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Inflates the edit overlay if no bind has done so yet. show true swaps the select mark for
     * the mask with name as its text. show false restores the mark and hides the mask.
     */
    public void showMask(boolean show, String name) {
        if (null == selectContainer) {
            selectContainer = editStub.inflate();
            selectMark = (ImageView) selectContainer.findViewById(R.id.img_photo_select_mark);
            maskView = (ImageView) selectContainer.findViewById(R.id.iv_mask);
            maskText = (TextView) selectContainer.findViewById(R.id.tv_mask_wording);
        }
        selectMark.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        maskView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        maskText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            maskText.setText(name);
        }
    }

}
