/*
 * Binds a photo or video cell in a story grid. The select mark, GIF mark and mask views are found
 * directly in the layout at construction, and only the video overlay is inflated lazily from a
 * ViewStub. bindItem picks preview or thumbnail loading by media type and sets the video overlay,
 * cloud status and GIF mark. In select mode it then lets the SelectionMatcher bind and decide
 * between the selected look and a reset. setMaskState swaps the select mark for the mask image and
 * tip when called separately.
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
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.story.object.StoryImageItem;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.TimeUtils;

public class StoryPhotoHolder extends BaseViewHolder<StoryImageItem> {

    public ImageView thumbView;
    private ImageView selectMark;
    private ImageView gifMark;
    private ImageView maskImage;
    private TextView maskWording;

    public StoryPhotoHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback longClickCallback) {
        super(itemView, viewClickCallback, longClickCallback);
        videoStub = (ViewStub) itemView.findViewById(R.id.vs_photo_play_iv);

        thumbView = itemView.findViewById(R.id.photo_thumb_iv);
        selectMark = itemView.findViewById(R.id.photo_thumb_mark_iv);
        cloudView = (CloudLoadingView) itemView.findViewById(R.id.photo_cloud_iv);
        gifMark = itemView.findViewById(R.id.photo_thumb_gif_mark_iv);

        // Taps on the select mark and the thumbnail both go to the base holder's click handling.
        // Long-press is wired only on the thumbnail.
        selectMark.setOnClickListener(this);
        ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();
        maskImage = itemView.findViewById(R.id.iv_mask);
        maskWording = itemView.findViewById(R.id.tv_mask_wording);
        thumbView.setOnClickListener(this);
        thumbView.setOnLongClickListener(this);
    }


    private void resetSelection() {
        thumbView.setScaleX(1.0f);
        thumbView.setScaleY(1.0f);
        selectMark.setVisibility(View.INVISIBLE);
    }

    /**
     * A selected item gets clearAnimation and scale factors from ListUtils.getSelectScale, asked
     * with true for the x scale and false for the y scale. An unselected item goes back to 1.0 on
     * both axes.
     */
    private void applySelectState(StoryImageItem item) {
        if (item.selected) {
            thumbView.clearAnimation();
            thumbView.setScaleX(ListUtils.getSelectScale(item, true));
            thumbView.setScaleY(ListUtils.getSelectScale(item, false));
            selectMark.setSelected(item.selected);
        } else {
            thumbView.clearAnimation();
            thumbView.setScaleX(1.0f);
            thumbView.setScaleY(1.0f);
            selectMark.setSelected(item.selected);
        }
    }

    /**
     * videoLayout and its two child views stay null until the first video item is bound.
     */
    private ViewStub videoStub;
    private CloudLoadingView cloudView;
    private RelativeLayout videoLayout;
    private ImageView videoPlayMark;
    private TextView videoDuration;


    /**
     * The overlay is inflated only on the first video bind. Later non-video binds just hide it.
     */
    private void bindVideoMark(boolean isVideo, StoryImageItem item) {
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
                // The duration is formatted from imageInfo3.cloudId once and cached in the item's
                // durationText. A cloudId of 0 or existing text skips formatting.
                if (item.imageInfo3 != null && item.imageInfo3.cloudId != 0 && TextUtils.isEmpty(item.durationText)) {
                    item.durationText = TimeUtils.formatDuration(item.imageInfo3.cloudId);
                }
                videoDuration.setText(item.durationText);
            }
        }
    }

    public void bindItem(StoryImageItem item, GlideImageLoader<StoryImageItem> glideLoader, boolean selectMode, OptionType type, SelectionMatcher selectionMatcher) {
        // Nothing is drawn unless the item has itemType 1, image info with a non-null path, and a
        // loader. The early return leaves the recycled views as they were.
        if (item == null || item.itemType != 1 || item.imageInfo3 == null || item.imageInfo3.path == null || glideLoader == null) {
            return;
        }

        // Media types 1, 2 and 4 load through displayPreview. Every other type uses
        // displayThumbnail.
        if (item.mediaType == 1
                || item.mediaType == 2
                || item.mediaType == 4) {
            glideLoader.displayPreview(thumbView, item.imageInfo3);
        } else {
            glideLoader.displayThumbnail(thumbView, item.imageInfo3);
        }

        bindVideoMark(ImageInfoUtils.isVideo(item.imageInfo3), item);

        AbsImageInfo imageInfo = item.imageInfo3;
        // The first match wins. isSuccess shows the animated loading look, isShown static loading,
        // isPending the OK mark, and status 3 the error; anything else hides the view.
        if (imageInfo != null && imageInfo.isSuccess()) {
            cloudView.showLoadingAnimated();
        } else if (imageInfo != null && imageInfo.isShown()) {
            cloudView.showLoadingStatic();
        } else if (imageInfo != null && imageInfo.isPending()) {
            cloudView.showOk();
        } else if (imageInfo.status == 3) {
            cloudView.showError();
        } else {
            cloudView.hide();
        }
        // The GIF mark is a plain layout view, so it is toggled on every bind rather than inflated
        // on demand.
        if (ImageInfoUtils.isGif(item.imageInfo3)) {
            gifMark.setVisibility(View.VISIBLE);
        } else {
            gifMark.setVisibility(View.GONE);
        }

        if (selectMode) {
            selectionMatcher.bindViewHolder(item, type, this);

            // The matcher binds first. matches then picks either the selected look through
            // applySelectState or the cleared one through resetSelection.
            if (selectionMatcher.matches(item, type)) {
                applySelectState(item);
            } else {
                resetSelection();
            }

        } else {
            // Outside select mode the cell is reset and the mask hidden on every bind, so no
            // selection or tip survives recycling.
            resetSelection();
            maskImage.setVisibility(View.INVISIBLE);
            maskWording.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示指示
     */
    public void setMaskState(boolean visible, String maskTip) {
        // The mark and the mask are exclusive: true shows the mask image and tip and hides the
        // mark. The tip text is replaced only when shown.
        selectMark.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        maskImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        maskWording.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            maskWording.setText(maskTip);
        }
    }
}
