/*
 * Binds a photo or video cell of the picker for text items. It loads the thumbnail and picks
 * either one of three masks or the normal selectable look; the masks are queued for backup,
 * already backed up, or a display name listed as disabled in the picker config. It also overlays a
 * video play mark with a duration, or a GIF badge. Both overlays live in ViewStubs that are
 * inflated the first time they are needed and only shown or hidden after that. How selection is
 * drawn depends on the shared SelectPhotoManager config, which can remove the select mark
 * entirely.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.holder;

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
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.util.TimeUtils;

public class PhotoThumbHolder extends BaseViewHolder<TextItem> {
    public ImageView thumbIv;
    private ImageView thumbMarkIv;
    private ImageView selectMask;
    private TextView selectMaskWording;
    /**
     * When false, status-2 items get the "had backup" mask and are drawn unselected.
     */
    private boolean showBackup;
    /**
     * When true, the queued-status mask is skipped, so those items reach the later checks.
     */
    private boolean forceShow;

    /**
     * The stubs are inflated at most once. videoLayout and gifIv stay null until then, and that
     * null is how the setters tell whether inflation has happened.
     */
    private ViewStub playStub;
    private RelativeLayout videoLayout;
    private ViewStub gifStub;
    private ImageView gifIv;
    private ImageView videoPlayIv;
    private TextView videoDurationTv;

    public PhotoThumbHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback viewLongClickCallback, boolean showBackup, boolean forceShow) {
        super(itemView, viewClickCallback, viewLongClickCallback);
        this.showBackup = false;
        this.forceShow = false;
        thumbIv = (ImageView) itemView.findViewById(R.id.photo_thumb_iv);
        thumbMarkIv = (ImageView) itemView.findViewById(R.id.photo_thumb_mark_iv);
        thumbMarkIv.setOnClickListener(this);
        selectMask = (ImageView) itemView.findViewById(R.id.holder_select_mask);
        selectMaskWording = (TextView) itemView.findViewById(R.id.holder_select_mask_wording);
        thumbIv.setOnClickListener(this);
        playStub = itemView.findViewById(R.id.vs_photo_play_iv);
        gifStub = itemView.findViewById(R.id.vs_photo_gif_iv);
        // return values are not used here
        ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();
        this.showBackup = showBackup;
        this.forceShow = forceShow;
    }

    /**
     * With enable true the mark is hidden and the mask and wording are shown; with false it is the
     * reverse. The wording text is set either way.
     */
    private void setMask(boolean enable, int wordingId) {
        thumbMarkIv.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
        selectMask.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        selectMaskWording.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        selectMaskWording.setText(selectMaskWording.getContext().getString(wordingId));
    }

    /**
     * When the config turns the select mark off, the mark icon is set to GONE and the thumbnail
     * scale is left as it is. Otherwise selected cells shrink to 80%, and the mark and thumbnail
     * both get the selected flag.
     */
    private void setSelectedState(boolean selected) {
        if (SelectPhotoManager.getInstance().config.showSelectMark) {
            if (selected) {
                thumbIv.clearAnimation();
                thumbIv.setScaleX(0.8f);
                thumbIv.setScaleY(0.8f);
            } else {
                thumbIv.clearAnimation();
                thumbIv.setScaleX(1.0f);
                thumbIv.setScaleY(1.0f);
            }
            thumbMarkIv.setSelected(selected);
            thumbIv.setSelected(selected);
        } else {
            thumbMarkIv.setVisibility(View.GONE);
        }
    }

    /**
     * A false request never inflates the stub; if the stub was never inflated, there is nothing to
     * hide.
     */
    private void setGifVisible(boolean visible) {
        if (visible && gifIv == null) {
            gifIv = (ImageView) gifStub.inflate();
        }
        if (gifIv != null) {
            gifIv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setVideoInfo(boolean visible, GalleryItem galleryItem) {
        // Inflation also looks up the play mark and the duration view, so both are non-null
        // whenever videoLayout is.
        if (visible && videoLayout == null) {
            videoLayout = (RelativeLayout) playStub.inflate();
            videoPlayIv = videoLayout.findViewById(R.id.video_play_mark);
            videoDurationTv = videoLayout.findViewById(R.id.video_duration);
        }
        if (videoLayout != null) {
            videoLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            videoPlayIv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            videoDurationTv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (visible) {
                // The duration text is cached on galleryItem.signature. It is computed from
                // imageInfo.cloudId only when that value is non-zero and no signature is set yet,
                // and later binds reuse it.
                if (galleryItem.imageInfo.cloudId != 0 && TextUtils.isEmpty(galleryItem.signature)) {
                    galleryItem.signature = TimeUtils.formatDuration(galleryItem.imageInfo.cloudId);
                }
                videoDurationTv.setText(galleryItem.signature);
            }
        }
    }

    /**
     * The checks run in order: queued status (unless forceShow), then backed-up status (unless
     * showBackup), then the config's disabled display names. Only an item that passes all three is
     * drawn with its own selection.
     */
    public void bind(TextItem textItem, GlideImageLoader<TextItem> glideImageLoader, boolean isSelected, OptionType optionType, SelectionMatcher matcher) {
        // item type 1 is a photo item
        if (textItem != null
                && textItem.itemType == 1
                && textItem.imageInfo != null
                && textItem.imageInfo.path != null
                && glideImageLoader != null) {
            glideImageLoader.displayThumbnail(thumbIv, textItem.imageInfo);
        }
        if (textItem != null && textItem.imageInfo != null) {
            // status 0, 1, 4 and 3 are shown as waiting in the backup queue
            if (!forceShow && (textItem.imageInfo.status == 0 || textItem.imageInfo.status == 1
                    || textItem.imageInfo.status == 4 || textItem.imageInfo.status == 3)) {
                setMask(true, R.string.in_backup_queue);
                setSelectedState(false);
            } else {
                if (!showBackup && textItem.imageInfo.status == 2) {
                    setMask(true, R.string.had_backup);
                    setSelectedState(false);
                } else if (SelectPhotoManager.getInstance().config.disabledNames != null && SelectPhotoManager.getInstance().config.disabledNames.contains(textItem.imageInfo.displayName)) {
                    setMask(true, SelectPhotoManager.getInstance().config.disabledWordingId);
                    setSelectedState(false);
                } else {
                    // setMask makes the mark visible before setSelectedState runs, so a config
                    // with showSelectMark off still ends with the mark GONE.
                    setMask(false, R.string.had_backup);
                    setSelectedState(textItem.selected);
                }
            }
            // The overlays are updated for every item with image info, masked or not, so a
            // recycled cell drops a stale video or GIF badge.
            setVideoInfo(ImageInfoUtils.isVideo(textItem.imageInfo),textItem);
            setGifVisible(ImageInfoUtils.isGif(textItem.imageInfo));
        }
    }
}
