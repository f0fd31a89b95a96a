/*
 * Grid cell for an ImageGroupItem. It loads the thumbnail, picks a cloud status indicator and
 * shows video and GIF badges. The video badge, the GIF badge and the edit overlay are ViewStubs,
 * inflated on first need and cached in fields. Each field stays null until its stub is inflated,
 * and the methods check it first. A ViewStub can be inflated only once, so these checks must stay.
 * Edit mode hands selection to the SelectionMatcher, as in the album cell.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageGroupItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.util.TimeUtils;

public class PhotoItemHolder extends BaseViewHolder<ImageGroupItem> {

    // 缩略图
    public ImageView thumbView;
    private ViewClickCallback itemListener;

    // 选中的效果
    private ImageView selectMarkView;
    /**
     * Lives directly in the cell layout, not inside a stub, so it is available from construction.
     */
    private View faultView;
    /**
     * Non-null exactly when editStub has been inflated; it doubles as the flag that
     * selectMarkView, selectMaskView and selectMaskWording are set.
     */
    private View selectMaskContainer;
    private ImageView selectMaskView;

    private TextView videoDurationView;
    private ViewStub gifStub;
    private ImageView gifMarkView;

    // 是否是视频
    private ImageView videoPlayMark;
    private TextView selectMaskWording;

    // 云同步状态
    private CloudLoadingView cloudLoadingView;

    private ViewStub editStub;
    private ViewStub videoPlayStub;
    /**
     * Non-null once videoPlayStub is inflated; videoPlayMark and videoDurationView are set at the
     * same moment.
     */
    private RelativeLayout videoPlayLayout;

    public PhotoItemHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longCliCallback) {
        super(itemView, listener, longCliCallback);

        thumbView = itemView.findViewById(R.id.img_photo_thumb);
        videoPlayStub = itemView.findViewById(R.id.vs_photo_play_iv);
        faultView = itemView.findViewById(R.id.rel_photo_thumb_fault);
        gifStub = itemView.findViewById(R.id.vs_photo_gif_iv);
        cloudLoadingView = itemView.findViewById(R.id.photo_cloud_iv);
        editStub = itemView.findViewById(R.id.vs_photo_thumb_item_edit);

        this.itemListener = listener;
        // Unlike the album cell, the whole item view takes clicks and long clicks.
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }


    /**
     * 重置缩略图的大小
     */
    private void resetThumb() {
        // Dereferences selectMarkView, so it is valid only after the edit stub is inflated; bind
        // calls it only in that case.
        thumbView.setScaleX(1f);
        thumbView.setScaleY(1f);

        selectMarkView.setVisibility(View.INVISIBLE);
        faultView.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新选择状态
     */
    private void updateSelectState(ImageGroupItem imageItem, OptionType optionType) {
        // FIND_FAULT shows the fault overlay for selected items and keeps the mark hidden and the
        // scale at 1. Other types hide the fault overlay and scale selected thumbnails to 0.8.
        if (optionType == OptionType.FIND_FAULT) {
            if (imageItem.selected) {
                faultView.setVisibility(View.VISIBLE);
            } else {
                faultView.setVisibility(View.INVISIBLE);
            }
            selectMarkView.setVisibility(View.INVISIBLE);
            this.thumbView.setScaleX(1f);
            this.thumbView.setScaleY(1f);
        } else {
            if (imageItem.selected) {
                this.thumbView.clearAnimation();
                this.thumbView.setScaleX(0.8f);
                this.thumbView.setScaleY(0.8f);
                selectMarkView.setSelected(imageItem.selected);
            } else {
                this.thumbView.clearAnimation();
                this.thumbView.setScaleX(1f);
                this.thumbView.setScaleY(1f);
                selectMarkView.setSelected(imageItem.selected);
            }
            faultView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * gif的图标显示
     */
    private void setGifVisible(boolean showGif) {
        // Inflates only when a badge is needed. Hiding before any inflation does nothing, and
        // later hides use INVISIBLE.
        if (showGif && gifMarkView == null) {
            gifMarkView = (ImageView) gifStub.inflate();
        }

        if (gifMarkView != null) {
            gifMarkView.setVisibility(showGif ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * 设置是不是视频
     */
    private void bindVideoState(boolean showVideo, GalleryItem item) {
        // Same lazy pattern as the GIF badge; the three views are looked up once, right after
        // inflation.
        if (showVideo && videoPlayLayout == null) {
            videoPlayLayout = (RelativeLayout) videoPlayStub.inflate();
            videoPlayMark = videoPlayLayout.findViewById(R.id.video_play_mark);
            videoDurationView = videoPlayLayout.findViewById(R.id.video_duration);
        }

        if (videoPlayLayout != null) {
            videoPlayLayout.setVisibility(showVideo ? View.VISIBLE : View.INVISIBLE);
            videoPlayMark.setVisibility(showVideo ? View.VISIBLE : View.INVISIBLE);
            videoDurationView.setVisibility(showVideo ? View.VISIBLE : View.INVISIBLE);
            if (showVideo) {
                // The duration label is formatted from imageInfo.cloudId and cached in
                // item.signature, so later binds skip formatting. This writes to the model object.
                // With cloudId 0 and an empty signature the label is empty.
                if (item.imageInfo.cloudId != 0 && TextUtils.isEmpty(item.signature)) {
                    item.signature = TimeUtils.formatDuration(item.imageInfo.cloudId);
                }
                videoDurationView.setText(item.signature);
            }
        }
    }


    public void bind(ImageGroupItem item, GlideImageLoader<ImageGroupItem> binder, boolean isEditMode, OptionType optionType, SelectionMatcher selectionMatcher) {
        // Unlike the album cell, imageInfo.path is not checked here.
        if (item == null || item.itemType != 1 || item.imageInfo == null || binder == null) {
            return;
        }

        binder.displayThumbnail(thumbView, item.imageInfo);

        // The first check that holds picks the indicator; status 3 shows the error icon only when
        // none of the three earlier checks hold.
        if (item.imageInfo.isSuccess()) {
            cloudLoadingView.showLoadingAnimated();
        } else if (item.imageInfo.isShown()) {
            cloudLoadingView.showLoadingStatic();
        } else if (item.imageInfo.isPending()) {
            cloudLoadingView.showOk();
        } else if (item.imageInfo.status == 3) {
            cloudLoadingView.showError();
        } else {
            cloudLoadingView.hide();
        }

        bindVideoState(ImageInfoUtils.isVideo(item.imageInfo), item);
        setGifVisible(ImageInfoUtils.isGif(item.imageInfo));

        if (isEditMode) {
            // First edit-mode bind inflates the overlay; only this path gives the mark the
            // holder's click listener.
            if (selectMaskContainer == null) {
                selectMaskContainer = editStub.inflate();
                selectMarkView = selectMaskContainer.findViewById(R.id.img_photo_select_mark);
                selectMarkView.setOnClickListener(this);
                selectMaskView = selectMaskContainer.findViewById(R.id.iv_mask);
                selectMaskWording = selectMaskContainer.findViewById(R.id.tv_mask_wording);
            }
            selectionMatcher.bindViewHolder(item, optionType, this);
            if (selectionMatcher.matches(item, optionType)) {
                updateSelectState(item, optionType);
            } else {
                resetThumb();
            }
        } else {
            // If the edit stub was never inflated there is nothing to reset.
            if (selectMaskContainer != null) {
                resetThumb();
                selectMaskView.setVisibility(View.INVISIBLE);
                selectMaskWording.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setMaskState(boolean show, String wording, OptionType optionType) {
        if (optionType != OptionType.FIND_FAULT) {
            // Can inflate the edit stub before any edit-mode bind; in that case the mark gets no
            // click listener from this holder until it is rebound.
            if (selectMaskContainer == null) {
                selectMaskContainer = editStub.inflate();
                selectMarkView = selectMaskContainer.findViewById(R.id.img_photo_select_mark);
                selectMaskView = selectMaskContainer.findViewById(R.id.iv_mask);
                selectMaskWording = selectMaskContainer.findViewById(R.id.tv_mask_wording);
            }
            selectMarkView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            selectMaskView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            selectMaskWording.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                selectMaskWording.setText(wording);
            }
        }
    }
}
