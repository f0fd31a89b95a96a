package com.tencent.gallerymanager.smartbeauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.smartbeauty.filter.FilterHelper;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.smartbeauty.filter.MixFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs beauty filters on a worker thread (off screen, through FilterPipeline) and hands the result
 * back on the main thread. Smart beauty is the automatic colour touch with skin smoothing (MixFilter);
 * other codes FilterFactory has no filter for are skipped. When nothing could be applied, or GL is
 * not available, the source comes back reported as not processed.
 */
public class AsyncBeautyProcessor {

    public interface ProcessCallback {
        void onLog(String log);

        void onResult(Bitmap bitmap, boolean success);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService worker = Executors.newSingleThreadExecutor();

    public AsyncBeautyProcessor(Context context) {
        this.context = context;
    }

    public void process(final Bitmap source, final AbsImageInfo image, final int[] filterTypes, final ProcessCallback callback) {
        if (worker == null) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap filtered = render(source, filterTypes);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(filtered != null ? filtered : source, filtered != null);
                        }
                    });
                }
            }
        });
    }

    /**
     * The filtered picture, else the source itself (null for a missing or recycled source).
     */
    public Bitmap processBlocking(Bitmap source, AbsImageInfo image, int[] filterTypes) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap filtered = render(source, filterTypes);
        return filtered != null ? filtered : source;
    }

    public Bitmap processBitmap(Bitmap source, int[] filterTypes) {
        return processBlocking(source, null, filterTypes);
    }

    public Bitmap processBlockingNoInfo(Bitmap source, int filterType) {
        return processBlocking(source, null, new int[]{filterType});
    }

    private Bitmap render(Bitmap source, int[] filterTypes) {
        if (source == null || source.isRecycled() || filterTypes == null) {
            return null;
        }
        List<ImageFilter> filters = new ArrayList<>();
        for (int type : filterTypes) {
            ImageFilter filter = type == FilterFactory.SMART_BEAUTY
                    ? new MixFilter(context) : FilterFactory.createFilter(type, context);
            if (filter != null) {
                filters.add(filter);
            }
        }
        if (filters.isEmpty()) {
            return null;
        }
        FilterPipeline pipeline = new FilterPipeline(source);
        pipeline.setFilter(filters.size() == 1 ? filters.get(0) : new FilterHelper(filters));
        try {
            return pipeline.render();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void release() {
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }
}
