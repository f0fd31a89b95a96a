/*
 * Binds one album grid cell to a cloud photo, drawing its thumbnail and its video, GIF, selection
 * and mask overlays. bind picks the data source from item.checked: the share list when it is set,
 * the cloud image store otherwise. When the record is already held it draws at once. Otherwise it
 * starts an async load, and the callback redraws only if the request token still matches this
 * holder's adapter position and the request is not recycled. Video, GIF and edit overlays live in
 * ViewStubs inflated on first use, so the fields they fill stay null until then and each later use
 * checks or inflates first.
 */
package com.tencent.gallerymanager.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.request.LoadRequest;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.LabelItem;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.ShareManager;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.view.RegionImageView;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.TimeUtils;

public class AlbumDetailPhotoViewHolder extends BaseViewHolder<LabelItem> {

    //选择对号
    private ImageView selectMarkImage;
    //图片
    public ImageView thumbImage;
    //视频mark
    private ViewStub videoPlayStub;
    /**
     * Null until the video stub is inflated; videoPlayMark and videoDuration are filled at the
     * same moment, so all three are null or non-null together.
     */
    private RelativeLayout videoLayout;
    private ImageView videoPlayMark;
    private TextView videoDuration;
    //GIF mark
    private ViewStub gifStub;
    /**
     * Null until the first GIF is shown; after that the same view is only shown or hidden.
     */
    private ImageView gifImage;
    //阴影
    private ImageView maskImage;
    //阴影上显示的文字
    private TextView maskWording;
    /**
     * Inflated at most once, by bind in edit mode or by showMask; selectLayout, selectMarkImage,
     * maskImage and maskWording are all set from that inflate.
     */
    private ViewStub editStub;
    //编辑模式下的view
    private View selectLayout;
    private ViewClickCallback itemClickListener;

