/*
 * Binds one thumbnail cell of a photo grid. bind first shows the thumbnail from the item's own
 * cloudInfo, then looks up fuller image info by the item's data source. It reads
 * PrivacySyncManager's database when the info is there; otherwise it runs an asynchronous query
 * whose result is applied only if the holder still sits at the requested position. That info
 * decides whether the GIF mark and the video play overlay with duration are shown. The video, GIF
 * and edit overlays are ViewStubs inflated on first need and then reused.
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
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.CloudItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.imagecache.ImageCacheManager.OnDataLoadedListener;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.request.LoadRequest;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.util.TimeUtils;

public class PhotoViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

    public ImageView thumbImage;
    private ImageView gifImage;
    private ImageView playMark;
    private ImageView maskImage;
    private TextView maskWording;
    private TextView durationText;

    /**
     * These edit-overlay views stay null until bind or setMaskText inflates the edit stub.
     */
    private ImageView selectMark;
    private View maskLayout;
    private ViewStub playStub;
    private ViewStub gifStub;
    private ViewStub editStub;

    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    /**
     * Item from the latest bind; bindCloudInfo reads it, since the async callback hands over only
     * the image info.
     */
    private CloudItem mediaItem;
    private RelativeLayout playLayout;


    public PhotoViewHolder2(View itemView, ViewClickCallback clickListener, ViewLongClickCallback longClickListener) {
        super(itemView);

        thumbImage = itemView.findViewById(R.id.img_photo_thumb);
        playStub = itemView.findViewById(R.id.vs_photo_play_iv);
        gifStub = itemView.findViewById(R.id.vs_photo_gif_iv);
        CloudLoadingView cloudIv = itemView.findViewById(R.id.photo_cloud_iv);
        editStub = itemView.findViewById(R.id.vs_photo_thumb_item_edit);

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // Both row listeners report the layout position; the select mark also reports taps once
        // bind inflates the edit overlay.
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
    }

    /**
     * Needs selectMark, so it is called only after the edit overlay exists.
     */
    private void resetThumbScale() {
        thumbImage.setScaleX(1.0f);
        thumbImage.setScaleY(1.0f);
        selectMark.setVisibility(View.INVISIBLE);

    }

    /**
     * clearAnimation stops any running animation so that the set scale holds: 0.8 for a selected
     * item, a 20% shrink, or 1.0 otherwise. The select mark's selected state mirrors item.selected
     * in both cases.
     */
    private void updateSelection(final CloudItem item) {
        if (item.selected) {
            thumbImage.clearAnimation();
            thumbImage.setScaleX(0.8f);
            thumbImage.setScaleY(0.8f);
            selectMark.setSelected(item.selected);
        } else {
            thumbImage.clearAnimation();
            thumbImage.setScaleX(1.0f);
            thumbImage.setScaleY(1.0f);
            selectMark.setSelected(item.selected);
        }
    }

    private void bindCloudInfo(CloudImageInfo cloudInfo){
        showVideoPlay(ImageInfoUtils.isVideo(cloudInfo),mediaItem,cloudInfo);
        showGifMark(ImageInfoUtils.isGif(cloudInfo));
    }

    /**
     * A stub can inflate only once, so it is inflated only when the mark must show and none exists
     * yet. A cell that never shows a GIF never creates the view.
     */
    private void showGifMark(boolean show) {
        if (show && gifImage == null) {
            gifImage = (ImageView) gifStub.inflate();
        }
        if (gifImage != null) {
            gifImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Uses the same lazy inflation as the GIF mark, caching the play mark and duration views from
     * the inflated layout.
     */
    private void showVideoPlay(boolean show, CloudItem item,CloudImageInfo cloudInfo) {
        if (show && playLayout == null) {
            playLayout = (RelativeLayout) playStub.inflate();
            playMark = playLayout.findViewById(R.id.video_play_mark);
            durationText = playLayout.findViewById(R.id.video_duration);
        }
        if (playLayout != null) {
            playLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            playMark.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            durationText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                // A nonzero cloudId is formatted as a duration and cached in item.signature, so
                // later binds reuse the text. A signature that is already set is kept.
                if (cloudInfo.cloudId!=0 && TextUtils.isEmpty(item.signature)) {
                    item.signature = TimeUtils.formatDuration(cloudInfo.cloudId);
                }
                durationText.setText(item.signature);
            }
        }
    }

    public void bind(final CloudItem item, final GlideImageLoader<CloudItem> imageLoader, boolean showInEditMode, boolean forGifImage,
                     boolean forVideoImage, OptionType optionType, SelectionMatcher selectionMatcher) {

        mediaItem = item;

        // Shows a preliminary thumbnail at once, so the cell is not blank while fuller info loads.
        imageLoader.displayThumbnail(thumbImage, item.cloudInfo);
        if (showInEditMode) {
            if (maskLayout == null) {
                maskLayout = editStub.inflate();
                selectMark = maskLayout.findViewById(R.id.img_photo_select_mark);
                selectMark.setOnClickListener(this);
                maskImage = maskLayout.findViewById(R.id.iv_mask);
                maskWording = maskLayout.findViewById(R.id.tv_mask_wording);
            }
            // The matcher binds first, then matches decides whether the selection scale applies or
            // is reset.
            selectionMatcher.bindViewHolder(item, optionType, this);

            if (selectionMatcher.matches(item, optionType)) {
                updateSelection(mediaItem);
            } else {
                resetThumbScale();
            }
        } else if (maskLayout != null) {
            // Leaving edit mode keeps the inflated overlay. It resets the scale, hides the select
            // mark and hides the mask views.
            resetThumbScale();

            maskImage.setVisibility(View.INVISIBLE);
            maskWording.setVisibility(View.INVISIBLE);
        }

        //加载完整信息
        final int dataSource = item.dataSource.getType();
        CloudImageInfo info = PrivacySyncManager.getInstance().getImageFromDb(dataSource);
        if(info!=null){
            imageLoader.displayThumbnail(thumbImage, info);
            bindCloudInfo(info);
        }else{
            // The adapter position at request time is the request's token. onLoaded compares it
            // with the holder's position at that moment and skips recycled requests, so a holder
            // rebound to another row drops the late result.
            final int poistion = getAdapterPosition();
            PrivacySyncManager.getInstance().queryImages(dataSource, poistion,
                    new OnDataLoadedListener<CloudImageInfo>() {
                        @Override
                        public void onLoaded(LoadRequest req, CloudImageInfo cloudImageInfo) {
                            if(cloudImageInfo!=null){
                                if(req.matchesToken(getAdapterPosition()) && !req.isRecycled()) {
                                    imageLoader.displayThumbnail(thumbImage, cloudImageInfo);
                                    bindCloudInfo(cloudImageInfo);
                                }
                            }else{
                                // When the query yields nothing, it falls back to a lookup by the
                                // full dataSource, under the same position and recycle checks.
                                CloudImageInfo info = PrivacySyncManager.getInstance().getImageByKey(item.dataSource);
                                if (info != null && req.matchesToken(getAdapterPosition()) && !req.isRecycled()) {
                                    imageLoader.displayThumbnail(thumbImage, info);
                                    bindCloudInfo(info);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Inflates the edit overlay if bind has not, but does not attach the select mark's click
     * listener. Showing the mask hides the select mark and hiding it shows the mark; the text
     * changes only when shown.
     */
    public void setMaskText(boolean show, String text) {
        if (maskLayout == null) {
            maskLayout = editStub.inflate();
            selectMark = maskLayout.findViewById(R.id.img_photo_select_mark);
            maskImage = maskLayout.findViewById(R.id.iv_mask);
            maskWording = maskLayout.findViewById(R.id.tv_mask_wording);
        }
        selectMark.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        maskImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        maskWording.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            maskWording.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, getLayoutPosition());
        }
        // Consumes the long press, so no click follows it.
        return true;
    }
}
