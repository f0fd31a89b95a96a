// Stand-in for the image-compare native library's HSV feature (com.tencent.qqimagecompare), in plain Java.
package com.tencent.qqimagecompare;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

/**
 * Colour feature of a picture: a normalised histogram over 8 hue x 4 saturation x 4 value bins.
 * compare gives the histogram intersection as a score from 0 (nothing shared) to 100 (same).
 */
public class QQImageFeatureHSV {
    private static final int H_BINS = 8;
    private static final int S_BINS = 4;
    private static final int V_BINS = 4;
    private static final int BINS = H_BINS * S_BINS * V_BINS;

    private float[] histogram;

    public void init() {
        histogram = new float[BINS];
    }

    /** Returns 0 on success, -1 when the bitmap can't be read. */
    public int getImageFeature(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return -1;
        }
        if (histogram == null) {
            init();
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] hsv = new float[3];
        for (int pixel : pixels) {
            Color.colorToHSV(pixel, hsv);
            int hb = Math.min(H_BINS - 1, (int) (hsv[0] / 360f * H_BINS));
            int sb = Math.min(S_BINS - 1, (int) (hsv[1] * S_BINS));
            int vb = Math.min(V_BINS - 1, (int) (hsv[2] * V_BINS));
            histogram[(hb * S_BINS + sb) * V_BINS + vb]++;
        }
        for (int i = 0; i < BINS; i++) {
            histogram[i] /= pixels.length;
        }
        return 0;
    }

    public byte[] serialization() {
        if (histogram == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(BINS * 4);
        for (float v : histogram) {
            buffer.putFloat(v);
        }
        return buffer.array();
    }

    public void unserialization(byte[] bytes) {
        if (bytes == null || bytes.length != BINS * 4) {
            throw new IllegalArgumentException("bad feature");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        histogram = new float[BINS];
        for (int i = 0; i < BINS; i++) {
            histogram[i] = buffer.getFloat();
        }
    }

    public int compare(QQImageFeatureHSV other) {
        if (other == null || histogram == null || other.histogram == null) {
            return 0;
        }
        float shared = 0;
        for (int i = 0; i < BINS; i++) {
            shared += Math.min(histogram[i], other.histogram[i]);
        }
        return Math.round(shared * 100);
    }

    public void finish() {
        histogram = null;
    }
}
