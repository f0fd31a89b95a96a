/*
 * Static geometry helpers for touch gestures and transforms: midpoint, spacing and angle use a
 * MotionEvent's first two pointers, rotation and scale are read back from a Matrix's values, and
 * computeBounds fits a RectF around a flat point array.
 */
package com.tencent.gallerymanager.business.phototemplate.gesture;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GestureUtils {
    /**
     * Reads pointers 0 and 1, so the event needs at least two pointers; eventAngle is the variant
     * that checks the pointer count first.
     */
    public static PointF midpoint(MotionEvent motionEvent) {
        float x = motionEvent.getX(0);
        float y = motionEvent.getY(0);
        return new PointF((x + motionEvent.getX(1)) / 2.0f, (y + motionEvent.getY(1)) / 2.0f);
    }

    public static float spacing(MotionEvent motionEvent) {
        return distance(motionEvent.getX(0), motionEvent.getY(0), motionEvent.getX(1), motionEvent.getY(1));
    }

    public static float distance(float f, float f2, float f3, float f4) {
        float abs = Math.abs(f - f3);
        float abs2 = Math.abs(f2 - f4);
        return (float) Math.sqrt((abs * abs) + (abs2 * abs2));
    }

    /**
     * Returns degrees in -180..180 for the vector from the second point to the first; for example,
     * (0,0) and (1,1) give atan2(-1,-1) = -135.
     */
    public static float angle(float f, float f2, float f3, float f4) {
        return (float) Math.toDegrees(Math.atan2(f2 - f4, f - f3));
    }

    public static float eventAngle(@Nullable MotionEvent motionEvent) {
        return (motionEvent == null || motionEvent.getPointerCount() < 2) ? 0.0f : angle(motionEvent.getX(0), motionEvent.getY(0), motionEvent.getX(1), motionEvent.getY(1));
    }

    /**
     * Under rotation t and uniform scale s, value 1 is -s·sin t and value 0 is s·cos t, so
     * negating atan2 returns t in degrees.
     */
    public static float matrixRotation(@NonNull Matrix matrix) {
        return (float) Math.toDegrees(-Math.atan2(matrixValue(matrix, 1), matrixValue(matrix, 0)));
    }

    /**
     * Values 0 and 3 are s·cos t and s·sin t, so the root of their squares gives s for any
     * rotation.
     */
    public static float matrixScale(@NonNull Matrix matrix) {
        return (float) Math.sqrt(Math.pow(matrixValue(matrix, 0), 2.0d) + Math.pow(matrixValue(matrix, 3), 2.0d));
    }

    public static float matrixValue(@NonNull Matrix matrix, @IntRange(from = 0, to = 9) int i) {
        float[] fArr = new float[9];
        matrix.getValues(fArr);
        return fArr[i];
    }

    public static void computeBounds(@NonNull RectF rectF, @NonNull float[] fArr) {
        // Starting with an inverted rect lets the first point set every edge; with no points,
        // sort() swaps it to left=-inf and right=+inf.
        rectF.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // Points are stored as x,y pairs; coordinates are rounded to one decimal place.
        for (int i = 1; i < fArr.length; i += 2) {
            // For example, 1.26 becomes round(12.6)/10 = 1.3; an odd trailing value is skipped
            // because i stops below the length.
            float round = Math.round(fArr[i - 1] * 10.0f) / 10.0f;
            float round2 = Math.round(fArr[i] * 10.0f) / 10.0f;
            rectF.left = Math.min(round, rectF.left);
            rectF.top = Math.min(round2, rectF.top);
            rectF.right = Math.max(round, rectF.right);
            rectF.bottom = Math.max(round2, rectF.bottom);
        }
        rectF.sort();
    }
}
