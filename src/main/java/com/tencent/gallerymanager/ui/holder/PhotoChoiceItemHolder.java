/*
 * Shows one photo or video in a selectable grid, with an optional select mark, a video duration
 * badge and a cloud upload status indicator. The select mark and video overlay come from ViewStubs
 * that are inflated only on first need, and the holder keeps the inflated views so later binds
 * reuse them. bindPhotoItem loads the thumbnail, then sets the select state, then the video
 * overlay, then the cloud indicator. Clicks and long clicks on the row, and clicks on the select
 * mark, report the layout position to the callbacks.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.SimpleImageItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.TimeUtils;

public class PhotoChoiceItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private RoundedImageView thumbImage;
    /**
     * Inflated lazily; selectMarkView stays null until then, and the null check guards against
     * inflating the stub a second time.
     */
    private ViewStub editStub;
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    /**
     * Inflated only when the first video is bound; videoLayout stays null until then.
     */
    private ViewStub playStub;
    private ImageView selectImage;
    private View selectMarkView;
    private RelativeLayout videoLayout;
    private ImageView videoPlayMark;
    private CloudLoadingView cloudLoadingView;
    private TextView videoDurationText;


    public PhotoChoiceItemHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback longClickListener) {
        super(itemView);
        thumbImage = (RoundedImageView) itemView.findViewById(R.id.iv_choice_image);
        editStub = (ViewStub) itemView.findViewById(R.id.vs_photo_thumb_item_edit);
        cloudLoadingView = (CloudLoadingView) itemView.findViewById(R.id.photo_cloud_iv);
        clickListener = viewClickCallback;
        this.longClickListener = longClickListener;
        playStub = (ViewStub) itemView.findViewById(R.id.vs_photo_play_iv);
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void bindPhotoItem(SimpleImageItem baseImageItem, GlideImageLoader<SimpleImageItem> simpleImageItemGlideImageLoader, boolean isSelectMode, boolean isLoadCloudAni) {
        simpleImageItemGlideImageLoader.displayThumbnail(thumbImage, baseImageItem.getImageInfo());
        if (isSelectMode) {
            // The first bind in select mode inflates the mark and makes it clickable, so a tap on
            // it also reaches onClick.
            if (selectMarkView == null) {
                selectMarkView = editStub.inflate();
                selectImage = (ImageView) selectMarkView.findViewById(R.id.img_photo_select_mark);
                selectImage.setOnClickListener(this);
            }
            if (baseImageItem.selected) {
                updateSelectState(baseImageItem);
            } else {
                resetSelection();
            }
            // Passing false makes setSelectMarkVisible set the mark to VISIBLE, overriding the
            // INVISIBLE that resetSelection applies just above.
            setSelectMarkVisible(false);
        } else {
            // Outside select mode the mark is reset only if it was ever inflated, because
            // resetSelection uses selectImage, which is null before that.
            if (selectMarkView != null) {
                resetSelection();
            }
        }

        boolean isVideo = ImageInfoUtils.isVideo(baseImageItem.imageInfo);
        updateVideoInfo(isVideo, baseImageItem);

        // 设置云相册上传loading标志
        if (isLoadCloudAni) {
            if (baseImageItem.imageInfo.isSuccess()) {
                cloudLoadingView.showLoadingAnimated();
            } else if (baseImageItem.imageInfo.isShown()) {
                cloudLoadingView.showLoadingStatic();
            } else if (baseImageItem.imageInfo.isPending()) {
                cloudLoadingView.showOk();
            } else if (baseImageItem.imageInfo.status == 3) {
                cloudLoadingView.showError();
            } else {
                cloudLoadingView.hide();
            }
        } else {
            cloudLoadingView.hide();
        }
    }

    private void resetSelection() {
        // The thumbnail's scale is set back to 1 and the mark is cleared and hidden, so a recycled
        // cell shows no leftover selection.
        thumbImage.setScaleX(1);
        thumbImage.setScaleY(1);
        selectImage.setSelected(false);
        selectImage.setVisibility(View.INVISIBLE);
    }

    private void updateSelectState(SimpleImageItem baseImageItem) {
        if (baseImageItem.selected) {
            selectImage.setSelected(baseImageItem.selected);
        } else {
            selectImage.setSelected(baseImageItem.selected);
        }
    }

    private void updateVideoInfo(boolean isVideo, SimpleImageItem imageInfo) {
        // The stub is inflated once, at the first video bound; for non-video items before that,
        // nothing is inflated and the block below is skipped.
        if (isVideo && videoLayout == null) {
            videoLayout = (RelativeLayout) playStub.inflate();
            videoPlayMark = (ImageView) videoLayout.findViewById(R.id.video_play_mark);
            videoDurationText = (TextView) videoLayout.findViewById(R.id.video_duration);
        }
        if (videoLayout != null) {
            // Once inflated, the overlay stays in the layout and is only switched between VISIBLE
            // and INVISIBLE as video and non-video items are bound.
            videoLayout.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            videoPlayMark.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            videoDurationText.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            if (isVideo) {
                // The formatted value of imageInfo.cloudId is cached in signature the first time,
                // so later binds reuse the text; a cloudId of 0 leaves signature as it is.
                if (imageInfo.imageInfo.cloudId != 0 && TextUtils.isEmpty(imageInfo.signature)) {
                    imageInfo.signature = TimeUtils.formatDuration(imageInfo.imageInfo.cloudId);
                }
                videoDurationText.setText(imageInfo.signature);
            }
        }
    }

    public ImageView getThumbView() {
        return thumbImage;
    }

    /**
     * Inflates the mark on demand if needed, but unlike the path in bindPhotoItem it does not
     * attach a click listener. A true argument sets the mark INVISIBLE and false sets it VISIBLE.
     */
    public void setSelectMarkVisible(boolean visible) {
        if (selectMarkView == null) {
            selectMarkView = editStub.inflate();
            selectImage = (ImageView) selectMarkView.findViewById(R.id.img_photo_select_mark);
        }
        selectImage.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null)
            clickListener.onItemClick(v, getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null)
            longClickListener.onItemLongClick(v, getLayoutPosition());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
