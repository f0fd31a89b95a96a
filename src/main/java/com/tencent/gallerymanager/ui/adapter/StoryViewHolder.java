/*
 * Binds an image section as a story card with a title and up to four rounded thumbnails loaded
 * through Glide. The constructor looks up the views and routes clicks on the first picture and on
 * the picture layout to onClick. onClick forwards the view and layout position to the callback
 * given at construction. bindStory chooses images by index modulo the image count, and
 * loadThumbnail rounds only the corners its flags request.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.glide.RoundedTransformation;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageSection;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class StoryViewHolder extends BaseViewHolder<ImageSection> {
    private TextView titleView;
    private ImageView pic1View;
    private ImageView pic2View;
    private ImageView pic3View;
    private ImageView pic4View;

    private int padding;
    /**
     * Kept here because the overridden onClick reads it; the long-click callback is only handed to
     * the base class.
     */
    private ViewClickCallback clickListener5;

    public StoryViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback longClickListener) {
        super(itemView, clickListener, longClickListener);
        // 4 dp converted to pixels, used as the corner size given to RoundedTransformation.
        padding = GalleryActionUtils.dpToPxNoActivity(4.0F);
        titleView = (TextView) itemView.findViewById(R.id.holder_story_title);
        pic1View = (ImageView) itemView.findViewById(R.id.holder_pic1);
        pic2View = (ImageView) itemView.findViewById(R.id.holder_pic2);
        pic3View = (ImageView) itemView.findViewById(R.id.holder_pic3);
        pic4View = (ImageView) itemView.findViewById(R.id.holder_pic4);
        clickListener5 = clickListener;
        // Only the first picture and the picture layout get this holder as their click listener
        // here.
        pic1View.setOnClickListener(this);
        itemView.findViewById(R.id.holder_pic_ly).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener5 != null) {
            // getLayoutPosition is the position in the current layout, which can briefly differ
            // from the adapter position while updates are pending.
            clickListener5.onItemClick(v, getLayoutPosition());
        }
    }

    /**
     * Does nothing for a null image. The top flag sets the first and third RoundedTransformation
     * arguments, and the bottom flag sets the second and fourth, each to padding or 0. The image
     * is requested at GlideImageLoader's target size as a THUMBNAIL key, with disk caching off,
     * and cross-fades into targetView.
     */
    private void loadThumbnail(Context context, ImageInfo item, ImageView targetView,
                               boolean isTopRound, boolean isBottomRound) {
        if (null != item) {
            int[] size = GlideImageLoader.getTargetSize(item);
            RoundedTransformation rt = new RoundedTransformation(context,
                    isTopRound ? padding : 0,
                    isBottomRound ? padding : 0,
                    isTopRound ? padding : 0,
                    isBottomRound ? padding : 0);
            Glide.with(context).asDrawable()
                    .load(new ImageLoadKey(item.getGlideKey(), item.getSourcePath(),
                            size[0], size[1], item.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL,
                            CosDMConfig.getSignType(item)))
                    .apply(RequestOptions.bitmapTransform(rt))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(targetView);
        }
    }

    /**
     * With no images nothing is loaded, so the picture views keep what they showed before. Indexes
     * wrap with modulo, so fewer than four images repeat: with 2 images the slots show images 0,
     * 1, 0, 1, and with 1 image all four show image 0. Corner rounding: pic1 is rounded top and
     * bottom, pic2 top only, pic3 none, and pic4 bottom only.
     */
    public void bindStory(ImageSection section, GlideImageLoader<ImageSection> glideImageLoader, boolean isMulti, OptionType optionType, SelectionMatcher matcher) {
        Context context = pic1View.getContext();
        titleView.setText(section.title);
        int total = section.images.size();
        if (total > 0) {
            ImageInfo image = section.images.get(0);
            loadThumbnail(context, image, pic1View, true, true);

            image = section.images.get(1 % total);
            loadThumbnail(context, image, pic2View, true, false);

            image = section.images.get(2 % total);
            loadThumbnail(context, image, pic3View, false, false);

            image = section.images.get(3 % total);
            loadThumbnail(context, image, pic4View, false, true);
        }
    }
}
