/*
 * Stateless float helpers for crop geometry: the aspect ratio of a Rect or of edge coordinates,
 * plus linear maps between coordinate spaces built from start, end, origin and scale. Each is one
 * expression, so a zero height or scale gives Infinity or NaN, not an exception.
 */
package com.tencent.gallerymanager.ui.components.cropper.util;

import android.graphics.Rect;

public class CropMath {
    public static float aspectRatioOf(Rect crop) {
        // The float cast forces float division: a 300x200 rect gives 1.5, not the integer result
        // 1.
        return crop.width() / (float) crop.height();
    }

    public static float ratioOf(float left, float top, float right, float bottom) {
        return (right - left) / (bottom - top);
    }

    public static float scaleOffset(float inputStart, float inputEnd, float origin, float scale) {
        return (origin - inputStart) / scale + inputEnd;
    }

    public static float normalizedPosition(float value, float origin, float scale) {
        return (origin - value) / scale;
    }

    public static float reverseMapOffset(float inputStart, float inputEnd, float origin, float scale) {
        return inputEnd - scale * (origin - inputStart);
    }

    public static float mapForward(float inputStart, float inputEnd, float origin, float scale) {
        return scale * (origin - inputEnd) + inputStart;
    }

    public static float inverseMapPosition(float inputStart, float inputEnd, float origin, float scale) {
        return origin - (inputEnd - inputStart) / scale;
    }

    public static float spanOf(float inputStart, float inputEnd, float origin) {
        return origin * (inputEnd - inputStart);
    }

}
