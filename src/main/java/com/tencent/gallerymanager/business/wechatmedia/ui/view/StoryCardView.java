/*
 * Plays a story as a looping slideshow. Each image zooms in about the view centre for the first
 * 60% of a frame, then fades out at full zoom over the next image, and a dark overlay is drawn on
 * top. Play position, playing flag and a weak bitmap slot per url live in a StoryPlayState handed
 * in through setData, which must run before the first draw. onDraw drives the animation by
 * re-posting itself every 30 ms while playing. Missing bitmaps are requested through loadBitmap,
 * and the draw retries every 100 ms until they arrive.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItemWithThumb;
import com.tencent.gallerymanager.business.wechatmedia.model.WxStoryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class StoryCardView extends View {
    /**
     * currentBitmap is the image on screen; nextBitmap is the following one, loaded ahead so the
     * fade can begin.
     */
    Bitmap currentBitmap, nextBitmap;
    public BitmapLoader loader;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Duration of one image's frame in milliseconds.
     */
    float frameTime = 4500;
    /**
     * Extra zoom reached at the end of the zoom phase; 0.6 means 1.6 times the original size.
     */
    float scaleRate = 0.6f;
    StoryPlayState data;
    Paint paint = new Paint();
    Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    /**
     * Uptime in milliseconds at which the current frame's progress was 0; -1 means it is
     * recomputed from data.progress on the next draw.
     */
    long startTime;
    List<String> lastUrls;
    /**
     * A value of -1 makes onDraw use the view's own size and makes centerCrop return bitmaps
     * unchanged.
     */
    public int viewWidth;
    public int viewHeight;
    public Bitmap placeholder;
    /**
     * After setData this is the same array as data.bitmapRefs, with one slot per url. The
     * references are weak, so bitmaps can be collected and are then loaded again.
     */
    WeakReference<Bitmap>[] bitmapCache;

    /**
     * When true, setData with an equal url list keeps the current position and cached bitmaps.
     */
    boolean continueIfSetDataSame = false;

    boolean controlByRecyclerView = false;

    public StoryCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales src uniformly until it covers viewWidth by viewHeight, trims the overflow evenly from
     * both sides and returns a new bitmap. src is returned as is when the target size is unset or
     * already matches.
     */
    public Bitmap centerCrop(Bitmap src) {
        if (viewWidth > 0 && viewHeight > 0) {
            int bitmapWidth = src.getWidth();
            int bitmapHeight = src.getHeight();
            if (bitmapWidth != viewWidth || bitmapHeight != viewHeight) {
                Bitmap resultBitmap = Bitmap.createBitmap(viewWidth, viewHeight, src.getConfig());
                float dx = 0, dy = 0;
                float scale;
                // Compares aspect ratios by cross-multiplying. For 200x100 into 100x100: 20000 >
                // 10000, so scale = 1 and dx = (100 - 200) / 2 = -50, which keeps the middle 100
                // columns.
                if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
                    scale = (float) viewHeight / (float) bitmapHeight;
                    dx = (viewWidth - bitmapWidth * scale) * 0.5f;
                } else {
                    scale = (float) viewWidth / (float) bitmapWidth;
                    dy = (viewHeight - bitmapHeight * scale) * 0.5f;
                }

                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx, dy);

                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(src, matrix, null);
                canvas.setBitmap(null);
                return resultBitmap;
            }
        }
        return src;
    }

    /**
     * Draws the placeholder unscaled at the top-left and dims it; draws nothing when no
     * placeholder is set.
     */
    void drawPlaceholder(Canvas canvas) {
        if (placeholder != null) {
            canvas.drawBitmap(placeholder, 0, 0, null);
            canvas.drawColor(0x55000000);
        }
    }

    /**
     * Returns the cached bitmap for index, center-cropped. Otherwise it starts an asynchronous
     * load and returns null; the Glide path fills the weak slot, and a later redraw finds it
     * there.
     */
    Bitmap loadBitmap(int index) {
        WeakReference<Bitmap> bitmapWeakReference = bitmapCache[index];
        if (bitmapWeakReference != null) {
            Bitmap bitmap = bitmapWeakReference.get();
            if (bitmap != null) {
                return centerCrop(bitmap);
            }
        }

        if (loader != null) {
            // An injected loader takes over loading; this method reads only bitmapCache.
            loader.load(this, data, index);
        } else {
            StoryImageTarget target = new StoryImageTarget(data, index);

            // Requests the image at the view's current size, using Glide's DATA disk cache.
            RequestBuilder<Drawable> builder1 = Glide.with(getContext()).asDrawable().load(target.item.filePath).override(getWidth(), getHeight());
            builder1
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                            // cacheDrawable writes into state.bitmapRefs, the array loadBitmap
                            // reads. A drawable that is not a bitmap caches nothing, and the
                            // exception from the cast is swallowed.
                            try {
                                target.cacheDrawable(drawable);
                                target.item.thumbnail = (BitmapDrawable) drawable;
                            } catch (Throwable cause) {
                            }
                        }
                    });
        }
        return null;
    }

    public boolean isControlByRecyclerView() {
        return controlByRecyclerView;
    }

    public void pause() {
        // Only clears the flag. Drawing then holds at data.progress and stops re-posting itself.
        data.playing = false;
    }

    public void resume() {
        if (!data.playing) {
            data.playing = true;
            // set startTime to -1 to recalculate on draw
            startTime = -1;
        }
        // postInvalidate may be called from any thread and restarts the draw loop.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = viewWidth == -1 ? getWidth() : viewWidth;
        final int h = viewHeight == -1 ? getHeight() : viewHeight;
        long now = SystemClock.uptimeMillis();
        float rate;

        // Back-dates startTime so that elapsed time matches the saved progress. With frameTime
        // 4500 and progress 0.5, startTime = now - 2250, and rate resumes at 0.5.
        if (startTime == -1 && data.playing) {
            startTime = (long) (now - frameTime * data.progress);
        }

        if (currentBitmap == null) {
            currentBitmap = loadBitmap(data.index);
            if (currentBitmap == null) {
                drawPlaceholder(canvas);
                // stop animation to load bitmap
                startTime = -1;
                // try load again
                postDelayed(invalidateTask, 100);
                return;
            }
        }

        if (nextBitmap == null) {
            // Loads the following image ahead, wrapping to 0 after the last; with a single url
            // this is the same image.
            nextBitmap = loadBitmap((data.index + 1) % bitmapCache.length);
        }

        // Rate is elapsed time over frameTime only while playing with the next image ready;
        // otherwise the view holds still at the saved progress.
        if (data.playing && nextBitmap != null) {
            if (data.progress < 0.6f) {
                rate = (1.0f * (now - startTime) / frameTime);
            } else {
                rate = (1.0f * (now - startTime) / frameTime);
            }
        } else {
            rate = data.progress;
        }

        if (rate < 0.6f) {
            canvas.save();
            canvas.translate(w / 2f, h / 2f);
            // Scale grows linearly from 1 at rate 0 to 1 + scaleRate at rate 0.6. For example,
            // rate 0.3 with scaleRate 0.6 gives 1.3.
            float scale = 1 + scaleRate * rate / 0.6f;
            String scaleLabel = "scale:" + scale;
            canvas.scale(scale, scale);
            canvas.translate(-w / 2f, -h / 2f);
            canvas.drawBitmap(currentBitmap, 0, 0, null);
            canvas.restore();
            if (data.playing) {
                if (nextBitmap != null) {
                    data.progress = rate;
                } else {
                    // Without the next image, progress is not advanced. Resetting startTime makes
                    // the next draw resume from the saved progress.
                    startTime = -1;
                }
            }
        } else {
            if (nextBitmap == null) {
                drawPlaceholder(canvas);
                // stop animation
                startTime = -1;
                postDelayed(invalidateTask, 100);
                return;
            } else {
                // Alpha falls linearly from 1 at rate 0.6 to 0 at rate 1, clamped to that range.
                // For example, rate 0.8 gives 0.5, so paint alpha is 127.
                float fadeRate = 1 - (rate - 0.6f) / (1 - 0.6f);
                if (fadeRate < 0) {
                    fadeRate = 0;
                } else if (fadeRate > 1) {
                    fadeRate = 1;
                }
                paint.setAlpha((int) (255 * fadeRate));
                // The next image is drawn unscaled underneath, then the current one on top at full
                // zoom with the fading paint.
                canvas.drawBitmap(nextBitmap, 0, 0, null);
                canvas.save();
                canvas.translate(w / 2f, h / 2f);
                float scale = 1 + scaleRate;
                canvas.scale(scale, scale);
                canvas.translate(-w / 2f, -h / 2f);
                canvas.drawBitmap(currentBitmap, 0, 0, paint);
                canvas.restore();
                if (data.playing) {
                    // Past the end of the frame, the index advances, wrapping by url count, and
                    // the preloaded bitmap is promoted. nextBitmap is requested again on the next
                    // draw.
                    if (rate > 1) {
                        data.progress = 0;
                        data.index = (data.index + 1) % data.urls.size();
                        currentBitmap = nextBitmap;
                        nextBitmap = null;
                        // reset start time
                        startTime = -1;
                    } else {
                        data.progress = rate;
                    }
                }

            }
        }

        canvas.drawColor(0x55000000);
        if (data.playing) {
            // This self-scheduled redraw is what moves the animation forward while playing.
            handler.postDelayed(invalidateTask, 30);
        }
    }

    public void setContinueToPlayIfSetDataSame(boolean continueIfSetDataSame) {
        this.continueIfSetDataSame = continueIfSetDataSame;
    }

    public void setControlByRecyclerView(boolean controlByRecyclerView) {
        this.controlByRecyclerView = controlByRecyclerView;
    }

    /**
     * On the first call lastUrls is null, so the reset branch runs and data is never read while
     * still null. With continuation on and an equal url list, the old position, flag and cached
     * bitmaps are copied into the new state and both bitmaps are kept. Playback therefore goes on
     * without a jump, and equal lists guarantee the arraycopy lengths match.
     */
    public void setData(StoryPlayState state) {
        boolean sameUrls = continueIfSetDataSame && state.urls != null && state.urls.equals(lastUrls);
        if (sameUrls) {
            state.index = data.index;
            state.progress = data.progress;
            state.playing = data.playing;
            System.arraycopy(bitmapCache, 0, state.bitmapRefs, 0, bitmapCache.length);
        } else {
            // clean
            currentBitmap = null;
            nextBitmap = null;
            startTime = -1;
            invalidate();
        }
        lastUrls = state.urls;
        bitmapCache = state.bitmapRefs;
        data = state;
    }

    public void setFrameTime(float frameTime) {
        this.frameTime = frameTime;
    }

    public void setScaleRate(float scaleRate) {
        this.scaleRate = scaleRate;
    }


    /**
     * When set, this replaces the Glide load in loadBitmap.
     */
    public static interface BitmapLoader {
        public void load(View resolver, StoryPlayState state, int index);
    }

    /**
     * Urls come from the story item's tags, with one weak bitmap slot per url. A new state starts
     * at index 0, paused, with progress 0.
     */
    public static class StoryPlayState {
        public List<String> urls;
        public WeakReference<Bitmap>[] bitmapRefs;
        public int index;

        @SuppressWarnings("unchecked")
        public StoryPlayState(WxStoryItem storyItem) {
            urls = storyItem.getTags();
            bitmapRefs = new WeakReference[urls.size()];
            index = 0;
        }

        /**
         * Fraction of the current frame elapsed, from 0 to 1; 0.6 is where zoom switches to fade.
         */
        float progress;
        boolean playing;
    }

    /**
     * Wraps one url as a media item, typed 2 when ImageInfoUtils reports a video and 1 otherwise.
     * Stores the loaded bitmap back into the state's slot for its index.
     */
    public static class StoryImageTarget {
        public WxMediaItemWithThumb item;
        int index;
        StoryPlayState state;

        public StoryImageTarget(StoryPlayState state, int index) {
            String url = state.urls.get(index);
            item = new WxMediaItemWithThumb();
            item.setFilePath(url);
            this.state = state;
            this.index = index;
            if (ImageInfoUtils.isVideo(url)) {
                item.setType(2);
            } else {
                item.setType(1);
            }
        }

        public void cacheDrawable(Drawable drawable) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                state.bitmapRefs[index] = new WeakReference<>(bitmapDrawable.getBitmap());
            }
        }
    }
}
