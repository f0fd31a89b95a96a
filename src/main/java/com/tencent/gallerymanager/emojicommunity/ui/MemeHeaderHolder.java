/*
 * Header row for the meme grid: shows a fixed HTML-formatted string and loads the bean's url into
 * an image with rounded corners, caching the downloaded source on disk and cross-fading it in.
 */
package com.tencent.gallerymanager.emojicommunity.ui;

import android.content.Context;
import android.text.Html;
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

public class MemeHeaderHolder extends BaseViewHolder<MemeBean> {

    private ImageView imageView;
    private TextView textView;
    private Context context;

    public MemeHeaderHolder(View itemView, ViewClickCallback clickListener) {
        super(itemView, clickListener, null);
        imageView = itemView.findViewById(R.id.imageView);
        textView = itemView.findViewById(R.id.textView);
        textView.setText(Html.fromHtml(itemView.getContext().getString(R.string.make_meme_add_10_popular)));
        context = itemView.getContext();
    }

    /**
     * Resets the text on every bind and loads meme.url straight through Glide with the context the
     * constructor stored.
     */
    public void bind(MemeBean meme, GlideImageLoader<MemeBean> imageLoader) {
        textView.setText(Html.fromHtml(itemView.getContext().getString(R.string.make_meme_add_10_popular)));
        // One 6 dp radius, converted to pixels (18 px at density 3), is used for all four corners.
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
