/*
 * Binds a photo or video cell in a face cluster detail grid. bindItem loads the thumbnail and maps
 * the image's cloud status onto the CloudLoadingView. The video, GIF and edit overlays are
 * inflated from their ViewStubs only when first needed, and the inflated views are kept in fields.
 * In select mode the SelectionMatcher binds the holder, then its match decides between the
 * selected or fault look and a reset. setMaskState, called on its own, swaps the select mark for a
 * mask image and tip.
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
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FaceClusterItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.util.TimeUtils;

public class FaceClusterDetailPhotoHolder extends BaseViewHolder<FaceClusterItem> {


    private View faultView;
    public ImageView thumbView;
    private ImageView selectMark;
    private ImageView gifMark;
    private ImageView maskImage;
    private TextView maskWording;
    private ViewClickCallback listener;
    /**
     * Each stub here is inflated at most once. After that, the views taken from it are held in
     * fields and the stub is not used again.
     */
    private ViewStub videoStub;
    private ViewStub gifStub;
    private CloudLoadingView cloudView;
    private ViewStub editStub;
    private View maskView;
    private RelativeLayout videoLayout;
    private ImageView videoPlayMark;
    private TextView videoDuration;

    public FaceClusterDetailPhotoHolder(View itemView, ViewClickCallback callback, ViewLongClickCallback longClickCallback) {
        super(itemView, callback, longClickCallback);
        thumbView = itemView.findViewById(R.id.img_photo_thumb);
        videoStub = (ViewStub) itemView.findViewById(R.id.vs_photo_play_iv);
        faultView = itemView.findViewById(R.id.rel_photo_thumb_fault);
        gifStub = (ViewStub) itemView.findViewById(R.id.vs_photo_gif_iv);
        cloudView = (CloudLoadingView) itemView.findViewById(R.id.photo_cloud_iv);
        editStub = (ViewStub) itemView.findViewById(R.id.vs_photo_thumb_item_edit);
        listener = callback;
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }


    /**
     * Returns the cell to its unselected look: a full-size thumbnail with the select mark and
     * fault overlay hidden. It is reached only once the edit overlay exists, since selectMark
     * comes from that overlay.
     */
    private void resetSelection() {
        thumbView.setScaleX(1.0f);
        thumbView.setScaleY(1.0f);
        selectMark.setVisibility(View.INVISIBLE);
        faultView.setVisibility(View.INVISIBLE);
    }

    /**
     * In FIND_FAULT a selected item shows the fault overlay and the thumbnail keeps full scale.
     * Every other type shrinks a selected thumbnail to 0.8 and sets the mark's selected state
     * instead.
     */
    private void applySelectState(FaceClusterItem item, OptionType type) {
        if (type == OptionType.FIND_FAULT) {
            if (item.selected) {
                faultView.setVisibility(View.VISIBLE);
            } else {
                faultView.setVisibility(View.INVISIBLE);
            }
            selectMark.setVisibility(View.INVISIBLE);
            thumbView.setScaleX(1.0f);
            thumbView.setScaleY(1.0f);
        } else {
            if (item.selected) {
                // clearAnimation stops any running view animation, so the fixed scale set next is
                // what stays on screen.
                thumbView.clearAnimation();
                thumbView.setScaleX(0.8f);
                thumbView.setScaleY(0.8f);
                selectMark.setSelected(item.selected);
            } else {
                thumbView.clearAnimation();
                thumbView.setScaleX(1.0f);
                thumbView.setScaleY(1.0f);
                selectMark.setSelected(item.selected);
            }
            faultView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The GIF mark is inflated only when it must be shown. If it was never inflated and show is
     * false, nothing happens.
     */
    private void showGifMark(boolean show) {
        if (show && gifMark == null) {
            gifMark = (ImageView) gifStub.inflate();
        }
        if (gifMark != null) {
            gifMark.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The video overlay follows the same lazy pattern. A non-video item never inflates it, and a
     * later non-video bind only hides an overlay inflated earlier.
     */
    private void bindVideoMark(boolean isVideo, GalleryItem item) {
        if (isVideo && videoLayout == null) {
            videoLayout = (RelativeLayout) videoStub.inflate();
            videoPlayMark = videoLayout.findViewById(R.id.video_play_mark);
            videoDuration = videoLayout.findViewById(R.id.video_duration);
        }

        if (videoLayout != null) {
            videoLayout.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            videoPlayMark.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            videoDuration.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            if (isVideo) {
                // The duration text is formatted once from imageInfo.cloudId and cached on the
                // item, so later binds of the same item skip formatting. A cloudId of 0 leaves the
                // cached text as it is, even if empty.
                if (item.imageInfo.cloudId != 0 && TextUtils.isEmpty(item.durationText)) {
                    item.durationText = TimeUtils.formatDuration(item.imageInfo.cloudId);
                }
                videoDuration.setText(item.durationText);
            }
        }
    }

    public void bindItem(FaceClusterItem item, GlideImageLoader<FaceClusterItem> glideLoader, boolean selectMode, OptionType type, SelectionMatcher selectionMatcher) {
        // Only itemType 1 with image info and a loader is drawn. Anything else returns before any
        // view changes.
        if (item == null || item.itemType != 1
                || item.imageInfo == null || glideLoader == null) {
            return;
        }

        AbsImageInfo imageInfo = item.imageInfo;

        glideLoader.displayThumbnail(thumbView, imageInfo);

        // The first matching check wins. isSuccess shows the animated loading look, isShown the
        // static one, isPending the OK mark, and status 3 the error; any other state hides the
        // view.
        if (imageInfo.isSuccess()) {
            cloudView.showLoadingAnimated();
        } else if (imageInfo.isShown()) {
            cloudView.showLoadingStatic();
        } else if (imageInfo.isPending()) {
            cloudView.showOk();
        } else if (imageInfo.status == 3) {
            cloudView.showError();
        } else {
            cloudView.hide();
        }

        bindVideoMark(ImageInfoUtils.isVideo(item.imageInfo), item);

        showGifMark(ImageInfoUtils.isGif(item.imageInfo));

        if (selectMode) {
            // The first select-mode bind inflates the edit overlay. Its select mark then gets this
            // holder as click listener.
            if (maskView == null) {
                maskView = editStub.inflate();
                selectMark = maskView.findViewById(R.id.img_photo_select_mark);
                selectMark.setOnClickListener(FaceClusterDetailPhotoHolder.this);
                maskImage = maskView.findViewById(R.id.iv_mask);
                maskWording = maskView.findViewById(R.id.tv_mask_wording);
            }

            // The matcher binds first, and matches then decides whether the item gets the selected
            // look or the cleared one.
            selectionMatcher.bindViewHolder(item, type, this);

            if (selectionMatcher.matches(item, type)) {
                applySelectState(item, type);
            } else {
                resetSelection();
            }

        } else {
            // Leaving select mode clears the overlay only if it was ever inflated. The mask image
            // and wording are hidden as well, so a recycled cell shows no leftover tip.
            if (maskView != null) {
                resetSelection();
                maskImage.setVisibility(View.INVISIBLE);
                maskWording.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 显示指示
     */
    public void setMaskState(boolean visible, String maskTip, OptionType type) {
        // In FIND_FAULT the mask is never shown and no overlay is inflated from here.
        if (type == OptionType.FIND_FAULT) {
            return;
        }
        // The overlay can be inflated here before any select-mode bind. bindItem then finds
        // maskView set and reuses these views.
        if (maskView == null) {
            maskView = editStub.inflate();
            selectMark = maskView.findViewById(R.id.img_photo_select_mark);
            maskImage = maskView.findViewById(R.id.iv_mask);
            maskWording = maskView.findViewById(R.id.tv_mask_wording);

        }
        // The select mark and the mask are opposites: true hides the mark and shows the mask image
        // and tip, false does the reverse. The tip text is replaced only when shown.
        selectMark.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        maskImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        maskWording.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            maskWording.setText(maskTip);
        }
    }
}
