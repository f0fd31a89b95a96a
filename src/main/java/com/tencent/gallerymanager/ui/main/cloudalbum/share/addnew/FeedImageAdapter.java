/*
 * Binds photo and video cells for the create-feed grid. onCreateViewHolder inflates the shared
 * cell layout into a FeedImageHolder. onBindViewHolder sizes the cell to a square third of the
 * usable width, loads the picture through Glide by one of two paths, sets the type label and video
 * icon, and sends taps to clickListener with the holder's current position. The listener is
 * optional and is read at tap time, so it can be set before or after binding.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.ItemClickListener;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.feed.list.ItemBinder;

import kotlin.jvm.internal.Intrinsics;

public final class FeedImageAdapter implements ItemBinder<FeedImageAdapter.FeedImageHolder, FeedImageBean> {

    private ItemClickListener<FeedImageBean> clickListener;

    public final ItemClickListener<FeedImageBean> getClickListener() {
        return this.clickListener;
    }

    @Override
    public void onBindViewHolder(final FeedImageHolder holder, final FeedImageBean data) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(data, "data");
        // Same square side as the add cell, so all grid cells match: (screen width - 50dp) / 3,
        // for example (1080 - 150) / 3 = 310px at density 3.
        int i = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(50.0f)) / 3;
        View itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = i;
        layoutParams.height = i;
        View itemView2 = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView2, "holder.itemView");
        itemView2.setLayoutParams(layoutParams);
        // Cloud images load through an ImageLoadKey that carries the Glide key, source path, the i
        // by i target size, display name, thumbnail size, and a sign type derived from file type,
        // sign flag and encryption flag. The result skips Glide's disk cache, is center-cropped
        // and fades in.
        if (data.getImageInfo() instanceof CloudImageInfo) {
            Glide.with(holder.itemView).asDrawable().load(new ImageLoadKey(data.getImageInfo().getGlideKey(), data.getImageInfo().getSourcePath(), i, i, data.getImageInfo().getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(data.getImageInfo().cloudFileType, data.getImageInfo().signFlag, data.getImageInfo().encrypted))).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.centerCropTransform()).transition(DrawableTransitionOptions.withCrossFade()).into((ImageView) holder.getContentView());
        } else {
            // Any other image loads straight from its local path with Glide's defaults.
            Glide.with(holder.itemView).load(data.getImageInfo().path).into((ImageView) holder.getContentView());
        }
        // An empty typeStr hides the label entirely instead of showing a blank one.
        holder.getMediaTypeView().setVisibility(TextUtils.isEmpty(data.getTypeStr()) ? View.GONE : View.VISIBLE);
        holder.getMediaTypeView().setText(data.getTypeStr());
        // The play icon follows isVideo only, separate from the label.
        holder.getVideoIconView().setVisibility(data.isVideo() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Listener and position are both read at tap time, so getAdapterPosition reflects
                // moves made by dragging after the bind. It can be RecyclerView.NO_POSITION while
                // the holder is leaving the list.
                ItemClickListener<FeedImageBean> clickListener = FeedImageAdapter.this.getClickListener();
                if (clickListener != null) {
                    clickListener.onItemClick(view, holder.getAdapterPosition(), data);
                }
            }
        });
    }

    @Override
    public FeedImageHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_feed_img, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new FeedImageHolder(view);
    }

    public final void setClickListener(final ItemClickListener<FeedImageBean> mainMoreClickListener) {
        this.clickListener = mainMoreClickListener;
    }

    public static final class FeedImageHolder extends RecyclerView.ViewHolder {

        private final ImageView contentView;
        private final ImageView videoIconView;
        private final TextView mediaTypeView;

        public FeedImageHolder(final View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // Each of the three ids must exist in the shared cell layout; a missing one makes its
            // check throw.
            View mediaType = view.findViewById(R.id.media_type);
            Intrinsics.checkNotNullExpressionValue(mediaType, "view.findViewById(R.id.media_type)");
            this.mediaTypeView = (TextView) mediaType;

            View content = view.findViewById(R.id.iv_content);
            Intrinsics.checkNotNullExpressionValue(content, "view.findViewById(R.id.iv_content)");
            this.contentView = (ImageView) content;

            View videoIcon = view.findViewById(R.id.iv_video);
            Intrinsics.checkNotNullExpressionValue(videoIcon, "view.findViewById(R.id.iv_video)");
            this.videoIconView = (ImageView) videoIcon;
        }

        public final ImageView getContentView() {
            return this.contentView;
        }

        public final TextView getMediaTypeView() {
            return this.mediaTypeView;
        }

        public final ImageView getVideoIconView() {
            return this.videoIconView;
        }
    }
}
