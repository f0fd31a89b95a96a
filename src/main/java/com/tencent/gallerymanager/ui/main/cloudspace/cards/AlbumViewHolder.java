/*
 * Binds one cloud album card in a RecyclerView, either as the "add album" tile or as a normal
 * album showing its name, photo count and a rounded cover thumbnail loaded through Glide. Clicks
 * and long clicks on the cover go to the callbacks given to the constructor, together with the
 * holder's layout position. The thumbnail size is read once, when the holder is built, and reused
 * for every bind.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.glide.cache.GlideRequestHelper;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private TextView titleView;
    private ImageView coverView;
    private ImageView coverAddView;
    private ImageView shadowView;
    private TextView subtitleView;
    private View gridView;
    private View photoContainer;
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    private int thumbWidth;
    private int thumbHeight;

    public AlbumViewHolder(View view, ViewClickCallback clickCallback, ViewLongClickCallback longClickCallback) {
        super(view);
        gridView = view.findViewById(R.id.rl_album_grid);
        coverView = (ImageView) view.findViewById(R.id.iv_photo_cover);
        coverAddView = (ImageView) view.findViewById(R.id.iv_photo_cover_add);
        titleView = (TextView) view.findViewById(R.id.tv_cover_title);
        subtitleView = (TextView) view.findViewById(R.id.tv_cover_subtitle);
        shadowView = (ImageView) view.findViewById(R.id.iv_cloud_album_shadow);
        clickListener = clickCallback;
        longClickListener = longClickCallback;
        // Only the cover image takes clicks and long clicks, so taps on the title or subtitle
        // reach neither callback.
        coverView.setOnClickListener(this);
        coverView.setOnLongClickListener(this);
        // The requested cover size is the medium thumb width by the large thumb width from the
        // shared ThumbLayoutConfig, both read once per holder.
        thumbWidth = ThumbLayoutConfig.getInstance(view.getContext()).getThumbWidthMedium();
        thumbHeight = ThumbLayoutConfig.getInstance(view.getContext()).getThumbWidthLarge();
        photoContainer = view.findViewById(R.id.rl_album_photo_content);
    }

    public void bind(final Context context, CloudAlbum cloudAlbum) {
        if (cloudAlbum == null) {
            return;
        }
        // The item's layout width is copied into the photo area's height so that the cover area
        // comes out square when the item has a set pixel width.
        photoContainer.getLayoutParams().height = itemView.getLayoutParams().width;
        photoContainer.requestLayout();
        // isNightMode returns false here, so both text views always take standard_black.
        titleView.setTextColor(isNightMode() ? GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color) : GalleryActionUtils.getColorCompat(R.color.standard_black));
        subtitleView.setTextColor(isNightMode() ? GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color) : GalleryActionUtils.getColorCompat(R.color.standard_black));
        titleView.setText(cloudAlbum.getAlbumName());
        // -4 表示“添加相册”项
        if (-4 == cloudAlbum.getAlbumId()) {
            // Clearing the Glide target keeps a reused holder from showing a former album's cover,
            // and stops a pending load from landing on the add tile.
            Glide.with(itemView.getContext()).clear(coverView);
            titleView.setText("");
            coverAddView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        } else {
            // Each view hidden in the add-tile branch is shown again here, because one holder can
            // be reused for the add tile and then for a normal album.
            coverAddView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            // The photo count fills the placeholder in album_detail_one; for example, an album of
            // 12 photos puts 12 into that string.
            subtitleView.setText(String.format(itemView.getContext().getString(R.string.album_detail_one), cloudAlbum.getPhotoCount()));

            // A 6 dp radius, turned into pixels without an Activity, is used for all four corners
            // of the rounded transform.
            int radius = GalleryActionUtils.dpToPxNoActivity(6f);
            com.bumptech.glide.request.BaseRequestOptions options = new RequestOptions().centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundedTransformation(context, radius, radius, radius, radius)));
            // The options go through GlideRequestHelper.enableEncrypt before use, so whatever it
            // sets applies to this cover request.
            GlideRequestHelper.enableEncrypt(options.getOptions());

            // The load key carries the album's Glide key, cover path, requested size, cover id,
            // the thumbnail size tier and a sign type worked out from source type, cover type and
            // the secret flag; the disk cache strategy is NONE, so covers are not written to
            // Glide's disk cache.
            Glide.with(itemView.getContext()).asDrawable()
                    .load(new ImageLoadKey(
                            cloudAlbum.toGlideKey(),
                            cloudAlbum.getCoverPath(),
                            thumbWidth, thumbHeight,
                            cloudAlbum.getCoverId(),
                            PhotoSignSet.PhotoSize.THUMBNAIL,
                            CosDMConfig.getSignType(cloudAlbum.getSourceType(), cloudAlbum.getCoverType(), cloudAlbum.isSecret())))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(options)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(coverView);
        }
    }

    /**
     * onClick Listener
     */
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // getLayoutPosition gives the position as currently laid out, which can differ from
            // the adapter position while updates are pending.
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }

    /**
     * onLongClick Listener
     */
    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(view, getLayoutPosition());
        }
        // Returning true consumes the long click even with no listener set, so no plain click
        // follows it.
        return true;
    }

    /**
     * Always false, so every night-mode choice in bind takes the day colour.
     */
    private boolean isNightMode() {
        return false;
    }
}
