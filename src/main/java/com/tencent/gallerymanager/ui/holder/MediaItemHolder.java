/*
 * Binds a timeline thumbnail whose optional parts (edit overlay, video info and GIF mark) come
 * from ViewStubs that are inflated on first need and then reused. bind first sets up selection
 * through the SelectionMatcher, then looks up the item's CloudImageInfo in CloudImageManager. A
 * cached entry is drawn at once; otherwise an asynchronous query starts, and its result is applied
 * only if the request still matches this holder's adapter position. bindImageInfo then sets the
 * video, GIF and region details. Clicks and long clicks on the item, and taps on the select mark,
 * are passed on with the layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.request.LoadRequest;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.view.CloudLoadingView;
import com.tencent.gallerymanager.ui.view.RegionImageView;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.TimeUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

public class MediaItemHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    public ImageView thumbView;
    /**
     * Set in the constructor; when true, videos show a size button in place of the duration text.
     */
    private boolean showSizeFlag = false;
    private ImageView playMarkView;
    private ImageView selectMarkView;
    private TextView durationView;
    private Button sizeButton;
    private ImageView gifMarkView;
    private RelativeLayout videoLayout;
    /**
     * Each stub can be inflated only once, since inflate() removes it from the hierarchy; the
     * matching view field stays null until then and is what guards against a second inflate.
     */
    private ViewStub playStub;
    private ViewStub gifStub;

    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    /**
     * The item from the latest bind; showVideoInfo writes its signature.
     */
    private TimeLineItem item;

    /**
     * A non-null editLayout means selectMarkView, maskImageView and maskTextView are set, which
     * resetState and applySelected depend on.
     */
    private View editLayout;
    private ViewStub editStub;
    private ImageView maskImageView;
    private TextView maskTextView;

    public MediaItemHolder(View itemView, boolean showCameraTint,
                           ViewClickCallback clickCallback,
                           ViewLongClickCallback longClickCallback, boolean showSize) {
        super(itemView);
        thumbView = (ImageView) itemView.findViewById(R.id.img_photo_thumb);
        // 视频时长
        playStub = (ViewStub) itemView.findViewById(R.id.vs_photo_play_iv);
        gifStub = (ViewStub) itemView.findViewById(R.id.vs_photo_gif_iv);

        CloudLoadingView cloudLoadingView = itemView.findViewById(R.id.photo_cloud_iv);
        editStub = itemView.findViewById(R.id.vs_photo_thumb_item_edit);

        this.clickListener = clickCallback;
        this.longClickListener = longClickCallback;
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
        showSizeFlag = showSize;
    }

    /**
     * Requires the edit overlay to be inflated, because selectMarkView is null before that.
     */
    private void resetState() {
        thumbView.setScaleX(1.0f);
        thumbView.setScaleY(1.0f);
        selectMarkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses item.selected, not the matcher result, to pick the 0.8 or 1.0 scale; clearAnimation
     * first keeps a running animation from overriding it.
     */
    private void applySelected(TimeLineItem trunkItem) {

        if (trunkItem.selected) {
            thumbView.clearAnimation();

            thumbView.setScaleX(0.8f);
            thumbView.setScaleY(0.8f);

            selectMarkView.setSelected(trunkItem.selected);
        } else {
            thumbView.clearAnimation();

            thumbView.setScaleX(1.0f);
            thumbView.setScaleY(1.0f);

            selectMarkView.setSelected(trunkItem.selected);
        }
    }


    /**
     * Null info changes nothing. For a RegionImageView the region is set on every bind, null when
     * the info has no rect, so a recycled view does not keep the previous item's region.
     */
    private void bindImageInfo(CloudImageInfo cloudImageInfo) {
        if (cloudImageInfo != null) {
            // 显示 视频信息
            showVideoInfo(ImageInfoUtils.isVideo(cloudImageInfo), item, cloudImageInfo);
            showGifMark(ImageInfoUtils.isGif(cloudImageInfo));
            if (thumbView instanceof RegionImageView) {
                RectF rect = cloudImageInfo.rect;
                if (rect != null) {
                    ((RegionImageView) thumbView).setRegion(rect);
                } else {
                    ((RegionImageView) thumbView).setRegion(null);
                }
            }
        }
    }

    /**
     * The stub is inflated only when a GIF is to be shown; until then non-GIF items have no mark
     * to hide.
     */
    private void showGifMark(boolean isGif) {
        if (isGif && gifMarkView == null) {
            gifMarkView = (ImageView) gifStub.inflate();
        }
        if (gifMarkView != null) {
            gifMarkView.setVisibility(isGif ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /*
     * 显示视频标记及时长信息
     *
     */
    private void showVideoInfo(boolean isVideo, TimeLineItem fpItem, CloudImageInfo cloudImageInfo) {
        // The stub is inflated on the first video and its three child views are cached; later
        // binds only toggle visibility.
        if (isVideo && videoLayout == null) {
            videoLayout = (RelativeLayout) playStub.inflate();
            playMarkView = (ImageView) videoLayout
                    .findViewById(R.id.video_play_mark);
            durationView = (TextView) videoLayout
                    .findViewById(R.id.video_duration);
            sizeButton = (Button) videoLayout
                    .findViewById(R.id.video_size);
        }
        if (videoLayout != null) {
            videoLayout.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            playMarkView.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            durationView.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);

            if (isVideo) {
                // The signature is filled once per item, from cloudImageInfo.cloudId through
                // TimeUtils.formatDuration, only when cloudId is non-zero and no signature exists
                // yet; later binds reuse it.
                if (cloudImageInfo.cloudId != 0 && TextUtils.isEmpty(fpItem.signature)) {
                    fpItem.signature = TimeUtils.formatDuration(cloudImageInfo.cloudId);
                }
                if (showSizeFlag) {
                    durationView.setVisibility(View.GONE);
                    sizeButton.setVisibility(View.VISIBLE);
                    sizeButton.setText(FileSizeUtil.formatSize(cloudImageInfo.size));
                    // 10 * 1024 * 1024 is 10,485,760 bytes, so a 12 MB video gets the big-size
                    // background and a report item, while an 8 MB one gets the normal background.
                    if (cloudImageInfo.size > 10 * 1024 * 1024) {
                        ReportFacade.addItem(82540);
                        sizeButton.setBackgroundResource(R.drawable.holder_wechat_media_big_video_size_bg);
                    } else {
                        sizeButton.setBackgroundResource(R.drawable.holder_wechat_media_video_size_bg);
                        // 255 * 0.66 is 168.3, which the cast truncates to alpha 168 of 255.
                        sizeButton.getBackground().setAlpha((int) (255 * 0.66));
                    }
                } else {
                    durationView.setVisibility(View.VISIBLE);
                    durationView.setText(fpItem.signature);
                }
            }
        }
    }


    /**
     * Bind data to item views
     *
     * @param timeLineItem the item to be displayed
     * @param glideLoader  load img
     */
    public void bind(final TimeLineItem timeLineItem, final GlideImageLoader<TimeLineItem> glideLoader, boolean badAdapter,
                     OptionType optionType, SelectionMatcher matcher) {
        this.item = timeLineItem;
        // 编辑模式
        if (badAdapter) {
            // The edit overlay is inflated on the first edit-mode bind, and this holder is set as
            // click listener on its select mark here.
            if (editLayout == null) {
                editLayout = editStub.inflate();
                selectMarkView = editLayout.findViewById(R.id.img_photo_select_mark);
                selectMarkView.setOnClickListener(this);
                maskImageView = editLayout.findViewById(R.id.iv_mask);
                maskTextView = editLayout.findViewById(R.id.tv_mask_wording);
            }

            matcher.bindViewHolder(timeLineItem, optionType, this);
            boolean selected = matcher.matches(timeLineItem, optionType);
            if (selected) {
                applySelected(this.item);
            } else {
                resetState();
            }
        } else {
            // Outside edit mode the overlay is reset only if it was ever inflated; otherwise there
            // is nothing to hide.
            if (editLayout != null) {
                resetState();
                maskImageView.setVisibility(View.INVISIBLE);
                maskTextView.setVisibility(View.INVISIBLE);
            }
        }
        int dataId = timeLineItem.dataSource.getType();

        CloudImageInfo cloudImageInfo = CloudImageManager.getInstance()
                .getCloudImage(dataId);

        // Cache hit: the thumbnail and details are filled synchronously and no query is made.
        if (cloudImageInfo != null) {
            glideLoader.displayThumbnail(thumbView, cloudImageInfo);
            bindImageInfo(cloudImageInfo);
            return;
        }

        // This position goes with the query; the callback later compares the request's token
        // against the holder's current position.
        int position = getAdapterPosition();

        CloudImageManager.getInstance().queryImageRange(dataId, position, new ImageCacheManager.OnDataLoadedListener<CloudImageInfo>() {
            @Override
            public void onLoaded(LoadRequest request, CloudImageInfo data) {
                if (data != null) {
                    // check token
                    if (request.matchesToken(getAdapterPosition()) && !request.isRecycled()) {
                        glideLoader.displayThumbnail(thumbView, data);
                        bindImageInfo(data);
                    }
                } else {

                    // When the ranged query yields nothing, a direct lookup by the item's
                    // dataSource is tried under the same position check; if that also returns
                    // null, the thumbnail is left as it is.
                    if (request.matchesToken(getAdapterPosition()) && !request.isRecycled()) {
                        CloudImageInfo cloudImageInfo = CloudImageManager.getInstance().getImageByQuery(timeLineItem.dataSource);
                        if (cloudImageInfo != null) {
                            glideLoader.displayThumbnail(thumbView, cloudImageInfo);
                            bindImageInfo(cloudImageInfo);
                        }
                    }
                }
            }
        });
    }


    /**
     * 设置遮罩;
     *
     * @param enabled
     * @param info
     */
    public void setMaskState(boolean enabled, String info) {
        // setMaskState can run before any edit-mode bind, so it inflates the overlay itself when
        // needed.
        if (editLayout == null) {
            editLayout = editStub.inflate();
            selectMarkView = editLayout.findViewById(R.id.img_photo_select_mark);
            maskImageView = editLayout.findViewById(R.id.iv_mask);
            maskTextView = editLayout.findViewById(R.id.tv_mask_wording);
        }
        // Enabled shows the mask with info and hides the select mark, disabled does the reverse;
        // the text is replaced only when enabled.
        selectMarkView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        maskImageView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        maskTextView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);

        if (enabled) {
            maskTextView.setText(info);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(view, getLayoutPosition());
        }
        // Consuming the long press means no click follows it.
        return true;
    }
}
