/*
 * Binds one photo cell of the picker grid: a thumbnail loaded through the image loader, plus GIF
 * and video overlays. The overlays live in ViewStubs that are inflated only the first time a cell
 * needs them. After that they are just toggled between visible and invisible, so a recycled holder
 * can show or hide them without inflating again. Clicks on the thumbnail and on its mark view are
 * routed to the holder itself.
 */
package com.tencent.gallerymanager.ui.main.moment.imagecut;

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
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.TimeUtils;

public class ImageCutPhotoHolder extends BaseViewHolder<TextItem> {
    public ImageView thumbView;
    private ImageView thumbMarkView;
    private ImageView gifMarkView;
    /**
     * Inflated into gifMarkView on first use.
     */
    private ViewStub gifStub;
    private RelativeLayout videoLayout;
    private ImageView playMarkView;
    private TextView durationText;
    /**
     * Inflated into videoLayout on first use, which also looks up the play mark and the duration
     * text.
     */
    private ViewStub playStub;


    public ImageCutPhotoHolder(View bindView, ViewClickCallback callback, ViewLongClickCallback longClickCallback, boolean showGif, boolean showVideo) {
        super(bindView, callback, longClickCallback);
        thumbView = (ImageView) bindView.findViewById(R.id.photo_thumb_iv);

        thumbMarkView = (ImageView) bindView.findViewById(R.id.photo_thumb_mark_iv);
        thumbMarkView.setOnClickListener(this);

        ImageView maskView = (ImageView) bindView.findViewById(R.id.holder_select_mask);
        TextView maskWordingView = (TextView) bindView.findViewById(R.id.holder_select_mask_wording);

        thumbView.setOnClickListener(this);

        playStub = (ViewStub) bindView.findViewById(R.id.vs_photo_play_iv);
        gifStub = (ViewStub) bindView.findViewById(R.id.vs_photo_gif_iv);

        ThumbLayoutConfig thumbConfig = ThumbLayoutConfig.getInstance(bindView.getContext());
        int remSpW = thumbConfig.getTimelineItemWidth() + thumbConfig.getAlbumItemWidth();
    }


    /**
     * Hiding never inflates the stub. A cell that has never shown a GIF keeps gifMarkView null,
     * and hiding does nothing.
     */
    private void showGifMark(boolean show) {
        if (show && gifMarkView == null) {
            gifMarkView = (ImageView) gifStub.inflate();
        }
        if (gifMarkView != null) {
            gifMarkView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Uses the same lazy pattern as the GIF mark. Once inflated, the three video views are toggled
     * together, so a recycled cell shows none of them for a non-video item.
     */
    private void bindVideo(boolean show, GalleryItem galleryItem) {
        if (show && videoLayout == null) {
            videoLayout = (RelativeLayout) playStub.inflate();
            playMarkView = (ImageView) videoLayout.findViewById(R.id.video_play_mark);
            durationText = (TextView) videoLayout.findViewById(R.id.video_duration);
        }
        if (videoLayout != null) {
            videoLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            playMarkView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            durationText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                // 时长文字只格式化一次并缓存
                if (galleryItem.imageInfo.cloudId != 0 && TextUtils.isEmpty(galleryItem.signature)) {
                    galleryItem.signature = TimeUtils.formatDuration(galleryItem.imageInfo.cloudId);
                }
                // Shows the cached signature even when it was never filled, such as for a zero
                // cloudId.
                durationText.setText(galleryItem.signature);
            }
        }
    }


    /**
     * Loading a thumbnail needs a photo item with a path and a loader. The overlays are refreshed
     * for any item with image info, so a reused holder drops the marks of its previous item.
     */
    public void bindPhoto(TextItem section, GlideImageLoader<TextItem> imageLoader, boolean isAdapterSelect, OptionType adapterSelection, SelectionMatcher counter) {
        // 1: 图片
        if (section != null && section.itemType == 1) {
            if (section.imageInfo != null && section.imageInfo.path != null) {
                if (imageLoader != null) {
                    imageLoader.displayThumbnail(thumbView, section.imageInfo);
                }
            }
        }
        if (section != null && section.imageInfo != null) {
            bindVideo(ImageInfoUtils.isVideo(section.imageInfo), section);
            showGifMark(ImageInfoUtils.isGif(section.imageInfo));
        }
    }
}
