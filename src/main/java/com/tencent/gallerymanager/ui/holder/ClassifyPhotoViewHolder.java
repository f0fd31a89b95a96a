/*
 * Binds one photo or video thumbnail cell from an AdItem. bind loads the image through the
 * supplied GlideImageLoader, then sets the cloud status indicator, the GIF mark, and the video
 * play icon with its duration. In edit mode this holder is passed to a SelectionMatcher, which
 * decides whether updateState's selection look or resetThumb's neutral look applies. setMask can
 * then overlay a mask and wording. Outside edit mode the neutral look is restored and the mask is
 * hidden. Click and long-click handling come from BaseViewHolder, which receives the callbacks and
 * is registered as the listener on the thumbnail and its mark.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AdItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.util.TimeUtils;

/**
 * 照片分栏
 */
public class ClassifyPhotoViewHolder extends BaseViewHolder<AdItem> {

    public ImageView thumbImage;
    private ImageView thumbMarkImage;
    private ImageView maskImage;
    private TextView maskText;
    private View faultView;
    private CloudLoadingView cloudLoadingView;
    private TextView durationText;
    private ImageView playImage;
    private ImageView gifMarkImage;

    /**
     * constructor
     *
     * @param itemView           一个item项
     * @param clickListener      点击回调
     * @param longClickListener  长按回调
     */
    public ClassifyPhotoViewHolder(View itemView,
                            ViewClickCallback clickListener,
                            ViewLongClickCallback longClickListener) {
        super(itemView, clickListener, longClickListener);
        thumbImage = (ImageView) itemView.findViewById(R.id.photo_thumb_iv);
        thumbMarkImage = (ImageView) itemView.findViewById(R.id.photo_thumb_mark_iv);
        // The mark gets click only, while the thumbnail gets click and long click below; both go
        // to BaseViewHolder's handlers.
        thumbMarkImage.setOnClickListener(this);
        faultView = itemView.findViewById(R.id.rel_photo_thumb_fault);
        cloudLoadingView = (CloudLoadingView) itemView.findViewById(R.id.photo_cloud_iv);
        gifMarkImage = (ImageView) itemView.findViewById(R.id.photo_thumb_gif_mark_iv);
        maskImage = (ImageView) itemView.findViewById(R.id.iv_mask);
        maskText = (TextView) itemView.findViewById(R.id.tv_mask_wording);

        thumbImage.setOnClickListener(this);
        thumbImage.setOnLongClickListener(this);
        playImage = (ImageView) itemView.findViewById(R.id.photo_play_iv);
        durationText = (TextView) itemView.findViewById(R.id.video_duration);

        ThumbLayoutConfig.getInstance(itemView.getContext())
                .getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext())
                .getAlbumItemWidth();
    }

    /**
     * Restores the neutral look: a full-size thumbnail with the selection mark and fault overlay
     * hidden.
     */
    private void resetThumb() {
        thumbImage.setScaleX(1f);
        thumbImage.setScaleY(1f);
        thumbMarkImage.setVisibility(View.INVISIBLE);
        faultView.setVisibility(View.INVISIBLE);
    }

    /**
     * @param item
     * @param optionType 图片操作类型，查重需要根据查重的类别判断图片是否选中
     */
    private void updateState(AdItem item, OptionType optionType) {

        // FIND_FAULT mode marks a selected item only with the fault overlay, keeping the thumbnail
        // full size and the selection mark hidden.
        if (optionType == OptionType.FIND_FAULT) {
            if (item.selected) {
                faultView.setVisibility(View.VISIBLE);
            } else {
                faultView.setVisibility(View.INVISIBLE);
            }
            thumbMarkImage.setVisibility(View.INVISIBLE);
            thumbImage.setScaleX(1f);
            thumbImage.setScaleY(1f);
        } else {
            if (item.selected) {
                // clearAnimation stops any running view animation before the scale is set
                // directly. A selected thumbnail is drawn at 80 percent of its size; for example,
                // a 200-pixel cell shows a 160-pixel image.
                thumbImage.clearAnimation();
                thumbImage.setScaleX(0.8f);
                thumbImage.setScaleY(0.8f);
                thumbMarkImage.setSelected(item.selected);
            } else {
                thumbImage.clearAnimation();
                thumbImage.setScaleX(1f);
                thumbImage.setScaleY(1f);
                thumbMarkImage.setSelected(item.selected);
            }
            // The fault overlay belongs to FIND_FAULT mode only, so it is hidden here whatever the
            // selection.
            faultView.setVisibility(View.INVISIBLE);
        }
    }

    public void bind(AdItem item, GlideImageLoader<AdItem> glideLoader, boolean editMode,
                     OptionType optionType, SelectionMatcher selectionMatcher) {
        // Only itemType 1 is bound as a photo cell. Every early return leaves the recycled views
        // showing whatever the previous item set.
        if (null == item || item.itemType != 1) {
            return;
        }

        if (null == item.imageInfo
                || null == item.imageInfo.path
                || null == glideLoader) {
            return;
        }

        // 加载图
        if (item.mediaType == 1
                || item.mediaType == 2
                || item.mediaType == 4) {
            glideLoader.displayPreview(thumbImage, item.imageInfo);
        } else {
            glideLoader.displayThumbnail(thumbImage, item.imageInfo);
        }

        // 刷新图片状态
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

        if (ImageInfoUtils.isGif(item.imageInfo)) {
            gifMarkImage.setVisibility(View.VISIBLE);
        } else {
            gifMarkImage.setVisibility(View.GONE);
        }

        if (ImageInfoUtils.isVideo(item.imageInfo)) {
            playImage.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            // The duration text is formatted once from the image info and cached in
            // item.signature, so later binds of the same item reuse it.
            if (TextUtils.isEmpty(item.signature)) {
                item.signature = TimeUtils.formatDuration(item.imageInfo.cloudId);
            }
            durationText.setText(item.signature);

        } else {
            playImage.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
        }

        if (editMode) {
            // In edit mode selectionMatcher must be non-null. It is given this holder before
            // matches is asked, and an item that does not match gets the neutral look.
            SelectionMatcher selectionMatcher1 = selectionMatcher;
            selectionMatcher1.bindViewHolder(item, optionType, this);

            if (selectionMatcher1.matches(item, optionType)) {
                updateState(item, optionType);
            } else {
                resetThumb();
            }

        } else {
            // Leaving edit mode also hides the mask, since setMask may have shown it earlier on
            // this recycled holder.
            resetThumb();
            maskImage.setVisibility(View.INVISIBLE);
            maskText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Has no effect in FIND_FAULT mode. Otherwise the mask and the selection mark swap: showing
     * the mask hides the mark and vice versa. The wording is replaced only when the mask is shown,
     * so hiding it leaves the old text in the invisible view.
     */
    public void setMask(boolean isShowMask, String maskWording, OptionType optionType) {
        if (optionType != OptionType.FIND_FAULT) {
            thumbMarkImage.setVisibility(isShowMask ? View.INVISIBLE : View.VISIBLE);
            maskImage.setVisibility(isShowMask ? View.VISIBLE : View.INVISIBLE);
            maskText.setVisibility(isShowMask ? View.VISIBLE : View.INVISIBLE);
            if (isShowMask) {
                maskText.setText(maskWording);
            }
        }
    }
}
