/*
 * Keeps one process-wide slot for the image being edited: its path, a screen-fitted decoded
 * bitmap, a result bitmap, a drawing view and a filter session. setImagePath must come first. It
 * releases the previous entry, creates a fresh one and stores the path, after which loadBitmap,
 * getBitmap and getDrawView build their objects lazily from that path. Each entry is also filed in
 * a map under a wrapping create counter, and release destroys the entry keyed one past the last
 * released count. All public instance methods synchronize on the singleton.
 */
package com.tencent.gallerymanager.portrait;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.tencent.gallerymanager.photobeauty.ui.view.DrawManView;
import com.tencent.gallerymanager.photobeauty.ui.view.FilterSession;
import com.tencent.gallerymanager.smartbeauty.AsyncBeautyProcessor;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.picscanner.JniUtil;

public class BuilderCache {
    /**
     * Published through double-checked locking in getInstance; volatile keeps other threads from
     * seeing a partly constructed instance.
     */
    private volatile static BuilderCache instance = null;
    private volatile BuilderEntry builder;//在其他线程也需要使用 必须可见性
    /**
     * Entries keyed by their create count; release finds them by stepping its own release counter,
     * not by looking at builder.
     */
    private ArrayMap<Integer, BuilderEntry> builders = new ArrayMap<>(1);
    /**
     * Both counters wrap at 65535; createBuilder pre-increments, so the first entry gets key 1,
     * and release, starting from 0, looks up key 1 first.
     */
    private int createCount = 0;
    private int releaseCount = 0;

    private class BuilderEntry {
        /**
         * Clears the drawing view's state, releases the filter session and recycles the decoded
         * bitmap; resultBitmap is not recycled here.
         */
        private void destroy() {
            if (drawView != null) {
                drawView.clearState();
                drawView = null;
            }
            if (beautyView != null) {
                beautyView.release();
            }
            if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                loadedBitmap.recycle();
                loadedBitmap = null;
            }
            imagePath = null;
        }

        Bitmap loadedBitmap;
        private String imagePath;
        private DrawManView drawView;
        Bitmap resultBitmap;
        private FilterSession beautyView;

    }

    private BuilderCache() {
    }

    /**
     * Does nothing while an entry exists, so callers release first, as setImagePath does. Example
     * of the wrap: with createCount at 65534 the next key is 65535 % 65535 = 0.
     */
    private synchronized void createBuilder() {
        if (builder == null) {
            builder = new BuilderEntry();
            //循环利用
            createCount = ++createCount % 65535;
            String msg = "create createBuilerCount = " + createCount + "; releaseBuilderCount = " + releaseCount;
            builders.put(createCount, builder);
        }
    }

    public static BuilderCache getInstance() {
        if (instance == null) {
            synchronized (BuilderCache.class) {
                if (instance == null) {
                    instance = new BuilderCache();
                }
            }
        }
        return instance;
    }

    /**
     * Falls back to loadBitmap when no live result is set; that fallback is the very loadedBitmap
     * object, so destroy recycles it too.
     */
    public synchronized Bitmap getBitmap() {
        if (builder == null) {
            return null;
        }
        if (builder.resultBitmap == null || builder.resultBitmap.isRecycled()) {
            builder.resultBitmap = loadBitmap();
        }
        return builder.resultBitmap;
    }

    /**
     * Builds the filter session from the current path on first use; returns null until
     * setImagePath has created an entry.
     */
    public synchronized FilterSession getDrawView() {
        if (builder == null) {
            return null;
        }
        if (builder.beautyView == null) {
            builder.beautyView = new FilterSession(builder.imagePath);
        }
        return builder.beautyView;
    }

    /**
     * Decodes only when there is no live bitmap and the path is non-empty; otherwise returns the
     * cached bitmap, or null. The decode applies the JPEG orientation and scales the image to fit
     * the screen size.
     */
    public synchronized Bitmap loadBitmap() {
        if (builder == null) {
            return null;
        }
        if (builder.loadedBitmap == null || builder.loadedBitmap.isRecycled()) {
            if (!TextUtils.isEmpty(builder.imagePath)) {
                int imageOrient = JniUtil.getJpgOrientation(builder.imagePath);
                int screenWidth = ScreenUtils.getScreenWidth();
                int screenHeight = ScreenUtils.getScreenHeight();
                builder.loadedBitmap = ImageUtils.decodeFileScaledToFit(builder.imagePath, imageOrient
                        , screenWidth, screenHeight, false);
            }
        }
        return builder.loadedBitmap;
    }

    /**
     * Empty string, not null, when no entry exists.
     */
    public synchronized String getImagePath() {
        if (builder != null) {
            return builder.imagePath;
        }
        return "";
    }

    /**
     * Looks up the key one past the last release; if it is absent nothing changes, not even
     * releaseCount. Example: the first setImagePath finds no key 1 and just creates entry 1; the
     * second destroys entry 1, sets releaseCount to 1, clears builder and creates entry 2.
     */
    public synchronized void release() {
        int releaseCount = (this.releaseCount + 1) % 65535;
        BuilderEntry buildEntry = builders.get(releaseCount);
        if (buildEntry != null) {
            buildEntry.destroy();
            this.releaseCount = releaseCount;
            builders.remove(releaseCount);
            if (builder == buildEntry) {
                String msg = "release releaseBuilderCount = " + this.releaseCount + "; createBuilerCount = " + createCount;
                builder = null;
            }
        }
    }

    /**
     * Replaces the result without recycling the previous one.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        if (builder != null) {
            builder.resultBitmap = bitmap;
        }
    }

    /**
     * With no entry, report is never invoked.
     */
    public synchronized void applyBitmap(Bitmap bitmap, AsyncBeautyProcessor.ProcessCallback report) {
        if (builder != null) {
            if (builder.beautyView != null) {
                builder.beautyView.process(bitmap, report);
            } else if (report != null) {
                // Without a filter session (drawing from the viewer) the bitmap is the result.
                report.onResult(bitmap, true);
            }
        }
    }

    /**
     * Order matters: createBuilder does nothing while an entry exists, so without the release the
     * new path would be written onto the old entry.
     */
    public synchronized void setImagePath(String newImagePath) {
        release();
        createBuilder();
        builder.imagePath = newImagePath;
    }
}
