/*
 * Binds a CloudAlbum to a RecyclerView grid cell. bindAlbum picks one of four layouts by album id:
 * -11 with type not above 0, -4 or -11 with type above 0, -8, and any other id. Only the last
 * layout loads a cover through Glide, with rounded corners and no disk cache. Because cells are
 * recycled, every branch sets the visibility of the add icon, delete icon, subtitle and shadow
 * itself. Clicks and long clicks on the cover image go to the callbacks together with the item's
 * layout position.
 */
package com.tencent.gallerymanager.ui.holder;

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

public class CloudAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private TextView titleText;
    private TextView subtitleText;
    private ImageView coverImage;
    private ImageView coverAddImage;
    private ImageView coverDeleteImage;
    private ImageView cloudShadowImage;
    private View albumGridView;
    private View photoContentView;
    private ViewLongClickCallback longClickListener;
    private ViewClickCallback clickListener;
    /**
     * Set from ThumbLayoutConfig's medium and large thumb widths, not from the screen. They are
     * passed as the target size in the cover's ImageLoadKey.
     */
    private int screenWidth;
    private int screenHeight;

    public CloudAlbumViewHolder(View itemView, ViewClickCallback viewClickCallback, ViewLongClickCallback viewLongClickCallback) {
        super(itemView);
        albumGridView = itemView.findViewById(R.id.rl_album_grid);
        coverImage = (ImageView) itemView.findViewById(R.id.iv_photo_cover);
        coverAddImage = (ImageView) itemView.findViewById(R.id.iv_photo_cover_add);
        coverDeleteImage = (ImageView) itemView.findViewById(R.id.iv_photo_delete);
        titleText = (TextView) itemView.findViewById(R.id.tv_cover_title);
        subtitleText = (TextView) itemView.findViewById(R.id.tv_cover_subtitle);
        cloudShadowImage = (ImageView) itemView.findViewById(R.id.iv_cloud_album_shadow);
        clickListener = viewClickCallback;
        longClickListener = viewLongClickCallback;
        screenWidth = ThumbLayoutConfig.getInstance(itemView.getContext()).getThumbWidthMedium();
        screenHeight = ThumbLayoutConfig.getInstance(itemView.getContext()).getThumbWidthLarge();

        // Only the cover image gets listeners, so taps on the title or subtitle reach neither
        // callback.
        coverImage.setOnClickListener(this);
        coverImage.setOnLongClickListener(this);
        photoContentView = itemView.findViewById(R.id.rl_album_photo_content);
    }

    public void bindAlbum(Context context, CloudAlbum album) {
        if (album == null) {
            return;
        }
        // Makes the photo area square by copying the item's layout width into its height.
        // requestLayout is needed so the changed params are applied.
        photoContentView.getLayoutParams().height = itemView.getLayoutParams().width;
        photoContentView.requestLayout();
        // isHighlighted returns false, so both texts get standard_black here, and each later
        // ternary takes its non-vip branch.
        titleText.setTextColor(isHighlighted() ? GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color) : GalleryActionUtils.getColorCompat(R.color.standard_black));
        subtitleText.setTextColor(isHighlighted() ? GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color) : GalleryActionUtils.getColorCompat(R.color.standard_black));

        titleText.setText(album.getAlbumName());
        boolean isShareNotice = false;
        // isShareNotice needs both id -11 and a type above 0. Such an album skips the early return
        // below and takes the -4 layout, so its title is replaced.
        if (-11 == album.getAlbumId() && album.getAlbumType() > 0) {
            isShareNotice = true;
        }
        // Returns early with a fixed subtitle: the literal "0" followed by the piece string,
        // whatever the album's photo count.
        if (-11 == album.getAlbumId() && !isShareNotice) {
            // Clearing cancels any Glide load started for an album this recycled cell showed
            // before, so that load cannot later overwrite the static drawable.
            Glide.with(itemView.getContext()).clear(coverImage);
            titleText.setText(album.getAlbumName());
            coverDeleteImage.setVisibility(View.GONE);
            coverAddImage.setVisibility(View.GONE);
            coverImage.setImageResource(R.drawable.img_share_ex_new);
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText("0" + GalleryActionUtils.getStringRes(R.string.piece));
            cloudShadowImage.setVisibility(View.GONE);
            return;
        }

        if (-4 == album.getAlbumId() || isShareNotice) {
            Glide.with(itemView.getContext()).clear(coverImage);
            // This replaces the album name set above with a fixed add-photo title.
            titleText.setText(GalleryActionUtils.getStringRes(R.string.add_photo_to_cloud_new_album));
            coverDeleteImage.setVisibility(View.GONE);
            coverAddImage.setVisibility(View.VISIBLE);
            coverImage.setImageResource(isHighlighted() ? R.drawable.btn_corner_item_defualt_vip : R.drawable.btn_corner_item_defualt);
            subtitleText.setVisibility(View.GONE);
            cloudShadowImage.setVisibility(View.GONE);
        } else if (-8 == album.getAlbumId()) {
            Glide.with(itemView.getContext()).clear(coverImage);
            coverDeleteImage.setVisibility(View.VISIBLE);
            coverAddImage.setVisibility(View.GONE);
            subtitleText.setVisibility(View.VISIBLE);
            // The album's photo count is formatted into album_detail_piece.
            subtitleText.setText(String.format(itemView.getContext().getString(R.string.album_detail_piece), album.getPhotoCount()));
            cloudShadowImage.setVisibility(View.GONE);
            int tempResId = isHighlighted() ? R.drawable.btn_corner_item_defualt_vip : R.drawable.btn_corner_item_defualt;
            coverImage.setImageResource(tempResId);
        } else {
            coverDeleteImage.setVisibility(View.GONE);
            coverAddImage.setVisibility(View.GONE);
            // 封面
            albumGridView.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            cloudShadowImage.setVisibility(View.VISIBLE);
            // Upload state 2 shows the photo count. Any other state shows progress as done/total.
            // For example, a full count of 10 with 3 uploading gives 7 and 10.
            if (album.getUploadState() == 2) {
                subtitleText.setText(String.format(itemView.getContext().getString(R.string.album_detail_piece), album.getPhotoCount()));
            } else {
                subtitleText.setText(String.format(itemView.getContext().getString(R.string.progress_num), album.getUploadingFullCount() - album.getUploadingCount(), album.getUploadingFullCount()));
            }
            // The same 6dp radius is used for all four corners, applied as a bitmap transform
            // after centerCrop.
            int radius = GalleryActionUtils.dpToPxNoActivity(6f);
            RequestOptions rimgPhotoLibsLpOp = new RequestOptions()
                    .centerCrop().apply(RequestOptions.bitmapTransform(new RoundedTransformation(context, radius, radius, radius, radius)));
            GlideRequestHelper.enableEncrypt(rimgPhotoLibsLpOp.getOptions());
            // DiskCacheStrategy.NONE keeps the cover out of Glide's disk cache. The sign type
            // comes from the album's source type, cover type and secret flag. The placeholder
            // shows until the cross-fade to the loaded image.
            Glide.with(itemView.getContext()).asDrawable().load(new ImageLoadKey(album.toGlideKey(), album.getCoverPath(), screenWidth, screenHeight, album.getCoverId(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(album.getSourceType(), album.getCoverType(), album.isSecret())))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(rimgPhotoLibsLpOp)
                    .apply(RequestOptions.placeholderOf(isHighlighted() ? R.drawable.btn_corner_item_defualt_vip : R.drawable.btn_corner_item_defualt))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(coverImage);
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
        // Returns true even when no callback is set, which consumes the long press so onClick does
        // not also fire on release.
        return true;
    }

    private boolean isHighlighted() {
        return false;
    }
}
