package com.tencent.gallerymanager.smartbeauty;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Picture statistics that tune smart beauty: mean brightness and mean saturation, both on a 0-255
 * scale, from a small copy of the picture.
 */
public class BootstrapManager {

    public static class ImageStats {
        /** Mean luma, 0 (black) to 255 (white). */
        public float light;
        /** Mean HSV saturation times 255. */
        public float averageSaturation;
    }

    /**
     * Samples at most about 64 x 64 pixels. An empty or recycled picture gives mid values (128).
     */
    public static ImageStats analyze(Bitmap bitmap) {
        ImageStats stats = new ImageStats();
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            stats.light = 128f;
            stats.averageSaturation = 128f;
            return stats;
        }
        int stepX = Math.max(1, bitmap.getWidth() / 64);
        int stepY = Math.max(1, bitmap.getHeight() / 64);
        double lightSum = 0;
        double saturationSum = 0;
        int count = 0;
        float[] hsv = new float[3];
        for (int y = 0; y < bitmap.getHeight(); y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                int pixel = bitmap.getPixel(x, y);
                lightSum += 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
                Color.colorToHSV(pixel, hsv);
                saturationSum += hsv[1] * 255.0;
                count++;
            }
        }
        stats.light = (float) (lightSum / count);
        stats.averageSaturation = (float) (saturationSum / count);
        return stats;
    }
}
