/*
 * Binds a RecommendStoryItem to a recommend_share_album_holder row. The row shows the story title,
 * up to four cover thumbnails loaded through a GlideImageLoader built from the constructor's
 * context, and a "+N" label for photos beyond the cover list. It also wires click handlers for
 * opening and deleting the story. The third cover view switches between a wide strip and a square,
 * depending on how many covers there are. Holders are recycled, so every bind sets each view's
 * visibility, size and text in both branches, leaving nothing from the previous item.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import common.feed.list.ItemBinder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.RecommendStoryItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class RecommendAlbumAdapter implements ItemBinder<RecommendAlbumAdapter.RecommendAlbumHolder, RecommendStoryItem> {
    private GlideImageLoader<Object> imageLoader;

    public RecommendAlbumAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        imageLoader = new GlideImageLoader<>(context);
    }

    @Override
    @SuppressLint(value = {"SetTextI18n"})
    public void onBindViewHolder(RecommendAlbumHolder holder, RecommendStoryItem data) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(data, "data");
        holder.getNameView().setText(data.getStoryTitle());
        // n is the last index of the cover list, so it equals size minus one. For an empty list it
        // is -1, which hides all four covers below.
        int n = CollectionsKt.getLastIndex(data.getCoverPhotoList());
        int n2 = 0;
        // Slot i shows cover i when i <= n and is hidden otherwise. With 2 covers (n = 1), slots 0
        // and 1 load thumbnails and slots 2 and 3 are gone. Covers past the fourth are never
        // shown.
        while (n2 < 4) {
            if (n2 > n) {
                holder.getCoverViews()[n2].setVisibility(View.GONE);
            }
            else {
                holder.getCoverViews()[n2].setVisibility(View.VISIBLE);
                this.imageLoader.displayThumbnail(holder.getCoverViews()[n2], (AbsImageInfo) data.getCoverPhotoList().get(n2));
            }
            ++n2;
        }
        ConstraintLayout.LayoutParams params = null;
        // n < 3 means fewer than four covers. In that case the third view drops its aspect ratio
        // and gets a fixed size: width (screen - 72dp) / 2 + 8dp, height (screen - 72dp) / 4. On a
        // 1080 px screen at 3 px per dp, that is (1080 - 216) / 2 + 24 = 456 px wide and 864 / 4 =
        // 216 px high.
        if (n < 3) {
            ImageView coverView = holder.getCoverViews()[2];
            ViewGroup.LayoutParams layoutParams = holder.getCoverViews()[2].getLayoutParams();
            ConstraintLayout.LayoutParams coverParams = layoutParams instanceof ConstraintLayout.LayoutParams ? (ConstraintLayout.LayoutParams) layoutParams : null;
            if (coverParams != null) {
                coverParams.dimensionRatio = null;
                coverParams.width = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(72.0f)) / 2 + GalleryActionUtils.dpToPxNoActivity(8.0f);
                coverParams.height = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(72.0f)) / 4;
                params = coverParams;
            }
            coverView.setLayoutParams(params);
        } else {
            ImageView coverView = holder.getCoverViews()[2];
            ViewGroup.LayoutParams layoutParams = holder.getCoverViews()[2].getLayoutParams();
            ConstraintLayout.LayoutParams coverParams = layoutParams instanceof ConstraintLayout.LayoutParams ? (ConstraintLayout.LayoutParams) layoutParams : null;
            if (coverParams != null) {
                coverParams.dimensionRatio = "1:1";
                coverParams.width = 0;
                coverParams.height = 0;
                params = coverParams;
            }
            coverView.setLayoutParams(params);
        }
        // The label counts photos not in the cover list: photoCount minus (n + 1). With photoCount
        // 10 and 4 covers it reads "+6", a line break, then the cloud_space_pp_all string. When
        // nothing remains, the label is hidden.
        if (data.getPhotoCount() - n - 1 > 0) {
            holder.getMoreCountView().setVisibility(View.VISIBLE);
            TextView moreCountView = holder.getMoreCountView();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("+");
            stringBuilder.append(data.getPhotoCount() - n - 1);
            stringBuilder.append("\n");
            stringBuilder.append(GalleryActionUtils.getStringRes(R.string.cloud_space_pp_all));
            moreCountView.setText(stringBuilder.toString());
        } else {
            holder.getMoreCountView().setVisibility(View.GONE);
        }
        // New listeners are created on each bind so they hold the item currently bound to this
        // holder.
        holder.itemView.setOnClickListener(new RecommendAlbumClickListener(data));
        holder.getDeleteView().setOnClickListener(new RecommendAlbumDeleteListener(data));
    }

    @Override
    public RecommendAlbumHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recommend_share_album_holder, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new RecommendAlbumHolder(view);
    }

    /**
     * Looks up its views once at creation. coverViews holds iv_001 to iv_004 at indices 0 to 3,
     * the order the bind loop relies on.
     */
    public static final class RecommendAlbumHolder
    extends RecyclerView.ViewHolder {
        private final View deleteView;
        private final ImageView[] coverViews;
        private final TextView nameView;
        private final TextView moreCountView;

        public RecommendAlbumHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View view2 = view.findViewById(R.id.tv_name);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.tv_name)");
            this.nameView = (TextView) view2;
            ImageView[] imageViews = new ImageView[4];
            view2 = view.findViewById(R.id.iv_001);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.iv_001)");
            imageViews[0] = (ImageView) view2;
            view2 = view.findViewById(R.id.iv_002);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.iv_002)");
            imageViews[1] = (ImageView) view2;
            view2 = view.findViewById(R.id.iv_003);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.iv_003)");
            imageViews[2] = (ImageView) view2;
            view2 = view.findViewById(R.id.iv_004);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.iv_004)");
            imageViews[3] = (ImageView) view2;
            this.coverViews = imageViews;
            view2 = view.findViewById(R.id.tv_more_count);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.tv_more_count)");
            this.moreCountView = (TextView) view2;
            view2 = view.findViewById(R.id.iv_del);
            Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.iv_del)");
            this.deleteView = view2;
        }

        public final View getDeleteView() {
            return this.deleteView;
        }

        public final ImageView[] getCoverViews() {
            return this.coverViews;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getMoreCountView() {
            return this.moreCountView;
        }
    }
}
