/*
 * Binds one album row of a RecyclerView. The constructor looks up the title, subtitle, cover and
 * layout views once and registers the whole row for clicks. bind always hides the quadra layout
 * and shows the single cover, then hands off to bindItem. bindItem loads a circle-cropped
 * thumbnail through Glide and writes the title and count texts. Taps anywhere on the row go to the
 * supplied ViewClickCallback together with the holder's layout position.
 */
package com.tencent.gallerymanager.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.MediaItem;
import com.tencent.gallerymanager.model.PhotoSignSet.PhotoSize;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;

/**
 * 相册列表
 */
public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView titleText;
    private TextView subTitleText;
    private RoundedImageView coverImage;

    // 点击监听器
    private ViewClickCallback clickListener;
    private ImageView[] quadraImages;
    private int[] quadraResIds;
    private RelativeLayout quadraLayout;
    private RelativeLayout picLayout;
    /**
     * Kept from the item view so bindItem can start Glide requests without being passed a context.
     */
    private Context context;

    /**
     * constructor
     *
     * @param itemView      一个item项
     * @param clickListener 点击回调
     */
    public AlbumViewHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView);
        context = itemView.getContext();
        this.clickListener = clickListener;

        titleText = (TextView) itemView.findViewById(R.id.tv_item_title);
        subTitleText = (TextView) itemView.findViewById(R.id.tv_item_sub_title);
        coverImage = (RoundedImageView) itemView.findViewById(R.id.iv_item_cover);
        quadraLayout = (RelativeLayout) itemView.findViewById(R.id.rl_quadra_pic);
        picLayout = (RelativeLayout) itemView.findViewById(R.id.rl_pic);

        // The four quadra slots are filled out of index order, but each index still receives its
        // matching view id, so slot n holds quadra_pic_n.
        quadraImages = new ImageView[4];
        quadraImages[0] = (ImageView) itemView.findViewById(R.id.quadra_pic_0);
        quadraImages[2] = (ImageView) itemView.findViewById(R.id.quadra_pic_2);
        quadraImages[1] = (ImageView) itemView.findViewById(R.id.quadra_pic_1);
        quadraImages[3] = (ImageView) itemView.findViewById(R.id.quadra_pic_3);
        // Slot 3 reuses blue_0, so indices 0 and 3 share one drawable.
        quadraResIds = new int[4];
        quadraResIds[0] = R.mipmap.blue_0;
        quadraResIds[1] = R.mipmap.blue_1;
        quadraResIds[2] = R.mipmap.blue_2;
        quadraResIds[3] = R.mipmap.blue_0;
        ThumbLayoutConfig.getInstance(itemView.getContext()).getCardWidth();
        ThumbLayoutConfig.getInstance(itemView.getContext())
                .getCardWidthAlt();

        // The holder itself is the row's listener, so onClick reports getLayoutPosition for
        // whichever item is currently bound.
        itemView.setOnClickListener(this);
    }

    private void bindItem(MediaItem item) {
        // The cover container's current layout params give the requested thumbnail width and
        // height, so the decode size follows the container rather than the image.
        ViewGroup.LayoutParams params = picLayout.getLayoutParams();
        if (item != null) {
            // Items in group 2 skip the cover, title and subtitle and only get a count line below;
            // a null imageInfo also skips this block.
            if (item.imageInfo != null
                && item.groupIndex != 2
                    ) {
                // The key bundles the Glide key, source path, target size, display name, the
                // THUMBNAIL size class and the sign type chosen by CosDMConfig; AUTOMATIC disk
                // caching and a circle crop are applied on top.
                Glide.with(context)
                        .asDrawable()
                        .load(new ImageLoadKey(item.imageInfo.getGlideKey(), item.imageInfo
                                .getSourcePath(), params
                                .width, params.height, item.imageInfo.getDisplayName(),
                                PhotoSize.THUMBNAIL, CosDMConfig.getSignType(item.imageInfo)))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .into(coverImage);

                // An empty subtitle leaves the title untouched, so a recycled row keeps the text
                // from its previous item.
                if (!TextUtils.isEmpty(item.subtitle)) {
                    if (titleText != null) {
                        titleText.setText(item.subtitle);
                    }
                }
                // Any non-negative spanCount, zero included, is formatted into the
                // album_detail_piece string; for example, spanCount 12 fills its placeholder with
                // 12.
                if (item.spanCount >= 0) {
                    if (subTitleText != null) {
                            subTitleText
                                    .setText(String.format(subTitleText.getContext().getString(R.string
                                            .album_detail_piece), item.spanCount));
                    }
                }
            }
            if (item.groupIndex == 2) {
                // The count view is looked up on every bind rather than cached, and it is
                // optional: a layout without it simply shows no count.
                TextView countView = (TextView) itemView.findViewById(R.id
                        .tv_holder_classify_item_extend_view_sub);
                if (countView != null) {
                    countView.setText(String.format(countView.getContext().getString(R.string.x_ge),
                            item.spanCount));
                }
            }
        }
    }

    /**
     * 填充数据
     *
     * @param item
     */
    public void bind(MediaItem item, GlideImageLoader<MediaItem> glideLoader) {
        // Visibility is reset before binding so a recycled holder always shows the single cover,
        // never the quadra grid.
        if (quadraLayout != null) {
            quadraLayout.setVisibility(View.GONE);
        }
        coverImage.setVisibility(View.VISIBLE);
        bindItem(item);
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }
}
