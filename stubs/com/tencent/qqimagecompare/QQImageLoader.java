// Stand-in for the image-compare native library's loader (com.tencent.qqimagecompare), in plain Java.
package com.tencent.qqimagecompare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class QQImageLoader {

    /** The picture scaled to 100x100 ARGB_8888, or null when it can't be decoded. */
    public static Bitmap loadBitmap100x100FromFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= 100 && bounds.outHeight / (sample * 2) >= 100) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, 100, 100, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        if (scaled.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = scaled.copy(Bitmap.Config.ARGB_8888, false);
            scaled.recycle();
            scaled = copy;
        }
        return scaled;
    }
}
