/*
 * Binds one timeline photo cell in a RecyclerView: the thumbnail, a similar-photos badge, optional
 * selection marks and mask, video or GIF overlays, an upload-status icon and an optional image
 * region. The overlays sit in ViewStubs. Each stub is inflated the first time bind or showMask
 * needs it, then kept in fields and only switched in visibility on later binds, because a recycled
 * holder is reused for other items. Clicks and long clicks on the row go to the two callbacks with
 * the row's layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.ui.view.RegionImageView;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.TimeUtils;
import com.tencent.gallerymanager.glide.GlideImageLoader;

/**
 * Description:   照片条目ViewHolder
 */

public class CloudPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Video overlay views, null until showVideo first inflates the video stub; all four are
     * assigned together at that point.
     */
    private RelativeLayout videoContainer;
    private ImageView videoPlayMark;
    private TextView videoDuration;
    private Button sizeButton;
    /**
     * When true, video cells show a file-size button instead of the duration text.
     */
    private boolean showVideoSize = false;
    private ViewStub videoStub;
    private ViewStub gifStub;
    private ImageView gifView;
    public ImageView thumb;
    /**
     * Root of the inflated edit stub. While it is null, selectMark, maskView and maskText are null
     * too, so code that touches them checks this first or inflates.
     */
    private View selectContainer;
    private ImageView selectMark;
    private ViewStub editStub;
    private View weixinTag;
    private CloudLoadingView cloudView;
    private View similarStyle;
    private ViewClickCallback listener;
    private ViewLongClickCallback longListener;
    /**
     * Last item passed to bind; the selection and video helpers are handed this same item.
     */
    private TimeLineItem item;
    private ImageView maskView;
    private TextView maskText;

    /**
     * Only looks up views; the three stubs stay uninflated until a bind needs them. The holder
     * registers itself for both click and long click on the whole row.
     */
    public CloudPhotoViewHolder(View itemView, boolean selectable, ViewClickCallback callback, ViewLongClickCallback longClickCallback, boolean showVideoSize) {
        super(itemView);
        thumb = (ImageView) itemView.findViewById(R.id.img_photo_thumb);
        similarStyle = itemView.findViewById(R.id.image_similar_style);
        videoStub = (ViewStub) itemView.findViewById(R.id.vs_photo_play_iv);
        gifStub = (ViewStub) itemView.findViewById(R.id.vs_photo_gif_iv);
        cloudView = (CloudLoadingView) itemView.findViewById(R.id.photo_cloud_iv);
        weixinTag = itemView.findViewById(R.id.photo_weixin_tag);
        editStub = (ViewStub) itemView.findViewById(R.id.vs_photo_thumb_item_edit);
        listener = callback;
        longListener = longClickCallback;
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
        this.showVideoSize = showVideoSize;
    }


    /**
     * Requires the edit stub to be inflated, since selectMark is touched. Restores full scale,
     * undoing the 0.8 shrink from applySelection, and hides the mark.
     */
    private void resetSelection() {
        thumb.setScaleX(1f);
        thumb.setScaleY(1f);
        selectMark.setVisibility(View.INVISIBLE);
    }

    /**
     * clearAnimation runs first so a running scale animation cannot overwrite the values set next.
     * A selected photo is drawn at 80%: a 200-pixel thumbnail shows as 160 pixels. The mark's
     * selected state follows the item.
     */
    private void applySelection(TimeLineItem photo) {
        if (photo.selected) {
            thumb.clearAnimation();
            thumb.setScaleX(0.8f);
            thumb.setScaleY(0.8f);
            selectMark.setSelected(photo.selected);
        } else {
            thumb.clearAnimation();
            thumb.setScaleX(1f);
            thumb.setScaleY(1f);
            selectMark.setSelected(photo.selected);
        }
    }

    private void showGif(boolean show) {
        // A ViewStub can be inflated only once, so the result is cached and the stub is not used
        // again; it is never inflated just to be hidden.
        if (show && null == gifView) {
            gifView = (ImageView) gifStub.inflate();
        }
        // Null here means this cell has never shown a GIF, so there is nothing to hide.
        if (null != gifView) {
            gifView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showVideo(boolean show, TimeLineItem item) {
        // Inflated on the first video; the three child views are looked up once from the inflated
        // container.
        if (show && null == videoContainer) {
            videoContainer = (RelativeLayout) videoStub.inflate();
            videoPlayMark = (ImageView) videoContainer.findViewById(R.id.video_play_mark);
            videoDuration = (TextView) videoContainer.findViewById(R.id.video_duration);
            sizeButton = (Button) videoContainer.findViewById(R.id.video_size);
        }
        if (null != videoContainer) {
            videoContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            videoPlayMark.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            videoDuration.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                // The label is filled lazily. Only when cloudId is nonzero and no signature is
                // cached does this format cloudId with TimeUtils.formatDuration and store it on
                // the item, so later binds reuse it.
                if (item.imageInfo.cloudId != 0 && TextUtils.isEmpty(item.signature)) {
                    item.signature = TimeUtils.formatDuration(item.imageInfo.cloudId);
                }
                if (showVideoSize) {
                    // GONE rather than INVISIBLE, so the hidden duration takes no space beside the
                    // size button; this overrides the VISIBLE set just above.
                    videoDuration.setVisibility(View.GONE);
                    sizeButton.setVisibility(View.VISIBLE);
                    sizeButton.setText(FileSizeUtil.formatSize(item.imageInfo.size));
                    // 显示一个size大于10M的视频
                    if (item.imageInfo.size > 10 * 1024 * 1024) {
                        ReportFacade.addItem(82540);
                        sizeButton.setBackgroundResource(R.drawable.holder_wechat_media_big_video_size_bg);
                    } else {
                        sizeButton.setBackgroundResource(R.drawable.holder_wechat_media_video_size_bg);
                        // Drawable alpha runs from 0 to 255, so 168 leaves the normal background
                        // about two-thirds opaque.
                        sizeButton.getBackground().setAlpha(168);
                    }
                } else {
                    videoDuration.setVisibility(View.VISIBLE);
                    videoDuration.setText(item.signature);
                }
            }
        }
    }

    /**
     * Stores the item and loads the thumbnail, then sets or resets every optional part, so state
     * left from the holder's previous item is overwritten. selectAble decides whether the edit
     * overlay is used. showCouldLogo decides whether the status icon may appear.
     */
    public void bind(TimeLineItem element, GlideImageLoader<TimeLineItem> imageLoader, boolean selectAble, boolean showCouldLogo, OptionType editType, SelectionMatcher editable) {
        item = element;
        imageLoader.displayThumbnail(thumb, element.imageInfo);
        // Stores the image path as the row's tag, which can be read back from the View with
        // getTag.
        itemView.setTag(element.imageInfo.path);
        weixinTag.setVisibility(View.GONE);
        // The badge shows only when the item has at least one child; a null list and an empty list
        // both hide it.
        if (item.children != null && !item.children.isEmpty()) {
            similarStyle.setVisibility(View.VISIBLE);
        } else {
            similarStyle.setVisibility(View.GONE);
        }

        if (selectAble) {
            // The first selectable bind inflates the edit overlay and wires selectMark clicks to
            // this holder's onClick.
            if (null == selectContainer) {
                selectContainer = editStub.inflate();
                selectMark = (ImageView) selectContainer.findViewById(R.id.img_photo_select_mark);
                selectMark.setOnClickListener(this);
                maskView = (ImageView) selectContainer.findViewById(R.id.iv_mask);
                maskText = (TextView) selectContainer.findViewById(R.id.tv_mask_wording);
            }
            // The matcher receives the holder before matches is asked. A matching item gets the
            // selected or unselected scale; any other item has its mark hidden at full scale.
            editable.bindViewHolder(element, editType, this);
            if (editable.matches(element, editType)) {
                applySelection(item);
            } else {
                resetSelection();
            }
        } else {
            // Not selectable. If the overlay was never inflated there is nothing to undo;
            // otherwise the mark and mask left by an earlier selectable bind are hidden.
            if (null != selectContainer) {
                resetSelection();
                maskView.setVisibility(View.INVISIBLE);
                maskText.setVisibility(View.INVISIBLE);
            }
        }
        showVideo(ImageInfoUtils.isVideo(item.imageInfo), item);
        showGif(ImageInfoUtils.isGif(item.imageInfo));

        // The checks run in this order and the first true one wins; status 3 is tested directly on
        // the field. With the flag off, or when no case matches, the icon is hidden.
        if (showCouldLogo) {
            if (item.imageInfo.isSuccess()) {
                cloudView.showLoadingAnimated();
            } else if (item.imageInfo.isShown()) {
                cloudView.showLoadingStatic();
            } else if (item.imageInfo.isPending()) {
                cloudView.showOk();
            } else if (item.imageInfo.status == 3) {
                cloudView.showError();
            } else {
                cloudView.hide();
            }
        } else {
            cloudView.hide();
        }

        // Only a RegionImageView thumbnail takes a region. Passing null when the item has no rect
        // clears any region left from the previous item.
        if (thumb instanceof RegionImageView) {
            if (item.imageInfo.rect != null) {
                ((RegionImageView) thumb).setRegion(item.imageInfo.rect);
            } else {
                ((RegionImageView) thumb).setRegion(null);
            }
        }
    }

    /**
     * Can run before any selectable bind, so it inflates the edit overlay itself if needed. show
     * true hides the select mark and shows the mask with name as its text. show false brings the
     * mark back and hides the mask, leaving the old text in place.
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

    @Override
    public void onClick(View v) {
        // getLayoutPosition is the position in the layout as currently drawn, which can differ
        // from the adapter position while updates are pending.
        if (null != listener) listener.onItemClick(v, getLayoutPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != longListener) longListener.onItemLongClick(v, getLayoutPosition());
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
