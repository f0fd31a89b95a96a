/*
 * Grid cell that shows a thumbnail and overlays upload progress as a mask. The constructor caches
 * the mask's layout params and starts the mask at height 0; bindData then resizes that mask for
 * each item, full height with a check icon when the upload state is 2, otherwise in proportion to
 * uploaded bytes, and finally loads the thumbnail.
 */
package com.tencent.gallerymanager.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;

public class ThumbViewHolder extends BaseViewHolder<ThumbItem> {
    private ImageView thumbView;
    private ImageView maskView;
    private ImageView okIcon;
    private ImageView videoPlayMark;
    private ImageView gifIcon;
    private ViewGroup.LayoutParams layoutParams;
    private int imageWidth;

    public ThumbViewHolder(View view, ViewClickCallback clickCallback, ViewLongClickCallback longClickCallback, int imageWidth) {
        super(view, clickCallback, longClickCallback);
        this.imageWidth = imageWidth;
        thumbView = view.findViewById(R.id.img_photo_thumb);
        maskView = view.findViewById(R.id.iv_mask);
        okIcon = view.findViewById(R.id.ok_icon);
        videoPlayMark = view.findViewById(R.id.video_play_mark);
        gifIcon = view.findViewById(R.id.gif_icon);
        // The same params object is kept and mutated on every bind, so each height change needs
        // requestLayout to take effect.
        layoutParams = maskView.getLayoutParams();
        maskView.setVisibility(View.VISIBLE);
        layoutParams.height = 0;
        maskView.requestLayout();
    }

    public void bindData(ThumbItem data, GlideImageLoader<ThumbItem> imageLoader) {
        gifIcon.setVisibility(ImageInfoUtils.isGif(data.imageInfo) ? View.VISIBLE : View.GONE);
        // In state 2 the mask covers the whole square and the video mark is hidden in favour of
        // the check icon.
        if (data.uploadInfo.uploadState == 2) {
            videoPlayMark.setVisibility(View.GONE);
            okIcon.setImageResource(R.mipmap.icon_ok);
            okIcon.setVisibility(View.VISIBLE);
            layoutParams.height = imageWidth;
            maskView.requestLayout();
        } else {
            videoPlayMark.setVisibility(ImageInfoUtils.isVideo(data.imageInfo) ? View.VISIBLE : View.GONE);
            okIcon.setVisibility(View.GONE);
            // Mask height scales with the ratio of the two upload values
            double ratio = data.uploadInfo.size == 0 ? 0 : (double) data.uploadInfo.uploadedSize / data.uploadInfo.size;
            // The ratio is clamped to [0, 1], so the mask never exceeds the image; e.g. 250 of
            // 1000 bytes on a 300 px image gives height 75.
            layoutParams.height = (int) (imageWidth * Math.min(1.0, Math.max(0.0, ratio)));
            maskView.requestLayout();
        }
        imageLoader.displayThumbnail(thumbView, data.imageInfo);
    }
}
