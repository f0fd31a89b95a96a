/*
 * Wraps the native QQImageCompare library to turn an image file into serialized HSV feature bytes,
 * rebuild a feature object from such bytes, and score two features against each other. The library
 * is loaded lazily by whichever static method first finds libLoaded false. Extraction goes from
 * file to a 100x100 bitmap to feature bytes, and each step reports failure as null or 0 instead of
 * throwing.
 */
package com.tencent.gallerymanager.story;

import android.graphics.Bitmap;
import android.util.Pair;

import com.tencent.qqimagecompare.QQImageFeatureHSV;
import com.tencent.qqimagecompare.QQImageLoader;

import java.util.HashMap;

public class ImageFeatureHelper {

    private static boolean libLoaded = false;
    /**
     * Maps a file path to a pair whose first holds feature bytes and whose second, when true,
     * makes getCachedFeatureBytes return null for that path.
     */
    private HashMap<String, Pair<byte[], Boolean>> featureCache = null;
    private boolean cacheReady = false;

    public ImageFeatureHelper() {
    }

    // 返回两个特征的相似度，失败时返回0
    public static int compareFeatures(final QQImageFeatureHSV left, final QQImageFeatureHSV right) {
        if (left == null || right == null) {
            return 0;
        }
        // Loads the library on first use; the outcome of loading is not checked here, only errors
        // thrown by compare are caught.
        if (!libLoaded) {
            loadNativeLibrary();
        }
        try {
            return left.compare(right);
        } catch (Throwable e) {
            e.getMessage();
            return 0;
        }
    }

    /**
     * Rebuilds a feature from bytes produced by serialization, returning null for null input or on
     * any error; SimilarPhotoGrouper calls finish on the objects it gets from here.
     */
    public static QQImageFeatureHSV deserializeFeature(byte[] srcByte) {
        if (!libLoaded) {
            loadNativeLibrary();
        }
        if (srcByte == null) {
            return null;
        }
        try {
            final QQImageFeatureHSV feature = new QQImageFeatureHSV();
            feature.init();
            feature.unserialization(srcByte);
            return feature;
        } catch (Throwable e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Only ARGB_8888 bitmaps are accepted; the bitmap is recycled on both the rejection and the
     * normal path, so callers must not use it afterwards, and a negative getImageFeature result
     * leaves the return value null.
     */
    private static byte[] extractFeature(Bitmap bitmap100x100) {
        byte[] feature = null;
        try {
            if (bitmap100x100.getConfig() != Bitmap.Config.ARGB_8888) {
                bitmap100x100.recycle();
                return null;
            }

            final QQImageFeatureHSV frontFeature = new QQImageFeatureHSV();
            frontFeature.init();
            int ret = frontFeature.getImageFeature(bitmap100x100);
            if (ret > -1) {
                feature = frontFeature.serialization();
            }
            bitmap100x100.recycle();
            frontFeature.finish();
        } catch (Throwable e) {
            e.getMessage();
        }
        return feature;
    }

    /**
     * Returns null when the library cannot be loaded, the file cannot be decoded to a 100x100
     * bitmap, or extraction fails.
     */
    private static byte[] extractFeatureFromFile(String fullPath) {
        if (!libLoaded) {
            loadNativeLibrary();
        }
        if (!libLoaded) {
            return null;
        }
        Bitmap bitmap100x100 = null;
        try {
            bitmap100x100 = QQImageLoader.loadBitmap100x100FromFile(fullPath);
        } catch (Throwable e) {
            e.getMessage();
        }
        if (bitmap100x100 != null) {
            return extractFeature(bitmap100x100);
        }
        return null;
    }

    /**
     * Tries loading twice and sets libLoaded only on success; being synchronized on the class,
     * concurrent first callers run it one at a time, though each still loads again if it saw
     * libLoaded false before entering.
     */
    synchronized private static void loadNativeLibrary() {
        try {
            System.loadLibrary("QQImageCompare");
            libLoaded = true;
        } catch (Throwable e) {
            e.getMessage();
            try {
                System.loadLibrary("QQImageCompare");
                libLoaded = true;
            } catch (Throwable e1) {
                e1.getMessage();
            }
        }
        boolean ret = libLoaded;
    }

    private void initCache() {
        cacheReady = true;
        featureCache = new HashMap<String, Pair<byte[], Boolean>>();
    }

    public byte[] getFeatureBytes(String fullPath) {
        return extractFeatureFromFile(fullPath);
    }

    //return null if cannot load it.
    public byte[] getCachedFeatureBytes(String fullPath) {
        // Creates the map on first call; a path absent from it is extracted from the file afresh
        // on every call, and the result is not stored here.
        byte[] ans = null;
        if (!cacheReady) {
            initCache();
        }
        if (featureCache == null) {
            return null;
        }
        Pair<byte[], Boolean> cache = featureCache.get(fullPath);
        if (cache == null) {
            ans = getFeatureBytes(fullPath);
        } else if (cache.second == true) {
            return null;
        } else {
            return cache.first;
        }
        return ans;
    }
}
