/*
 * Binds one cell of a cloud photo grid. When there is no CloudImageInfo, bindView paints a solid
 * color derived from the position. Otherwise it starts a Glide thumbnail load keyed by the image's
 * identity, two layout spacing values and the sign type. The constructor reads those spacing
 * values from ThumbLayoutConfig once and reuses them in every load key. It also wires click and
 * long-click on the grid item container to the callbacks, which receive the holder's layout
 * position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.glide.cache.GlideRequestHelper;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NumberUtils;

/**
 * 所有照片中的一个图片对象。包括其space
 */

public class CloudAlbumGridHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    //当个卡片对象的父容器
    private View gridItemView;

    private ImageView photoView;

    private ViewClickCallback clickListener;

    private ViewLongClickCallback longClickListener;
    private int columnCount;
    private int itemSpacing;

    public CloudAlbumGridHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback longClickListener) {
        super(itemView);
        gridItemView = itemView.findViewById(R.id.rl_all_album_grid);
        photoView = itemView.findViewById(R.id.iv_photo_all_photo);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // columnCount holds the small side padding and itemSpacing the tiny side padding from
        // ThumbLayoutConfig. Both are read once per holder and feed only the ImageLoadKey.
        columnCount = ThumbLayoutConfig.getInstance(itemView.getContext()).getSidePaddingSmall();
        itemSpacing = ThumbLayoutConfig.getInstance(itemView.getContext()).getSidePaddingTiny();
        gridItemView.setOnClickListener(this);
        gridItemView.setOnLongClickListener(this);
    }

    //随机会返回标准色
    private int randomColorA() {
        // Only a result of exactly 1 picks cloud_space_all2; any other value from the helper falls
        // back to cloud_space_all1.
        int randomInt = NumberUtils.randomInt(0, 2);
        if (randomInt == 1) {
            return GalleryActionUtils.getColorCompat(R.color.cloud_space_all2);
        }
        return GalleryActionUtils.getColorCompat(R.color.cloud_space_all1);
    }

    private int randomColorB() {
        // Same pattern with a narrower range: a result of 1 gives cloud_space_all3, and anything
        // else gives cloud_space_all4.
        int randomInt = NumberUtils.randomInt(0, 1);
        if (randomInt == 1) {
            return GalleryActionUtils.getColorCompat(R.color.cloud_space_all3);
        }
        return GalleryActionUtils.getColorCompat(R.color.cloud_space_all4);
    }

    private int getColor(int position) {
        // Positions are taken in blocks of eight. In block 1 (positions 8 to 15), even positions
        // use palette B, while in every other block odd positions do. For example, position 3
        // (block 0, odd) and position 10 (block 1, even) get B, while positions 4 and 9 get A.
        int index = position / 8;
        boolean hit = position % 2 == 0;
        boolean b = ((index == 1) && hit) || (index != 1 && !hit);
        if (b) {
            return randomColorB();
        }
        return randomColorA();
    }

    public void bindView(Context context, CloudImageInfo info, int position) {
        String logMessage = "[method: bindView ] " + "context = [" + context + "], " + "info = [" + info + "]";

        // A radius of 0 dp means the RoundedTransformation draws square corners; it is still
        // applied together with centerCrop.
        int roundCorner = GalleryActionUtils.dpToPxNoActivity(0);
        com.bumptech.glide.request.BaseRequestOptions requestOptions = (RequestOptions) new RequestOptions().centerCrop().apply(RequestOptions.bitmapTransform(new RoundedTransformation(context, roundCorner, roundCorner, roundCorner, roundCorner)));
        // Turns on encrypted loading in the request's option set before these options are applied
        // to the load below.
        GlideRequestHelper.enableEncrypt(requestOptions.getOptions());
        //程序占位图
        int color = getColor(position);

        if (info == null) {
            // Clearing first cancels any load still bound to this recycled ImageView, so a late
            // result cannot overwrite the solid color.
            com.bumptech.glide.Glide.with(itemView.getContext()).clear(photoView);
            ColorDrawable colorDrawable = new ColorDrawable(color);
            photoView.setImageDrawable(colorDrawable);
            return;
        }
        // The sign type depends on the cloud file type, the sign flag and the encryption state.
        String signType = CosDMConfig.getSignType(info.cloudFileType, info.signFlag, info.encrypted);

        // The load key combines the glide key, display path, columnCount, itemSpacing, image key,
        // THUMBNAIL size and signType. Changing any of these gives a different key.
        com.bumptech.glide.Glide.with(itemView.getContext()).asDrawable()
                .load(new ImageLoadKey(info.getGlideKey(), info.getDisplayPath(), columnCount, itemSpacing, info.getKey(), PhotoSignSet.PhotoSize.THUMBNAIL, signType))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(requestOptions)
                .apply(RequestOptions.placeholderOf(isVip() ? R.drawable.btn_corner_item_defualt_vip : R.drawable.btn_corner_item_defualt))
                .transition(DrawableTransitionOptions.withCrossFade()).into(photoView);
    }

    private boolean isVip() {
        // Always false, so the load always uses the non-VIP placeholder drawable.
        return false;
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Reports the item's position as last laid out; with no callback set, the tap is
            // ignored.
            clickListener.onItemClick(v, getLayoutPosition());
        }

    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, getLayoutPosition());
        }
        // Returning true even without a callback consumes the long press, so the container's click
        // callback does not also fire for it.
        return true;
    }

}
