/*
 * Binds a CloudShareParam to a square thumbnail cell sized to fit three across the screen, and
 * forwards cell clicks to an ItemClickListener. The activity given at construction backs a
 * GlideImageLoader that draws each thumbnail. The listener must be set, through
 * setItemClickListener or the public field, before any cell is clicked, because
 * getItemClickListener throws when it is unset.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.CloudShareParam;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.feed.list.ItemBinder;
import kotlin.jvm.internal.Intrinsics;

public final class ShareImageAdapter implements ItemBinder<ShareImageAdapter.ShareImageHolder, CloudShareParam> {

    private final Activity activity;
    private final GlideImageLoader<CloudShareImageInfo> imageLoader;
    /**
     * Public, and also assigned by setItemClickListener; it is null until one of them sets it.
     */
    public ItemClickListener<CloudShareParam> itemClickListener;

    public ShareImageAdapter(Activity activity) {
        this.activity = activity;
        imageLoader = new GlideImageLoader<>(activity);
    }

    /**
     * Returns the listener, or throws Kotlin's UninitializedPropertyAccessException naming
     * onItemClickListener when none is set.
     */
    public final ItemClickListener<CloudShareParam> getItemClickListener() {
        ItemClickListener<CloudShareParam> itemClickListener = this.itemClickListener;
        if (itemClickListener != null) {
            return itemClickListener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onItemClickListener");
        throw null;
    }

    /**
     * Each cell is square, with a side of one third of the screen width minus 50dp: a 1080px
     * screen at density 3 gives (1080 - 150) / 3 = 310px. The holder's existing layout params are
     * changed and then set back so the view lays out at the new size.
     */
    @Override
    public void onBindViewHolder(ShareImageHolder holder, CloudShareParam data) {
        // 50 是item 四周的间隔
        int width = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(50.0F)) / 3;
        View view = holder.itemView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = width;
        view = holder.itemView;
        view.setLayoutParams(params);

        // The type label is hidden when sha is null or empty and otherwise shows the sha text; the
        // video icon follows the selected flag.
        imageLoader.displayThumbnail(holder.getContentImage(), data.image);
        holder.getTypeText().setVisibility(TextUtils.isEmpty(data.sha) ? View.GONE : View.VISIBLE);
        holder.getTypeText().setText(data.sha);
        holder.getVideoIcon().setVisibility(data.selected ? View.VISIBLE : View.GONE);
        // The listener is fetched at click time and gets -1 as the position, together with this
        // cell's data.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ItemClickListener<CloudShareParam> itemClickListener = getItemClickListener();
                if (itemClickListener == null) {
                    return;
                }
                itemClickListener.onItemClick(view, -1, data);
            }
        });
    }

    @Override
    public ShareImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_feed_img, parent, false);
        return new ShareImageHolder(view);
    }

    public final void setItemClickListener(ItemClickListener<CloudShareParam> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Caches one cell's type label, content image and video icon views.
     */
    public static final class ShareImageHolder extends RecyclerView.ViewHolder {
        private final TextView typeText;
        private final ImageView contentImage;
        private final ImageView videoIcon;

        public ShareImageHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.media_type);
            typeText = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.iv_content);
            contentImage = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.iv_video);
            videoIcon = (ImageView) findViewById3;
        }

        public final ImageView getContentImage() {
            return contentImage;
        }

        public final TextView getTypeText() {
            return typeText;
        }

        public final ImageView getVideoIcon() {
            return videoIcon;
        }
    }
}
