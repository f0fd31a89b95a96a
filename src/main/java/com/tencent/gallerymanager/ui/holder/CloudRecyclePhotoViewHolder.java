/*
 * Binds one photo cell in the cloud recycle list: thumbnail, video and GIF marks, a cloud status
 * view, and the edit-mode select mark and mask. Every view is found in the constructor, so no stub
 * inflation is needed later. bind first applies the selection or plain state. It then draws the
 * photo from RecycleDataManager, either from a record it already holds or through an async page
 * load whose result is drawn only if its token still matches this holder's adapter position. Taps
 * and long presses go to the callbacks with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.request.LoadRequest;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineAdCard;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;

public class CloudRecyclePhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    //图片
    public ImageView thumbImage;
    //视频mark
    private ImageView playImage;
    //GIF mark
    private ImageView gifImage;
    private ImageView maskImage;
    //阴影上显示的文字
    private TextView maskWording;
    /**
     * Last item passed to bind; applySelection reads it.
     */
    private TimeLineAdCard item;
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    private CloudLoadingView cloudView;
    private ImageView selectMarkImage;

    public CloudRecyclePhotoViewHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longClickListener) {
        super(itemView);
        thumbImage = (ImageView) itemView.findViewById(R.id.img_photo_thumb);
        selectMarkImage = ((ImageView) itemView.findViewById(R.id.img_photo_select_mark));
        playImage = (ImageView) itemView.findViewById(R.id.photo_play_iv);
        cloudView = (CloudLoadingView) itemView.findViewById(R.id.photo_cloud_iv);
        maskImage = (ImageView) itemView.findViewById(R.id.iv_mask);
        maskWording = (TextView) itemView.findViewById(R.id.tv_mask_wording);
        clickListener = listener;
        this.longClickListener = longClickListener;
        gifImage = (ImageView) itemView.findViewById(R.id.photo_gif_iv);
        ThumbLayoutConfig.getInstance(itemView.getContext()).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext()).getAlbumItemWidth();
        selectMarkImage.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * 还原小图到初始状态并隐藏编辑模式
     */
    private void resetThumb() {
        // Also runs outside edit mode; the select mark is always present in this layout, so no
        // inflate check is needed.
        thumbImage.setScaleX(1.0f);
        thumbImage.setScaleY(1.0f);
        selectMarkImage.setVisibility(View.INVISIBLE);
    }


    /**
     * 按选中状态缩放小图
     */
    private void applySelection(TimeLineAdCard item) {
        // A selected item shrinks to a fixed 0.8 on both axes, so a 100 px thumbnail draws at 80
        // px, and the mark's selected state changes with it.
        if (item.selected) {
            thumbImage.clearAnimation();
            float scale = 0.8f;
            thumbImage.setScaleX(scale);
            thumbImage.setScaleY(scale);
            selectMarkImage.setSelected(item.selected);
        } else {
            thumbImage.clearAnimation();
            thumbImage.setScaleX(1.0f);
            thumbImage.setScaleY(1.0f);
            selectMarkImage.setSelected(item.selected);
        }
    }


    /**
     * The video and GIF marks use GONE, so a hidden mark takes no layout space.
     */
    private void updateCloudState(CloudImageInfo item, boolean isShowCloudState) {
        //视频 mark
        if (ImageInfoUtils.isVideo(item)) {
            playImage.setVisibility(View.VISIBLE);
        } else {
            playImage.setVisibility(View.GONE);
        }
        //gif得mark
        if (ImageInfoUtils.isGif(item)) {
            gifImage.setVisibility(View.VISIBLE);
        } else {
            gifImage.setVisibility(View.GONE);
        }

        // The status is chosen in order and the first match wins: isSuccess shows the animated
        // loading, then isShown the static loading, then isPending the OK mark, then status 3 the
        // error mark. Anything else hides the view, as does isShowCloudState being false.
        if (isShowCloudState) {
            if (item.isSuccess()) {
                cloudView.showLoadingAnimated();
            } else {
                if (item.isShown()) {
                    cloudView.showLoadingStatic();

                } else if (item.isPending()) {
                    cloudView.showOk();
                } else if (item.status == 3) {
                    cloudView.showError();

                } else {
                    cloudView.hide();
                }
            }
        } else {
            cloudView.hide();
        }
    }

    /**
     * showBackBtn is passed on as isShowCloudState, so the status view shows only when it is true.
     * Selection is applied before the image lookup, so the scale is already right while the photo
     * is still loading.
     */
    public void bind(TimeLineAdCard item, GlideImageLoader<TimeLineAdCard> callback, boolean isEditMode, boolean showBackBtn, OptionType lastOptions, final SelectionMatcher selectionMatcher) {
        this.item = item;
        if (isEditMode) {
            selectionMatcher.bindViewHolder(item, lastOptions, this);
            if (selectionMatcher.matches(item, lastOptions)) {
                applySelection(this.item);
            } else {
                resetThumb();
            }
        } else {
            // Outside edit mode the mark and mask are hidden on every bind, so a reused cell shows
            // neither.
            resetThumb();
            maskImage.setVisibility(View.INVISIBLE);
            maskWording.setVisibility(View.INVISIBLE);
        }

        int picId = item.dataSource.getType();
        // A held record is drawn synchronously; otherwise loadPage fetches it with the current
        // adapter position as the token.
        CloudRecycleImageInfo cloudRecycleImageInfo = RecycleDataManager.getInstance().getPhoto(picId);
        if (cloudRecycleImageInfo != null) {
            callback.displayThumbnail(thumbImage, cloudRecycleImageInfo);
            updateCloudState(cloudRecycleImageInfo, showBackBtn);
        } else {
            RecycleDataManager.getInstance().loadPage(picId, getAdapterPosition(), new ImageCacheManager.OnDataLoadedListener<CloudRecycleImageInfo>() {
                @Override
                public void onLoaded(LoadRequest loadRequest, CloudRecycleImageInfo cloudImageInfo) {
                    if (cloudImageInfo != null) {
                        // The holder may have been rebound to another row before this runs; the
                        // token and recycle checks drop such a result so it never paints over the
                        // new photo.
                        if (loadRequest.matchesToken(getAdapterPosition())) {
                            if (!loadRequest.isRecycled()) {
                                callback.displayThumbnail(thumbImage, cloudImageInfo);
                                updateCloudState(cloudImageInfo, showBackBtn);
                            }
                        }
                    } else {
                        // A null result falls back to a lookup by key, drawn only if the token
                        // still matches.
                        CloudRecycleImageInfo cloudImageInfo1 = RecycleDataManager.getInstance().findItem(item.dataSource);
                        if (cloudImageInfo1 != null && loadRequest.matchesToken(getAdapterPosition()) && !loadRequest.isRecycled()) {
                            callback.displayThumbnail(thumbImage, cloudImageInfo1);
                            updateCloudState(cloudImageInfo1, showBackBtn);
                        }
                    }
                }
            });
        }
    }

    /**
     * The mask and the select mark are exclusive, and the tip is written only when the mask shows.
     */
    public void showMask(boolean isMask, String tip) {
        selectMarkImage.setVisibility(isMask ? View.INVISIBLE : View.VISIBLE);
        maskImage.setVisibility(isMask ? View.VISIBLE : View.INVISIBLE);
        maskWording.setVisibility(isMask ? View.VISIBLE : View.INVISIBLE);
        if (isMask) {
            maskWording.setText(tip);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // getLayoutPosition is read at tap time, so the callback gets the row as it is
            // currently laid out.
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(view, getLayoutPosition());
        }
        // Returning true consumes the long press, so no click follows on release.
        return true;
    }
}
