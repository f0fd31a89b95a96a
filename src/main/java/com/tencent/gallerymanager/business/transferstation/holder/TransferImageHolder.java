/*
 * Binds one transfer-station thumbnail: the image, a cloud-status icon, a video or GIF badge, the
 * selection state in edit mode and a days-left label otherwise. bind stores the item in
 * currentItem, then takes the image info from the manager's cache when it is there and binds at
 * once. On a miss it starts an asynchronous query tagged with the adapter position. The result is
 * applied only if the request still matches this holder and was not recycled. Clicks and long
 * clicks go to the callbacks with the layout position.
 */
package com.tencent.gallerymanager.business.transferstation.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.transferstation.bean.TransferItem;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.request.LoadRequest;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 中转站图片 Holder
 */

public class TransferImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    public ImageView thumbView;
    private ImageView gifIcon;
    private TextView topLeftText;
    private ImageView selectMark;
    private ImageView playIcon;
    private CloudLoadingView cloudIcon;
    private ImageView maskView;
    private TextView maskText;


    public TransferImageHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback
            viewLongClickCallback) {
        super(itemView);
        thumbView = (ImageView) itemView.findViewById(R.id.img_photo_thumb);
        topLeftText = (TextView) itemView.findViewById(R.id.tv_top_left_text);
        selectMark = (ImageView) itemView.findViewById(R.id.img_photo_select_mark);
        playIcon = (ImageView) itemView.findViewById(R.id.photo_play_iv);
        cloudIcon = (CloudLoadingView) itemView.findViewById(R.id.photo_cloud_iv);
        maskView = (ImageView) itemView.findViewById(R.id.iv_mask);
        maskText = (TextView) itemView.findViewById(R.id.tv_mask_wording);

        clickListener = viewClickCallback;
        this.longClickListener = viewLongClickCallback;
        gifIcon = (ImageView) itemView.findViewById(R.id.photo_gif_iv);

        selectMark.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * 清扫一些可能赛环境状态
     */
    private void resetThumb() {
        thumbView.setScaleX(1.0f);
        thumbView.setScaleY(1.0f);
        selectMark.setVisibility(View.INVISIBLE);
    }

    /**
     * Selected thumbnails shrink to 80% and the mark shows its selected state; unselected ones
     * return to full size. Any running animation is cleared first so it cannot override the scale.
     */
    private void updateSelection(TransferItem ci) {
        if (ci.selected) {
            thumbView.clearAnimation();
            thumbView.setScaleX(0.8f);
            thumbView.setScaleY(0.8f);
            selectMark.setSelected(ci.selected);
        } else {
            thumbView.clearAnimation();
            thumbView.setScaleX(1f);
            thumbView.setScaleY(1f);
            selectMark.setSelected(ci.selected);
        }
    }

    private void updateCloudStatus(Boolean indicateSupport, CloudImageInfo cloudInfo, TransferItem mItem) {
        if (null != mItem) {
            if (null != cloudInfo) {


                ItemInfo dataSource = mItem.dataSource;
                int dataSourceType = dataSource.getType();
                // removeCacheKey is called for every item with cloud info, even when
                // indicateSupport is false. Its boolean result decides whether any status icon
                // shows.
                boolean support = CloudImageManager.getInstance().removeCacheKey(cloudInfo.getDisplayName());
                if (indicateSupport) {
                    // The status checks run in this order and the first match wins: success shows
                    // the animated loading icon, shown shows the static one, pending shows the OK
                    // icon, status 3 shows the error icon, and anything else hides the icon.
                    if (support) {
                        if (cloudInfo.isSuccess()) {
                            cloudIcon.showLoadingAnimated();
                        } else if (cloudInfo.isShown()) {
                            cloudIcon.showLoadingStatic();
                        } else if (cloudInfo.isPending()) {
                            cloudIcon.showOk();
                        } else if (cloudInfo.status == 3) {
                            cloudIcon.showError();
                        } else {
                            cloudIcon.hide();
                        }
                    } else {
                        cloudIcon.hide();
                    }
                } else {
                    cloudIcon.hide();
                }
            }
        }
    }

    private void bindItemState(CloudTransferStationImageInfo item, boolean editMark, OptionType optionType, SelectionMatcher matcher) {
        if (item == null) {
            return;
        }
        // The scope and global sync times are treated as seconds, because differences are divided
        // by 86400.
        long expires = TransferStationManager.getInstance().getProgress().getScopeSyncTime();
        long expireTime = item.transferTime + expires;
        long today = TransferStationManager.getInstance().getProgress().getGlobalSyncTime();
        // The cast applies to the difference before dividing. Example: with a scope of 604800 (7
        // days) and 432000 left, leftDays is 5 and the label shows 6. Values at or above the total
        // are clamped to total minus 1 and negatives to 0, so for scopes of a day or more the
        // label stays between 1 and the total.
        int leftDays = (int) (expireTime - today) / (24 * 60 * 60);
        int totlaDays = (int) expires / (24 * 60 * 60);
        if (leftDays >= totlaDays) {
            leftDays = totlaDays - 1;
        } else if (leftDays < 0) {
            leftDays = 0;
        }

        // Edit mode uses currentItem, not the info passed in, for selection, and hides the days
        // label.
        if (editMark) {
            matcher.bindViewHolder(currentItem, optionType, this);
            if (matcher.matches(currentItem, optionType)) {
                updateSelection(currentItem);
            } else {
                resetThumb();
            }
            topLeftText.setVisibility(View.GONE);
        } else {
            resetThumb();
            maskView.setVisibility(View.INVISIBLE);
            maskText.setVisibility(View.INVISIBLE);
            // A global sync time of -1 hides the label instead of showing a day count.
            if (today == -1) {
                topLeftText.setVisibility(View.INVISIBLE);
            } else {
                topLeftText.setVisibility(View.VISIBLE);
                topLeftText.setText(String.format(GalleryActionUtils.getStringRes(R.string.transfer_station_left_day), leftDays + 1));
                topLeftText.setBackgroundResource(R.drawable.holder_wechat_media_video_size_bg);
                // The badge background is made partly transparent, at alpha 168 of 255.
                topLeftText.getBackground().setAlpha(168);
            }
        }
        // Badges follow the info's media type: video shows the play icon and GIF shows the GIF
        // icon; each is hidden otherwise.
        if (ImageInfoUtils.isVideo(item)) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }
        if (ImageInfoUtils.isGif(item)) {
            gifIcon.setVisibility(View.VISIBLE);
        } else {
            gifIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Set by bind before any binding work. bindItemState reads it for selection, including from
     * the delayed query callback.
     */
    private TransferItem currentItem;

    public void bind(final TransferItem item, final GlideImageLoader<TransferItem> imageLoader,
                     final boolean editMark, boolean editMode, final OptionType optionType, SelectionMatcher matcher) {
        currentItem = item;

        optionType.equals(OptionType.UPLOAD);

        final int type = item.dataSource.getType();
        // The item's data-source type is the key for looking up the cached info.
        CloudTransferStationImageInfo cimi = TransferStationManager.getInstance().getImageFromCache(type);
        if (cimi != null) {
            imageLoader.displayThumbnail(thumbView, cimi);
            updateCloudStatus(true, cimi, item);
            bindItemState(cimi, editMark, optionType, matcher);
        } else {
            // The adapter position at query time tags the request. When the result arrives it is
            // compared with the current position, so a holder rebound to another row does not show
            // this item's image.
            final int token = getAdapterPosition();
            TransferStationManager.getInstance().queryRange(type, token, new ImageCacheManager.OnDataLoadedListener<CloudTransferStationImageInfo>() {
                @Override
                public void onLoaded(LoadRequest loadRequest, CloudTransferStationImageInfo cimi) {
                    boolean indicateSupport = true;
                    if (cimi != null) {
                        // Results for a recycled request or a holder that has moved are dropped.
                        if (loadRequest.matchesToken(getAdapterPosition()) && !loadRequest.isRecycled()) {

                            imageLoader.displayThumbnail(thumbView, cimi);
                            updateCloudStatus(indicateSupport, cimi, item);
                            bindItemState(cimi, editMark, optionType, matcher);
                        }
                    } else {
                        // A null query result falls back to a direct lookup by the item's data
                        // source, with the same token and recycle checks.
                        CloudTransferStationImageInfo cimi2 = TransferStationManager.getInstance().getImageByKey(item.dataSource);
                        if (cimi2 != null && loadRequest.matchesToken(getAdapterPosition()) && !loadRequest.isRecycled()) {
                            imageLoader.displayThumbnail(thumbView, cimi2);
                            updateCloudStatus(indicateSupport, cimi2, item);
                            bindItemState(cimi2, editMark, optionType, matcher);
                        }
                    }
                }
            });
        }
    }

    public void setMask(boolean mask, String wording) {
        // Masking hides the select mark and shows the overlay with its wording. Unmasking reverses
        // this but leaves the old wording text in place.
        selectMark.setVisibility(mask ? View.INVISIBLE : View.VISIBLE);
        maskView.setVisibility(mask ? View.VISIBLE : View.INVISIBLE);
        maskText.setVisibility(mask ? View.VISIBLE : View.INVISIBLE);
        if (mask) {
            maskText.setText(wording);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != longClickListener) {
            longClickListener.onItemLongClick(v, getLayoutPosition());
        }
        // Returns true to consume the long press, so no click follows it.
        return true;
    }
}
