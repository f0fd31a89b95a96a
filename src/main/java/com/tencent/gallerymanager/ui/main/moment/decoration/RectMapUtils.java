/*
 * Converts a rectangle's centre into a normalized -1..1 space and places a rectangle back from
 * such a centre.
 */
package com.tencent.gallerymanager.ui.main.moment.decoration;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.tencent.gallerymanager.ui.main.moment.VideoSizes;

public class RectMapUtils {
    /**
     * Maps pixel space 0..width and 0..height onto -1..1. Width 1000, height 500 and a rect
     * centred at 750,125 give 0.5, -0.5.
     */
    public static float[] toNormalizedCenter(RectF rectF, int centerWidth, int centerHeight) {
        RectF result = new RectF();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, centerWidth, centerHeight), new RectF(-1, -1, 1, 1), Matrix.ScaleToFit
                .FILL);
        matrix.mapRect(result, rectF);
        return new float[]{result.centerX(), result.centerY()};
    }

    /**
     * Centres a bitmap-sized rect on the normalized point inside the HD rect for ratio, then
     * expresses it in 0..1 fractions of that rect.
     */
    public static RectF computeDisplayRect(float[] normalizedCenter, int[] bitmapSizeWHAfterCrop, int ratio) {
        RectF rectF = VideoSizes.getHdRect(ratio);
        RectF realRect = new RectF(0, 0, bitmapSizeWHAfterCrop[0], bitmapSizeWHAfterCrop[1]);
        Matrix matrix = new Matrix();
        matrix.setTranslate(
                rectF.centerX() - realRect.centerX() + normalizedCenter[0] * rectF.width() / 2,
                rectF.centerY() - realRect.centerY() + normalizedCenter[1] * rectF.height() / 2
        );
        matrix.mapRect(realRect);

        matrix.reset();
        matrix.setRectToRect(rectF, new RectF(0, 0, 1, 1), Matrix.ScaleToFit.FILL);
        matrix.mapRect(realRect);

        return realRect;
    }
}
