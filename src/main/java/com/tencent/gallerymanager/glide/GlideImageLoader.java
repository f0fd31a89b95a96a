/*
 * Builds and starts Glide loads for gallery images, thumbnails, previews, plain URLs and custom
 * models, from two base requests (bitmap and drawable, both centre-cropped with a
 * background-colour placeholder) that each call clones before adding its own size, priority and
 * disk-cache choices. Sizes come from the image's stored width, height and orientation through
 * computeTargetSize, bounded by the static maxSize that initRequests resets from the screen width.
 * Failed bitmap or drawable loads pass through onResourceLoaded, which may post a bitmap decoded
 * from a path that MarkedErrorParser finds in the exception. When setPreloadEnabled(true) has run,
 * displayTransformedImage also queues a low-priority load of the same key into a bounded queue
 * ordered by taken date; entries pushed out of that queue have their loads cleared. Separately,
 * attachPreloader drives a Glide ListPreloader from RecyclerView scrolls, and preloadAdapter
 * triggers it once by hand.
 */
package com.tencent.gallerymanager.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.cache.GlideRequestHelper;
import com.tencent.gallerymanager.glide.cache.MarkedErrorParser;
import android.graphics.BitmapFactory;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.util.BoundedPriorityQueue;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.Comparator;

public class GlideImageLoader<T> {
    /**
     * Static, so one value is shared by every loader and by the static size helpers; initRequests
     * overwrites it with 480 or 300 each time an instance is built.
     */
    private static int maxSize = 480;
    /**
     * Lower bound for the shorter side in computeTargetSize, applied only when the image's own
     * shorter side is larger than it.
     */
    private static int minThumbSize = 50;
    /**
     * Shared base requests; every caller clones them first so per-call options never build up on
     * these instances.
     */
    private RequestBuilder<Bitmap> bitmapRequest;
    private RequestBuilder<Drawable> drawableRequest;
    private Context context;
    private RequestManager manager;
    /**
     * Stays null until attachPreloader runs, and preloadAdapter does nothing while it is null.
     */
    private ListPreloader<T> preloader;
    /**
     * Read only inside attachPreloader, so setPreloadSize must be called before it to take effect.
     */
    private int preloadSize = 10;
    private boolean preloadEnabled = false;
    /**
     * These three stay null until setPreloadEnabled(true); displayTransformedImage reads them only
     * behind the preloadEnabled check.
     */
    private RequestManager preloadManager = null;
    private RequestBuilder<Bitmap> preloadRequest = null;
    private BoundedPriorityQueue<ImageTarget> preloadQueue = null;