    /**
     * Only the thumbnail and the three stubs are looked up here; the views inside each stub are
     * found when that stub is inflated.
     */
    public AlbumDetailPhotoViewHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longClickListener) {
        super(itemView, listener, longClickListener);
        thumbImage = (ImageView) itemView.findViewById(R.id.img_photo_thumb);

        videoPlayStub = (ViewStub) itemView.findViewById(R.id.vs_photo_play_iv);
        gifStub = (ViewStub) itemView.findViewById(R.id.vs_photo_gif_iv);
        editStub = (ViewStub) itemView.findViewById(R.id.vs_photo_thumb_item_edit);
        itemClickListener = listener;
        // Click and long press on the whole cell go to this holder's own listener methods.
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * 还原小图到初始状态并隐藏编辑模式
     */
    private void resetThumb() {
        // Needs the edit stub already inflated, since selectMarkImage is null before that; both
        // calls in bind happen only after the stub exists.
        thumbImage.setScaleX(1.0f);
        thumbImage.setScaleY(1.0f);
        selectMarkImage.setVisibility(View.INVISIBLE);
    }


    private boolean isSpecialType(LabelItem item) {
        // Media types 1, 2 and 4 are drawn with displayPreview and all others with
        // displayThumbnail; every draw site in this holder uses this check.
        if (item.mediaType == 1 || item.mediaType == 2
                || item.mediaType == 4) {
            return true;
        }
        return false;
    }

    /**
     * 分享图片数据加载完成后的处理
     */
    private void loadCloudImage(LabelItem item, GlideImageLoader<LabelItem> callback, LoadRequest loadRequest, CloudShareImageInfo info) {
        // Completion of the share-list load started in bind. The token check drops a result that
        // arrives after this holder was rebound to another position, and the recycle check drops a
        // released request, so a late load cannot paint over a different photo.
        if (info != null) {
            if (loadRequest.matchesToken(getAdapterPosition())) {
                if (!loadRequest.isRecycled()) {
                    if (isSpecialType(item)) {
                        callback.displayPreview(thumbImage, info);
                    } else {
                        callback.displayThumbnail(thumbImage, info);
                    }
                    bindCloudInfo(info, item);
                }
            }
        } else {
            // This fallback applies the same token and recycle check.
            CloudShareImageInfo cloudImageInfo1 = ShareManager.getInstance().getItemByKey(item.dataSource);
            if (cloudImageInfo1 != null && loadRequest.matchesToken(getAdapterPosition())
                    && !loadRequest.isRecycled()) {
                if (isSpecialType(item)) {
                    callback.displayPreview(thumbImage, cloudImageInfo1);
                } else {
                    callback.displayThumbnail(thumbImage, cloudImageInfo1);
                }
                bindCloudInfo(cloudImageInfo1, item);
            }
        }
    }

    /**
     * 按选中状态缩放小图
     */
    private void applySelection(LabelItem item) {
        // The two getSelectScale calls give separate horizontal and vertical factors.
        // clearAnimation comes first so a running view animation does not override the fixed
        // scale.
        if (item.selected) {
            thumbImage.clearAnimation();
            float scale = ListUtils.getSelectScale(item, true);
            thumbImage.setScaleX(scale);
            thumbImage.setScaleY(ListUtils.getSelectScale(item, false));
            selectMarkImage.setSelected(item.selected);
        } else {
            thumbImage.clearAnimation();
            thumbImage.setScaleX(1.0f);
            thumbImage.setScaleY(1.0f);
            selectMarkImage.setSelected(item.selected);
        }
    }


    /**
     * Sets the overlays for the record just drawn, in every success path. The region is reset to
     * null when the record has no rect, so a reused holder does not keep the previous photo's
     * region.
     */
    private void bindCloudInfo(CloudImageInfo cloudImageInfo, LabelItem item) {
        showVideoMark(ImageInfoUtils.isVideo(cloudImageInfo), item, cloudImageInfo);
        showGifMark(ImageInfoUtils.isGif(cloudImageInfo));
        if (thumbImage instanceof RegionImageView) {
            if (cloudImageInfo.rect != null) {
                ((RegionImageView) thumbImage).setRegion(cloudImageInfo.rect);
            } else {
                ((RegionImageView) thumbImage).setRegion(null);
            }
        }
    }


    /**
     * 显示GIF
     */
    private void showGifMark(boolean isGif) {
        // A ViewStub can be inflated only once, so the null check both marks first use and
        // prevents a second inflate. Non-GIF items never inflate the stub; they only hide a mark
        // that is already there.
        if (isGif && gifImage == null) {
            gifImage = ((ImageView) gifStub.inflate());
        }

        if (gifImage != null) {
            gifImage.setVisibility(isGif ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 显示视频播放
     */
    private void showVideoMark(boolean isVideo, GalleryItem galleyItem, AbsImageInfo item) {

        // Same lazy inflate as showGifMark; the three video views are looked up together so later
        // code can rely on all of them once videoLayout is set.
        if (isVideo && videoLayout == null) {
            videoLayout = ((RelativeLayout) videoPlayStub.inflate());
            videoPlayMark = ((ImageView) videoLayout.findViewById(R.id.video_play_mark));
            videoDuration = (TextView) videoLayout.findViewById(R.id.video_duration);
        }
        if (videoLayout != null) {
            videoLayout.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            videoPlayMark.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            videoDuration.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            if (isVideo) {
                // The duration text is built from cloudId only when cloudId is non-zero and
                // signature is still empty. It is stored on the gallery item, so later binds of
                // the same item reuse it instead of formatting again.
                if (item.cloudId != 0 && TextUtils.isEmpty(galleyItem.signature)) {
                    galleyItem.signature = TimeUtils.formatDuration(item.cloudId);
                }
                videoDuration.setText(galleyItem.signature);
            }
        }

    }

    /**
     * Returns without touching any view when item is null, item.itemType is not 1, key is null or
     * callback is null. The cell then keeps whatever it showed before.
     */
    public void bind(final LabelItem item, final GlideImageLoader<LabelItem> callback, boolean isEditMode, OptionType lastOptions, final SelectionMatcher selectionMatcher) {
        if (item == null || item.itemType != 1 || item.dataSource == null || callback == null) {
            return;
        }
        // picId keys both the synchronous lookups and the async loads below.
        int picId = item.dataSource.getType();
        if (item.checked) {
            CloudShareImageInfo cloudImageInfo = ShareManager.getInstance().getItem(picId);
            if (cloudImageInfo != null) {
                if (isSpecialType(item)) {
                    callback.displayPreview(thumbImage, cloudImageInfo);
                } else {
                    callback.displayThumbnail(thumbImage, cloudImageInfo);
                }
                bindCloudInfo(cloudImageInfo, item);
            } else {
                // On a miss the current adapter position goes with the request as its token;
                // loadCloudImage compares it with the position again on completion.
                ShareManager.getInstance().loadShareList(picId, getAdapterPosition(), (loadRequest, cloudImageInfo1) -> loadCloudImage(item, callback, loadRequest, cloudImageInfo1));

            }

        } else {
            CloudImageInfo cloudImageInfo = CloudImageManager.getInstance().getCloudImage(picId);
            if (cloudImageInfo != null) {
                if (isSpecialType(item)) {
                    callback.displayPreview(thumbImage, cloudImageInfo);
                } else {
                    callback.displayThumbnail(thumbImage, cloudImageInfo);
                }
                bindCloudInfo(cloudImageInfo, item);
            } else {
                // The token is taken now so onLoaded can compare it with the holder's position
                // when the data arrives.
                int token = getAdapterPosition();
                CloudImageManager.getInstance().queryImageRange(picId, token, new ImageCacheManager.OnDataLoadedListener<CloudImageInfo>() {
                    @Override
                    public void onLoaded(LoadRequest loadRequest, CloudImageInfo cloudImageInfo) {
                        // Same token and recycle check as loadCloudImage, also for the lookup by
                        // key that a null result falls back to.
                        if (cloudImageInfo != null) {
                            if (loadRequest.matchesToken(getAdapterPosition())) {
                                if (!loadRequest.isRecycled()) {
                                    if (isSpecialType(item)) {
                                        callback.displayPreview(thumbImage, cloudImageInfo);
                                    } else {
                                        callback.displayThumbnail(thumbImage, cloudImageInfo);
                                    }
                                    bindCloudInfo(cloudImageInfo, item);
                                }
                            }
                        } else {
                            CloudImageInfo cloudImageInfo1 = CloudImageManager.getInstance().getImageByQuery(item.dataSource);
                            if (cloudImageInfo1 != null && loadRequest.matchesToken(getAdapterPosition())
                                    && !loadRequest.isRecycled()) {
                                if (isSpecialType(item)) {
                                    callback.displayPreview(thumbImage, cloudImageInfo1);
                                } else {
                                    callback.displayThumbnail(thumbImage, cloudImageInfo1);
                                }
                                bindCloudInfo(cloudImageInfo1, item);
                            }
                        }
                    }
                });
            }
        }

        if (isEditMode) {
            // The edit stub is inflated on the first edit-mode bind and reused afterwards; the
            // select mark's click listener is attached only on this path.
            if (selectLayout == null) {
                selectLayout = editStub.inflate();
                selectMarkImage = ((ImageView) selectLayout.findViewById(R.id.img_photo_select_mark));
                maskImage = (ImageView) selectLayout.findViewById(R.id.iv_mask);
                maskWording = (TextView) selectLayout.findViewById(R.id.tv_mask_wording);
                selectMarkImage.setOnClickListener(this);
            }

            selectionMatcher.bindViewHolder(item, lastOptions, this);

            // When the matcher accepts the item under lastOptions, the thumb is scaled by its
            // selected state; otherwise scale returns to 1 and the select mark is hidden.
            if (selectionMatcher.matches(item, lastOptions)) {
                applySelection(item);
            } else {
                resetThumb();
            }
        } else {
            // Outside edit mode nothing new is inflated; if an earlier bind inflated the stub, its
            // mark and mask are hidden so a reused cell shows neither.
            if (selectLayout != null) {
                resetThumb();
                maskImage.setVisibility(View.INVISIBLE);
                maskWording.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showMask(boolean isMask, String tip) {
        // Can run before any edit-mode bind, so it inflates the edit stub itself when needed.
        if (selectLayout == null) {
            selectLayout = editStub.inflate();
            selectMarkImage = ((ImageView) selectLayout.findViewById(R.id.img_photo_select_mark));
            maskImage = (ImageView) selectLayout.findViewById(R.id.iv_mask);
            maskWording = (TextView) selectLayout.findViewById(R.id.tv_mask_wording);
        }
        // The mask and the select mark are exclusive: showing the mask hides the mark. The tip
        // text is written only when the mask is shown.
        selectMarkImage.setVisibility(isMask ? View.INVISIBLE : View.VISIBLE);
        maskImage.setVisibility(isMask ? View.VISIBLE : View.INVISIBLE);
        maskWording.setVisibility(isMask ? View.VISIBLE : View.INVISIBLE);
        if (isMask) {
            maskWording.setText(tip);
        }
    }
}
