/*
 * Loads an AbsImageInfo into an ImageView through Glide, starting each request from center-crop
 * templates that are built once per instance. loadImage clones the main template on every call and
 * sets the disk cache strategy and the override size. It then loads an ImageLoadKey built from the
 * image's keys, the path, the size class and the sign type. The two flags decide three things:
 * whether a 50-pixel thumbnail request is attached, whether the result is circle-cropped, and
 * whether it cross-fades in.
 */
package com.tencent.gallerymanager.glide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

import common.foundation.platform.app.base.context.AppContextHolder;

public class ImageInfoLoader<T> {
    /**
     * Built with Glide.with(activity), so Glide ties these requests to that Activity's lifecycle.
     */
    private RequestManager requestManager;
    /**
     * Template for every main request. It is cloned before each use so that options set for one
     * load never carry over into the next.
     */
    private RequestBuilder<Drawable> requestBuilder;
    /**
     * Template for the small preview request. It is a clone of requestBuilder, so it is
     * center-cropped too.
     */
    private RequestBuilder<Drawable> thumbnailBuilder;
    /**
     * When true, non-GIF loads get a 50-pixel thumbnail request and no cross-fade. When false,
     * there is no thumbnail and the result cross-fades in.
     */
    private boolean thumbnailEnabled = false;
    /**
     * When false, the loaded image is circle-cropped.
     */
    private boolean centerCropEnabled = false;

    public ImageInfoLoader(Activity activity) {
        requestManager = Glide.with(activity);
        activity.getApplicationContext();
        // Must run before any load, since loadImage clones both builders.
        initRequests();
    }

    private void initRequests() {
        requestBuilder = requestManager.asDrawable().apply(RequestOptions.centerCropTransform());
        thumbnailBuilder = requestBuilder.clone();
        ThumbLayoutConfig.getInstance(AppContextHolder.appContext).getTimelineItemWidth();
        ThumbLayoutConfig.getInstance(AppContextHolder.appContext).getAlbumItemWidth();
    }

    /**
     * Same as loadImage with usePreview false, so it uses the source path and the THUMBNAIL size
     * class.
     */
    public void load(ImageView imageView, int width, int height, AbsImageInfo imageInfo) {
        loadImage(imageView, width, height, imageInfo, false);
    }

    /**
     * width and height are the override size of the main request. usePreview picks the local path with PREVIEW
     * size; otherwise the source path with THUMBNAIL size is used. A null imageInfo loads nothing
     * and leaves the view untouched.
     */
    public void loadImage(ImageView imageView, int width, int height, AbsImageInfo imageInfo,
                          boolean usePreview) {
        if (imageInfo != null) {
            // Dimensions recorded in the thumbnail's key; they match the override(50) applied to
            // the thumbnail request.
            int previousWidth = 50;
            int previousHeight = 50;
            // Shadows the field. It stays null unless a thumbnail is built, and passing null to
            // thumbnail() below attaches none.
            RequestBuilder<Drawable> thumbnailBuilder = null;
            DiskCacheStrategy strategy = DiskCacheStrategy.ALL;
            // GIFs cache only the fetched data, not transformed results, and never get a
            // thumbnail, even when thumbnailEnabled is true.
            if (ImageInfoUtils.isGif(imageInfo)) {
                strategy = DiskCacheStrategy.DATA;
            } else if (thumbnailEnabled) {
                // Cloned so the shared template is not modified. High priority and no animation
                // let the small image appear before the main one.
                RequestBuilder<Drawable> glideRequest = this.thumbnailBuilder.clone();
                thumbnailBuilder = glideRequest.apply(RequestOptions.diskCacheStrategyOf(strategy)
                        .override(50)
                        .priority(Priority.HIGH).dontAnimate()).load(
                        new ImageLoadKey(imageInfo.getGlideKey(),
                                usePreview ? imageInfo.getLocalPath() : imageInfo.getSourcePath(), previousWidth,
                                previousHeight, imageInfo.getKey(),
                                usePreview ? PhotoSignSet.PhotoSize.PREVIEW
                                        : PhotoSignSet.PhotoSize.THUMBNAIL,
                                CosDMConfig.getSignType(imageInfo)));
            }
            RequestBuilder<Drawable> glideRequest2 = requestBuilder.clone();
            // The main request decodes at the requested size, for example width 300 and height 200
            // give a 300x200 target before the crop.
            RequestBuilder<Drawable> request = glideRequest2.apply(RequestOptions.diskCacheStrategyOf(strategy).override(width, height));
            // Uses the same path, size class and sign type as the thumbnail key but carries the
            // requested width and height.
            ImageLoadKey imageLoadKey = new ImageLoadKey(imageInfo.getGlideKey(),
                    usePreview ? imageInfo.getLocalPath() : imageInfo.getSourcePath(), width,
                    height, imageInfo.getKey(),
                    usePreview ? PhotoSignSet.PhotoSize.PREVIEW : PhotoSignSet.PhotoSize.THUMBNAIL,
                    CosDMConfig.getSignType(imageInfo));
            RequestBuilder<Drawable> glideRequest3 = request.load(imageLoadKey).thumbnail(thumbnailBuilder);
            // With centerCropEnabled at its initial false, every load here is circle-cropped.
            if (!centerCropEnabled) {
                glideRequest3.apply(RequestOptions.circleCropTransform());
            }
            if (!thumbnailEnabled) {
                glideRequest3.transition(DrawableTransitionOptions.withCrossFade());
            }
            // Starts the load; Glide replaces any earlier request on this view.
            glideRequest3.into(imageView);
        }
    }

}