    /**
     * Loads are tied to the activity's lifecycle through Glide.with(activity), while only the
     * application context is kept; a null or finishing activity leaves every field unset.
     */
    public GlideImageLoader(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            this.manager = Glide.with(activity);
            this.context = activity.getApplicationContext();
            initRequests();
        }
    }

    public GlideImageLoader(Context context) {
        if (context != null) {
            this.manager = Glide.with(context);
            this.context = context;
            initRequests();
        }
    }

    /**
     * Built only for a fragment that is currently added; otherwise no request manager or base
     * requests are created.
     */
    public GlideImageLoader(Fragment fragment) {
        if ((fragment != null) && (fragment.isAdded())) {
            this.manager = Glide.with(fragment);
            this.context = fragment.getActivity().getApplicationContext();
            initRequests();
        }
    }

    /**
     * After a failed load, if MarkedErrorParser finds a marked path, a bitmap decoded from that path is
     * shown instead. The work is posted to the view, so it runs on the main thread after Glide has
     * finished its own failure handling and is not overwritten by it.
     */
    private void onResourceLoaded(Target<?> target, @Nullable GlideException exception) {
        if (target != null) {
            // Both branches do the same work; only the target type tested differs, matching the
            // bitmap and drawable requests built below.
            if ((target instanceof BitmapImageViewTarget)) {
                final String path = MarkedErrorParser.extractMarkedValue(exception);
                if (!TextUtils.isEmpty(path)) {
                    final ViewTarget imageTarget = (BitmapImageViewTarget) target;
                    if (imageTarget.getView() != null) {
                        final ImageView imageView = (ImageView) imageTarget.getView();
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                // BitmapFactory.decodeFile returns null when the file cannot be
                                // decoded, in which case the view is left with no image.
                                imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                                BeaconReporter.reportWebImageSign(path);
                            }
                        });
                    }
                }
            } else if ((target instanceof DrawableImageViewTarget)) {
                final String path = MarkedErrorParser.extractMarkedValue(exception);
                if (!TextUtils.isEmpty(path)) {
                    final ViewTarget imageTarget = (DrawableImageViewTarget) target;
                    if (imageTarget.getView() != null) {
                        final ImageView imageView = (ImageView) imageTarget.getView();
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                                BeaconReporter.reportWebImageSign(path);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Uses the current static maxSize and minThumbSize of 50.
     */
    public static int[] getTargetSize(AbsImageInfo imageInfo) {
        return computeTargetSize(imageInfo, maxSize, minThumbSize);
    }

    /**
     * The longer side is capped at maxSize (or kept if smaller) and the shorter one scaled in
     * proportion with integer division. If that pushes the shorter side below minSize while the
     * image's own side is above it, the shorter side is raised to minSize and the longer one
     * recomputed, which may then exceed maxSize. Example: 6000x100 with maxSize 480 gives 480x8,
     * then 3000x50. A null image gives {0,0}; unknown dimensions give 200x200.
     */
    public static int[] computeTargetSize(AbsImageInfo imageInfo, int maxSize, int minSize) {
        int[] size = new int[2];
        if (imageInfo == null) {
            return size;
        }
        if ((imageInfo.width > 0) && (imageInfo.height > 0)) {
            // Portrait or square images: height is the long side that maxSize limits.
            if (imageInfo.height >= imageInfo.width) {
                if (maxSize > imageInfo.height) {
                    size[1] = imageInfo.height;
                } else {
                    size[1] = maxSize;
                }
                size[0] = (imageInfo.width * size[1] / imageInfo.height);
                if ((size[0] < minSize) && (imageInfo.width > minSize)) {
                    size[0] = minSize;
                    size[1] = (imageInfo.height * size[0] / imageInfo.width);
                }
            } else {
                if (maxSize > imageInfo.width) {
                    size[0] = imageInfo.width;
                } else {
                    size[0] = maxSize;
                }
                size[1] = (imageInfo.height * size[0] / imageInfo.width);
                if ((size[1] < minSize) && (imageInfo.height > minSize)) {
                    size[1] = minSize;
                    size[0] = (imageInfo.width * size[1] / imageInfo.height);
                }
            }
            // Swap width and height for images rotated by 90 or 270 degrees
            if (imageInfo.orientation % 180 != 0) {
                // XOR swap without a temporary: {480,120} becomes {120,480}.
                size[0] = (size[0] ^ size[1]);
                size[1] = (size[0] ^ size[1]);
                size[0] = (size[0] ^ size[1]);
            }
        } else {
            size[1] = 200;
            size[0] = 200;
        }
        return size;
    }

    /**
     * Square size for circular crops: maxSize when both sides reach it, otherwise the shorter
     * side, so 1000x300 with maxSize 480 gives 300x300. Unlike computeTargetSize, imageInfo must
     * not be null.
     */
    public static int[] getCropSize(AbsImageInfo imageInfo) {
        int[] size = new int[2];
        if ((imageInfo.width > 0) && (imageInfo.height > 0)) {
            if ((imageInfo.height >= maxSize) && (imageInfo.width >= maxSize)) {
                size[0] = maxSize;
                size[1] = maxSize;
            } else {
                size[0] = (size[1] = Math.min(imageInfo.width, imageInfo.height));
            }
        } else {
            size[1] = 200;
            size[0] = 200;
        }
        return size;
    }

    private void initRequests() {
        // Writes the shared static field, so the last loader created decides the size bound for
        // all loaders.
        maxSize = ScreenUtils.getScreenWidth(this.context) > 900 ? 480 : 300;
        this.bitmapRequest = this.manager.asBitmap().apply(RequestOptions.centerCropTransform()).apply(RequestOptions.placeholderOf(R.color.photo_thumb_timeline_image_bg_color));
        this.drawableRequest = this.manager.asDrawable().apply(RequestOptions.centerCropTransform()).apply(RequestOptions.placeholderOf(R.color.photo_thumb_timeline_image_bg_color));
    }

    public RequestBuilder loadThumbnail(AbsImageInfo imageInfo) {
        return buildThumbnailRequest(imageInfo, false);
    }

    /**
     * Returns an unstarted request that the caller must finish with into. The circle flag only
     * changes the route for GIFs, which go through the drawable request; no circular crop is
     * applied here. GIFs use RESOURCE disk caching, which keeps only the transformed result, other
     * images use ALL. Cloud images get GlideRequestHelper.enableEncrypt on their options. Returns
     * null for a null image, so callers must check.
     */
    public RequestBuilder buildThumbnailRequest(AbsImageInfo imageInfo, boolean circle) {
        if (imageInfo != null) {
            int[] size = getTargetSize(imageInfo);
            if ((circle) && (ImageInfoUtils.isGif(imageInfo))) {
                return this.drawableRequest.clone().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE).priority(Priority.LOW).override(size[0], size[1]).skipMemoryCache(false))
                        .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size[0], size[1], imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(imageInfo)));
            }
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
            RequestOptions options;
            if (ImageInfoUtils.isGif(imageInfo)) {
                diskCacheStrategy = DiskCacheStrategy.RESOURCE;
            }
            options = RequestOptions.diskCacheStrategyOf(diskCacheStrategy).priority(Priority.LOW).override(size[0], size[1]);
            if (imageInfo.isCloud()) {
                GlideRequestHelper.enableEncrypt(options.getOptions());
            }
            return this.bitmapRequest.clone().apply(options)
                    .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size[0], size[1], imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(imageInfo)));
        }
        return null;
    }

    /**
     * Clamps each side of the target size into [maxSize/2, maxSize]; with maxSize 480 a 480x120
     * target becomes 480x240, and a null image gives 240x240. Aspect ratio is not kept, and the
     * centre crop fills the box.
     */
    public int[] getThumbnailSize(AbsImageInfo imageInfo) {
        int[] size = getTargetSize(imageInfo);
        if (size[0] < maxSize / 2) {
            size[0] = (maxSize / 2);
        }
        if (size[1] < maxSize / 2) {
            size[1] = (maxSize / 2);
        }
        if (size[0] > maxSize) {
            size[0] = maxSize;
        }
        if (size[1] > maxSize) {
            size[1] = maxSize;
        }
        return size;
    }

    /**
     * Same clamping as getThumbnailSize, then a plain, non-circular load at that size.
     */
    public void displayThumbnail(final ImageView view, AbsImageInfo imageInfo) {
        int[] size = getTargetSize(imageInfo);
        if (size[0] < maxSize / 2) {
            size[0] = (maxSize / 2);
        }
        if (size[1] < maxSize / 2) {
            size[1] = (maxSize / 2);
        }
        if (size[0] > maxSize) {
            size[0] = maxSize;
        }
        if (size[1] > maxSize) {
            size[1] = maxSize;
        }
        displayThumbnailSized(view, imageInfo, size[0], size[1], false);
    }

    /**
     * All radii zero, so no corner transformation is added and the disk cache is not forced to
     * NONE.
     */
    public void displayThumbnailSized(ImageView view, AbsImageInfo imageInfo, int width, int height, boolean circle) {
        displayTransformedImage(view, imageInfo, width, height, circle, 0, 0, 0, 0);
    }

    /**
     * The GIF check comes first, so a GIF with radii keeps RESOURCE caching; other rounded images
     * are not disk-cached at all. For circle the width and height are ignored in favour of
     * getCropSize, and the bitmap is wrapped in a circular RoundedBitmapDrawable. Loads run at
     * HIGH priority. Both listeners return false so Glide still runs its own failure handling, and
     * onResourceLoaded then posts any fallback bitmap on top.
     */
    public void displayTransformedImage(final ImageView view, AbsImageInfo imageInfo, int width, int height, boolean circle, int topLeftRadius, int bottomLeftRadius, int topRightRadius, int bottomRightRadius) {
        if (imageInfo != null) {
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
            if (ImageInfoUtils.isGif(imageInfo)) {
                diskCacheStrategy = DiskCacheStrategy.RESOURCE;
            } else if ((topLeftRadius > 0) || (bottomLeftRadius > 0) || (topRightRadius > 0) || (bottomRightRadius > 0)) {
                diskCacheStrategy = DiskCacheStrategy.NONE;
            }
            int[] size = new int[2];
            if (circle) {
                size = getCropSize(imageInfo);
            } else {
                size[0] = width;
                size[1] = height;
            }
            RequestOptions options = RequestOptions.diskCacheStrategyOf(diskCacheStrategy).priority(Priority.HIGH).override(size[0], size[1]);
            if (imageInfo.isCloud()) {
                GlideRequestHelper.enableEncrypt(options.getOptions());
            }
            RequestBuilder<Bitmap> request;

            if ((topLeftRadius > 0) || (bottomLeftRadius > 0) || (topRightRadius > 0) || (bottomRightRadius > 0)) {
                // RoundedTransformation centre-crops to the override size itself before cutting
                // the corners.
                request = this.bitmapRequest.clone().apply(options).apply(RequestOptions.bitmapTransform(new RoundedTransformation(this.context, topLeftRadius, bottomLeftRadius, topRightRadius, bottomRightRadius))).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        GlideImageLoader.this.onResourceLoaded(target, exception);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size[0], size[1], imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(imageInfo)));
            } else {
                request = this.bitmapRequest.clone().apply(options).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        GlideImageLoader.this.onResourceLoaded(target, exception);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size[0], size[1], imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(imageInfo)));
            }
            if (circle) {
                request.into(new BitmapImageViewTarget(view) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getContext().getResources(), bitmap);
                        drawable.setCircular(true);
                        view.setImageDrawable(drawable);
                    }
                });
            } else {
                // into(ImageView) on a bitmap request gives a BitmapImageViewTarget, the type
                // onResourceLoaded checks for.
                request.into(view);
            }
            // Runs after the visible load has started and reuses its key, size and disk-cache
            // choice, but uses the separate preload manager and LOW priority.
            if (this.preloadEnabled) {
                final ImageTarget imageTarget = new ImageTarget(imageInfo);
                // Only images accepted by the bounded queue are loaded ahead at low priority
                if (this.preloadQueue.offer(imageTarget)) {
                    // The target is kept on the queue entry so the eviction listener can clear
                    // this exact load later.
                    imageTarget.sizeTarget = new ImageTarget.SizeTarget(size[0], size[1]);
                    this.preloadRequest.clone().apply(RequestOptions.diskCacheStrategyOf(diskCacheStrategy).priority(Priority.LOW).override(size[0], size[1]))
                            .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size[0], size[1], imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(imageInfo)))
                            .into(imageTarget.sizeTarget);
                }
            }
        }
    }

    /**
     * Null or empty URLs leave the view untouched; with no size override, Glide sizes the image
     * from the view.
     */
    public void displayUrl(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
            this.bitmapRequest.clone().apply(RequestOptions.diskCacheStrategyOf(diskCacheStrategy))
                    .load(url).into(view);
        }
    }

    public void displayPreview(ImageView imageView, AbsImageInfo imageInfo) {
        displayPreviewWithPlaceholder(imageView, imageInfo, 0);
    }

    /**
     * Issues two loads of the local path as PREVIEW: a LOW-priority preload at the target size and
     * a HIGH-priority load at double that size into the view. Example: 4000x3000 with maxSize 480
     * preloads 480x360 and displays 960x720. A placeholderId of 0 keeps the base colour
     * placeholder.
     */
    public void displayPreviewWithPlaceholder(ImageView imageView, AbsImageInfo imageInfo, int placeholderId) {
        if (imageInfo != null) {
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
            if (ImageInfoUtils.isGif(imageInfo)) {
                diskCacheStrategy = DiskCacheStrategy.RESOURCE;
            }
            int[] size = getTargetSize(imageInfo);
            RequestOptions options = RequestOptions.diskCacheStrategyOf(diskCacheStrategy).priority(Priority.LOW).override(size[0], size[1]);
            RequestOptions op1 = RequestOptions.diskCacheStrategyOf(diskCacheStrategy).priority(Priority.HIGH).override(size[0] * 2, size[1] * 2);
            if (placeholderId != 0) {
                options.placeholder(placeholderId);
                op1.placeholder(placeholderId);
            }
            if (imageInfo.isCloud()) {
                GlideRequestHelper.enableEncrypt(options.getOptions());
                GlideRequestHelper.enableEncrypt(op1.getOptions());
            }
            this.bitmapRequest.clone().apply(options)
                    .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getLocalPath(), size[0], size[1], imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo))).preload(size[0], size[1]);
            this.bitmapRequest.clone().apply(op1)
                    .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getLocalPath(), size[0] * 2, size[1] * 2, imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo))).into(imageView);
        }
    }

    /**
     * Like displayUrl but with an explicit override size instead of the view's size.
     */
    public void displayUrlSized(ImageView imageView, String url, int width, int height) {
        if (!TextUtils.isEmpty(url)) {
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            this.bitmapRequest.clone().apply(options.override(width, height)).apply(RequestOptions.diskCacheStrategyOf(diskCacheStrategy)).load(url).into(imageView);
        }
    }

    /**
     * Loads a ModelKey built from the custom data and size as a drawable at HIGH priority; null
     * data is ignored. into(ImageView) on a drawable request gives a DrawableImageViewTarget,
     * which onResourceLoaded handles on failure.
     */
    public void displayCustomSized(ImageView imageView, int width, int height, String customData) {
        if (customData != null) {
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
            RequestOptions op1 = RequestOptions.diskCacheStrategyOf(diskCacheStrategy);
            GlideRequestHelper.enableEncrypt(op1.priority(Priority.HIGH).override(width, height).getOptions());

            op1 = RequestOptions.diskCacheStrategyOf(diskCacheStrategy);
            this.drawableRequest.clone()
                    .apply(op1.priority(Priority.HIGH).override(width, height)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    GlideImageLoader.this.onResourceLoaded(target, exception);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            })
                    .load(new ModelKey(customData, width, height)).into(imageView);
        }
    }

    /**
     * Only null is rejected here, so an empty URL still starts a load, unlike displayUrl.
     */
    public void displayUrlPriority(ImageView imageView, String url) {
        if (url != null) {
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
            RequestOptions options = RequestOptions.diskCacheStrategyOf(diskCacheStrategy);
            GlideRequestHelper.enableEncrypt(options.getOptions());
            // The fitCenter transform is applied after the base centre crop and replaces it, so
            // the whole image is fitted inside the view.
            this.drawableRequest.clone()
                    .apply(options)
                    .apply(RequestOptions.fitCenterTransform().priority(Priority.HIGH))
                    .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    GlideImageLoader.this.onResourceLoaded(target, exception);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).load(url).into(imageView);
        }
    }

    public void preloadAdapter(RecyclerView.Adapter adapter) {
        if (this.preloader != null) {
            // As a scroll showing items 1 to 10 would: the items after them are preloaded.
            this.preloader.onScroll(null, 1, 10, adapter.getItemCount());
        }
    }

    /**
     * Only the first call with true has an effect; false, or true again, changes nothing, so
     * preloading cannot be turned off once on.
     */
    public void setPreloadEnabled(boolean enabled) {
        if ((enabled) && (!this.preloadEnabled)) {
            this.preloadEnabled = true;
            this.preloadManager = Glide.with(this.context);
            this.preloadRequest = this.preloadManager.asBitmap().apply(RequestOptions.centerCropTransform());
            // Keeps the newest images; evicted ones have their pending load cleared
            this.preloadQueue = new BoundedPriorityQueue<>(9, new Comparator<ImageTarget>() {
                @Override
                public int compare(ImageTarget first, ImageTarget second) {
                    // Newest taken date first: for dates 200 and 100, times is -100 and compare
                    // returns -1, so the newer image orders ahead.
                    long times = ImageInfoUtils.getTakenDate(second.imageInfo) - ImageInfoUtils.getTakenDate(first.imageInfo);
                    if (times > 0L) {
                        return 1;
                    }
                    if (times < 0L) {
                        return -1;
                    }
                    return 0;
                }
            }, new BoundedPriorityQueue.EvictionListener<ImageTarget>() {
                @Override
                public void onEvicted(ImageTarget first, ImageTarget evicted) {
                    // Cancels the evicted image's low-priority load through the same manager that
                    // started it.
                    GlideImageLoader.this.preloadManager.clear(evicted.sizeTarget);
                }
            });
        }
    }

    public void setPreloadSize(int size) {
        this.preloadSize = size;
    }

    /**
     * Each call builds a new ListPreloader and adds another scroll listener; listeners added by
     * earlier calls stay on the RecyclerView.
     */
    public void attachPreloader(RecyclerView recyclerView, ListPreloader.PreloadModelProvider<T> preloadModelProvider, ListPreloader.PreloadSizeProvider<T> preloadSizeProvider) {
        this.preloader = new ListPreloader<>(this.manager, preloadModelProvider, preloadSizeProvider, this.preloadSize);
        recyclerView.addOnScrollListener(new PreloadScrollListener(this.preloader));
    }

    /**
     * Feeds RecyclerView scrolls to Glide's ListPreloader as the list-view scroll callback it
     * expects (first visible position, visible count, total count), the way Glide's
     * recyclerview-integration RecyclerViewPreloader does. Layout managers other than
     * LinearLayoutManager (GridLayoutManager is one) are not followed.
     */
    private static final class PreloadScrollListener extends RecyclerView.OnScrollListener {
        private final ListPreloader<?> preloader;

        PreloadScrollListener(ListPreloader<?> preloader) {
            this.preloader = preloader;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            int first = linear.findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION) {
                return;
            }
            // Inclusive count of visible items, e.g. first 3 and last 7 give 5.
            int visible = Math.abs(linear.findLastVisibleItemPosition() - first) + 1;
            preloader.onScroll(null, first, visible, layoutManager.getItemCount());
        }
    }
}
