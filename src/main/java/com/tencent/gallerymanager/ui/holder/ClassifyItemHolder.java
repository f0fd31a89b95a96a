/*
 * Fills one row of a classification list from a MediaItem. bind hides the four-picture grid, shows
 * the single round cover, then calls bindItem, which sizes the picture area and fills the cover,
 * title and count. Rows whose groupIndex is 2 take another path and only get a count written into
 * an extra text view. A tap on the row passes its layout position to the ViewClickCallback, and
 * the callback decides what the tap means.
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
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;

/**
 * 分类视图的holder
 */
public class ClassifyItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    // 分类名称
    private TextView titleView;
    private TextView subTitleView;

    // 封面图
    private RoundedImageView coverView;
    private RelativeLayout picLayout;

    // 四宫格图
    private RelativeLayout quadraLayout;
    private ImageView[] quadraPics;
    /**
     * Placeholder resources for the four grid cells by index; slot 3 reuses the same resource as
     * slot 0.
     */
    private int[] quadraPlaceholders;

    // 点击回调
    private ViewClickCallback clickListener;

    // 上下文
    private Context context;

    public ClassifyItemHolder(View root, ViewClickCallback clickListener)
    {
        super(root);
        context = root.getContext();
        this.clickListener = clickListener;
        titleView = root.findViewById(R.id.tv_item_title);
        subTitleView = root.findViewById(R.id.tv_item_sub_title);
        coverView = root.findViewById(R.id.iv_item_cover);
        quadraLayout = root.findViewById(R.id.rl_quadra_pic);
        picLayout = root.findViewById(R.id.rl_pic);
        // Each cell is looked up by id, so every array index matches the number in its view id
        // whatever the lookup order.
        quadraPics = new ImageView[4];
        quadraPics[0] = root.findViewById(R.id.quadra_pic_0);
        quadraPics[2] = root.findViewById(R.id.quadra_pic_2);
        quadraPics[1] = root.findViewById(R.id.quadra_pic_1);
        quadraPics[3] = root.findViewById(R.id.quadra_pic_3);
        quadraPlaceholders = new int[4];
        quadraPlaceholders[0] = R.mipmap.blue_0;
        quadraPlaceholders[1] = R.mipmap.blue_1;
        quadraPlaceholders[2] = R.mipmap.blue_2;
        quadraPlaceholders[3] = R.mipmap.blue_0;
        ThumbLayoutConfig.getInstance(root.getContext()).getSidePaddingSmall();
        ThumbLayoutConfig.getInstance(root.getContext()).getSpanCount();

        // Only the root gets a listener, so taps on child views that do not handle clicks
        // themselves arrive here as one row click.
        root.setOnClickListener(this);
    }

    private void bindItem(MediaItem item)
    {
        // The picture area is made as wide as the row is tall, so a row 120 px high gets a 120 px
        // wide area. The same LayoutParams object then supplies the size passed into the image
        // key.
        final ViewGroup.LayoutParams layoutParams = picLayout.getLayoutParams();
        layoutParams.width = this.itemView.getLayoutParams().height;
        picLayout.requestLayout();
        if (item != null)
        {
            // Group 2 rows skip the cover load and the title and subtitle updates, so those views
            // keep whatever an earlier bind set.
            if (item.imageInfo != null && item.groupIndex != 2)
            {
                // Loads the thumbnail through Glide with a circle-crop transform and automatic
                // disk caching, keyed by the item's Glide key, source path, picture-area size, key
                // and sign type.
                Glide.with(context).asDrawable().load(new ImageLoadKey
                        (item.imageInfo.getGlideKey(), item.imageInfo.getSourcePath(), layoutParams.height, layoutParams.width,
                                item.imageInfo.getKey(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(item.imageInfo)))
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                        .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                        .into(coverView);
                // An empty subtitle leaves the title text as it was rather than clearing it.
                if (!TextUtils.isEmpty(item.subtitle) && titleView != null)
                {
                    this.titleView.setText(item.subtitle);
                }
                // spanCount fills the count template of the subtitle; a negative value skips the
                // update.
                if (item.spanCount >= 0 && subTitleView != null)
                {
                    subTitleView.setText(String.format(subTitleView.getContext().getString(R.string.album_detail_piece), item.spanCount));
                }
            }
            if (item.groupIndex == 2)
            {
                // The extra count view is looked up on every bind and may be absent from the
                // layout, hence the null check.
                TextView extendView = (TextView) itemView.findViewById(R.id.tv_holder_classify_item_extend_view_sub);
                if (extendView != null)
                {
                    extendView.setText(String.format(extendView.getContext().getString(R.string.x_ge), item.spanCount));
                }
            }
        }
    }

    /**
     * Resets visibility before binding so a recycled row shows the cover and not the grid.
     */
    public void bind(MediaItem item, GlideImageLoader<MediaItem> glideImageLoader)
    {
        if (quadraLayout != null)
        {
            this.quadraLayout.setVisibility(View.GONE);
        }
        this.coverView.setVisibility(View.VISIBLE);
        this.bindItem(item);
    }

    @Override
    public void onClick(View v)
    {
        if (clickListener != null)
        {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

}
