/*
 * Holds a process-wide LruCache of bitmaps keyed by string, created once through getInstance.
 * Entries are weighed in kilobytes against a budget of 1024, so about 1 MB.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.collection.LruCache;

public class BitmapCache {

  private volatile static BitmapCache instance = null;
  public static LruCache<String, Bitmap> bitmapCache;

  /**
   * Double-checked locking on the volatile instance makes concurrent first calls build one cache.
   */
  public static BitmapCache getInstance(Context context) {
    if (instance == null) {
      synchronized (BitmapCache.class) {
        if (instance == null) {
          instance = new BitmapCache(context);
        }
      }
    }
    return instance;
  }

  private BitmapCache(Context ctx) {
    int maxKB = 1024;
    bitmapCache = new LruCache<String, Bitmap>(maxKB) {
      // Weighs each bitmap in whole kilobytes, using the most precise byte count the API level
      // offers. For example, a 100×100 ARGB_8888 bitmap is 40000 bytes, which counts as 39.
      // Bitmaps under 1024 bytes count as 0.
      @Override
      protected int sizeOf(String key, Bitmap value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          return value.getAllocationByteCount() / 1024;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
          return value.getByteCount() / 1024;
        } else {
          return value.getRowBytes() * value.getHeight() / 1024;
        }
      }
    };
    String num = Integer.toString(maxKB);
    String s = "init Cache : " + num;
  }

  /**
   * Returns the number of cached entries, not their size in kilobytes.
   */
  public int getCacheSize() {
    return bitmapCache.snapshot().size();
  }

}
