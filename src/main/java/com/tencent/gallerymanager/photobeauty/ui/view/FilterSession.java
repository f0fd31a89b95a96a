/*
 * Holds one source bitmap and the result of running one selected filter index on it through
 * AsyncBeautyProcessor. The constructor takes the source from BuilderCache and looks up the image
 * info by path. applyFilter changes the filter and reruns it on the current source. process
 * replaces the source and reruns the current filter. A filter of -1 means no filter: the result is
 * the source itself, returned at once. With a real filter, the result arrives through the
 * callback; if the processor or the image info is null, no callback fires.
 */
package com.tencent.gallerymanager.photobeauty.ui.view;

import android.graphics.Bitmap;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.smartbeauty.AsyncBeautyProcessor;

/**
 * 处理滤镜的session
 */

public class FilterSession {
    /**
     * -1 means no filter; any other value is passed to the processor as a one-element array.
     */
    private int selectedFilter = -1;
    private AbsImageInfo imageInfo;
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private String imagePath;
    private AsyncBeautyProcessor processor;

    public FilterSession(String imagePath) {
        this.imagePath = imagePath;
        imageInfo = ImageManager.getInstance().getImageByPath(this.imagePath);
        processor = new AsyncBeautyProcessor(AppManager.getInstance().application);
        Bitmap bitmap = BuilderCache.getInstance().getBitmap();
        sourceBitmap = bitmap;
        resultBitmap = sourceBitmap;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getResultBitmap() {
        // With no filter the result is the source, even if resultBitmap still holds an older
        // output.
        if (selectedFilter == -1) {
            return getSourceBitmap();
        }
        return resultBitmap;
    }

    /**
     * source and result can be the same object. After the source is recycled, the result's
     * isRecycled check is true, so it is skipped and resultBitmap keeps the recycled reference
     * instead of being set to null.
     */
    public void release() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (processor != null) {
            processor.release();
            processor = null;
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    public void process(final Bitmap input, final AsyncBeautyProcessor.ProcessCallback callback) {
        // The input becomes the new source before any check, so it is stored even when it is null
        // or recycled.
        this.sourceBitmap = input;
        if (selectedFilter == -1) {
            this.sourceBitmap = input;
            this.resultBitmap = this.sourceBitmap;
            if (callback != null) {
                callback.onResult(sourceBitmap, true);
            }
        } else {
            if (input != null && !input.isRecycled()) {
                if (processor != null && imageInfo != null) {
                    processor.process(input, imageInfo, new int[]{selectedFilter}, new AsyncBeautyProcessor.ProcessCallback() {
                        @Override
                        public void onLog(String log) {

                        }

                        @Override
                        public void onResult(Bitmap bitmap, boolean success) {
                            // On failure the unfiltered input becomes the result, so
                            // getResultBitmap always returns something drawable after a callback.
                            if (success) {
                                resultBitmap = bitmap;
                            } else {
                                resultBitmap = input;
                            }
                            if (callback != null) {
                                callback.onResult(resultBitmap, success);
                            }
                        }
                    });
                }
            } else {
                // A null or recycled input is reported as failure with the input returned
                // unchanged.
                if (callback != null) {
                    callback.onResult(input, false);
                }
            }
        }
    }

    /**
     * Unlike process, the result here is whatever the processor returns, even on failure. A
     * recycled source is reported as failure only when a callback is given.
     */
    public void applyFilter(final int param, final AsyncBeautyProcessor.ProcessCallback callback) {
        // The index is stored before processing starts, so getResultBitmap uses the new filter
        // state even while the result is still pending.
        selectedFilter = param;
        if (selectedFilter == -1) {
            resultBitmap = sourceBitmap;
            if (callback != null) {
                callback.onResult(resultBitmap, true);
            }
        } else {
            if (sourceBitmap != null && sourceBitmap.isRecycled() && callback != null) {
                callback.onResult(sourceBitmap, false);
                return;
            }
            if (processor != null && imageInfo != null) {
                processor.process(sourceBitmap, imageInfo, new int[]{selectedFilter}, new AsyncBeautyProcessor.ProcessCallback() {
                    @Override
                    public void onLog(String log) {

                    }

                    @Override
                    public void onResult(Bitmap bitmap, boolean success) {
                        resultBitmap = bitmap;
                        if (callback != null) {
                            callback.onResult(bitmap, success);
                        }
                    }
                });
            }
        }
    }
}
