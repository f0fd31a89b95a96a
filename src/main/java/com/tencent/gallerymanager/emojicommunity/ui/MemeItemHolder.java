/*
 * Grid cell for one meme: the whole cell is clickable, and binding loads the bean's url into the
 * image with 6 dp rounded corners, disk-cached source data and a cross-fade.
 */
package com.tencent.gallerymanager.emojicommunity.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.meme.model.MemeBean;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class MemeItemHolder extends BaseViewHolder<MemeBean> {

    private ImageView imageView;

    private Context context;

    public MemeItemHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView, clickListener, null);
        // The holder itself, a click listener through its base class, receives taps on the entire
        // cell; the callback is passed to that base class above.
        itemView.setOnClickListener(this);

        // Kept so bind can hand Glide the view's context.
        this.context = itemView.getContext();

        imageView = itemView.findViewById(R.id.imageView);
        TextView textView = itemView.findViewById(R.id.textView);

    }

    public void bind(MemeBean meme, GlideImageLoader<MemeBean> imageLoader) {
        // The radius is computed on each bind; at density 3 it is 18 px on each corner.
        int radius = GalleryActionUtils.dpToPxNoActivity(6.0F);
        Glide.with(context)
                .asDrawable()
                .load(meme.url)
                .apply(RequestOptions.bitmapTransform(new RoundedTransformation(context, radius, radius, radius, radius)))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}
