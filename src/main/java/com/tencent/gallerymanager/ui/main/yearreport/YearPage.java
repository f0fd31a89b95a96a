/*
 * Provides the base for a year-report page: a lazily built and softly cached view for on-screen
 * use, plus a separate view built in share mode and drawn off-screen into a bitmap. PageView holds
 * a centre-crop Glide bitmap request that subclasses use to fetch thumbnails. The thumbnail fetch
 * blocks the calling thread, so loadImage either runs it right there when forced or runs it on a
 * pool thread and posts the result to the ImageView. Subclasses supply the view factory and say
 * whether the page can be shared.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.smartbeauty.AsyncBeautyProcessor;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutionException;

public abstract class YearPage {
    /**
     * This is a soft reference, so the GC may drop the view under memory pressure. getPageView
     * then builds a new one on the next call.
     */
    private SoftReference<PageView> cachedPage;

    protected abstract PageView createPageView(Context context, boolean shareMode);

    protected abstract boolean isShareEnabled();

    public abstract static class PageView extends FrameLayout {
        private RequestBuilder<Bitmap> requestBuilder;

        public PageView( @NonNull Context context) {
            super(context);
            // Per-call options are applied to clones of this builder, so the shared centre-crop
            // base stays unchanged across loads.
            requestBuilder = Glide.with(context)
                    .asBitmap()
                    .apply(RequestOptions.centerCropTransform());
        }

        /**
         * Blocks until Glide delivers the bitmap, sized to the target computed from the image and
         * width. It returns null if the wait is interrupted or the load fails.
         */
        protected Bitmap loadThumbnail(AbsImageInfo imageInfo, int width) {
            int[] size = GlideImageLoader.computeTargetSize(imageInfo, width, 200);
            try {
                // The cache key combines the Glide key, source path, target size, name, thumbnail
                // size class and sign type. Loads that differ in any of these are cached apart.
                Bitmap bitmap = requestBuilder.clone().apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .override(size[0], size[1])
                )
                        .load(
                                new ImageLoadKey(
                                        imageInfo.getGlideKey(),
                                        imageInfo.getSourcePath(),
                                        size[0], size[1],
                                        imageInfo.getDisplayName(),
                                        PhotoSignSet.PhotoSize.THUMBNAIL,
                                        CosDMConfig.getSignType(imageInfo))
                        )
                        .submit()
                        .get();
                String m = "size " + bitmap.getWidth() + "" + bitmap.getHeight();
                return bitmap;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        // Loads on the calling thread when force is set, otherwise on a worker thread.
        protected void loadImage(boolean force, final AbsImageInfo info, final int size, final ImageView imageView, final AsyncBeautyProcessor processor) {
            // Nothing is loaded when there is no info or the local file is missing. The ImageView
            // keeps whatever it already shows.
            if (info == null) {
                return;
            }
            File file = new File(info.getLocalPath());
            if (!file.exists()) {
                return;
            }
            // Forced loads set the bitmap on the current thread before returning, so a caller can
            // draw the view right afterwards. If the beauty processor returns null, nothing is set
            // at all; the raw bitmap is not used as a fallback.
            if (force) {
                Bitmap bitmap = loadThumbnail(info, size);
                if (bitmap != null) {
                    if (processor != null) {
                        Bitmap b = processor.processBlockingNoInfo(bitmap, 101);
                        if (b != null) {
                            imageView.setImageBitmap(b);
                        }
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            } else {
                // The fetch and processing run on a pool thread. Each result is posted to the
                // ImageView so that setImageBitmap runs on its UI thread.
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        long t = System.currentTimeMillis();
                        final Bitmap bitmap = loadThumbnail(info, size);
                        String m = "loadImage " + (System.currentTimeMillis() - t);
                        if (bitmap == null) {
                            return;
                        }
                        if (processor != null) {
                            final Bitmap b = processor.processBlockingNoInfo(bitmap, 101);
                            m = "syncProcess " + (System.currentTimeMillis() - t);
                            if (b != null) {
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(b);
                                    }
                                });
                            }
                        } else {
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * Subclasses assign these in their constructors. setShareMode only touches them when they
         * are non-null.
         */
        protected View shareOnlyView;
        protected View normalView;

        @CallSuper
        public void setShareMode(boolean shareMode) {
            if (shareOnlyView != null) {
                if (shareMode) {
                    shareOnlyView.setVisibility(View.VISIBLE);
                }
            }
            if (normalView != null) {
                if (shareMode) {
                    normalView.setVisibility(View.GONE);
                }
            }
        }

        public void onShown() {

        }
    }

    /**
     * The context is used only when a view has to be built. A cached view keeps the context it was
     * created with.
     */
    public PageView getPageView(Context context) {
        if (cachedPage == null || cachedPage.get() == null) {
            PageView view = createPageView(context, false);
            cachedPage = new SoftReference<>(view);
        }
        return cachedPage.get();
    }

    public boolean isShareable() {
        return isShareEnabled();
    }

    /**
     * Draws a view that need not be attached. The view is measured to exactly w×h, laid out at the
     * origin and drawn onto a new ARGB_8888 bitmap. For example, 1080×1920 gives 1080·1920·4 =
     * 8,294,400 bytes.
     */
    public static Bitmap captureView(View view, int w, int h) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c);
        return bitmap;
    }

    /**
     * Builds a new share-mode view that is never cached, so it does not disturb the on-screen
     * page. Its image loads are forced, so they finish before it is drawn.
     */
    public Bitmap createShareBitmap(Context context, int w, int h) {
        PageView view = createPageView(context, true);
        view.setShareMode(true);
        return captureView(view, w, h);
    }
}
