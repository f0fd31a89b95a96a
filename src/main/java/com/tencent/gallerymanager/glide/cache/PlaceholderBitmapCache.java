/*
 * Builds and caches square placeholder bitmaps that show "Code:" followed by a given string, sized
 * to the width of a timeline thumbnail. A cached bitmap is reused unless it has been recycled. The
 * weak-keyed map can drop an entry once its key string is no longer strongly referenced anywhere
 * else.
 */
package com.tencent.gallerymanager.glide.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.WeakHashMap;

public class PlaceholderBitmapCache {
    private static WeakHashMap<String, Bitmap> cache = new WeakHashMap<>();

    private static Bitmap createPlaceholder(String str) {
        str = "Code:" + str;
        int width = ThumbLayoutConfig.getInstance(AppContextHolder.context).getTimelineItemWidth();
        // RGB_565 has no alpha channel, so the background color fills every pixel as opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(AppContextHolder.context.getResources().getColor(R.color.photo_thumb_timeline_image_bg_color));
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(GalleryActionUtils.dpToPxNoActivity(8));
        textPaint.setColor(AppContextHolder.context.getResources().getColor(R.color.gray_trans_colors));
        // Centers the text horizontally and places its baseline above the bottom edge by 8 pixels
        // plus the absolute sum of ascent and descent.
        canvas.drawText(str, (width - textPaint.measureText(str)) / 2, width - Math.abs(textPaint.ascent() + textPaint.descent()) - 8, textPaint);
        return bitmap;
    }

    public static Bitmap getPlaceholder(String str) {
        // A miss builds a new bitmap and stores it; a hit whose bitmap is null or recycled is
        // rebuilt and replaced in the final branch.
        if (PlaceholderBitmapCache.cache == null || PlaceholderBitmapCache.cache.size() <= 0 || !PlaceholderBitmapCache.cache.containsKey(str)) {
            String putLog = "mMapper.put(str):" + str;
            Bitmap bitmap = createPlaceholder(str);
            PlaceholderBitmapCache.cache.put(str, bitmap);
            return bitmap;
        } else if (PlaceholderBitmapCache.cache.get(str) != null && !PlaceholderBitmapCache.cache.get(str).isRecycled()) {
            String getLog = "mMapper.get(str):" + str;
            return PlaceholderBitmapCache.cache.get(str);
        } else {
            String putLog = "mMapper.put(str):" + str;
            Bitmap bitmap = createPlaceholder(str);
            PlaceholderBitmapCache.cache.put(str, bitmap);
            return bitmap;
        }
    }
}
