/*
 * Fits a source size inside a target area while keeping its aspect ratio, shrinking it only when a
 * side is too large, then centers it. fitBitmapToView passes the bitmap and view sizes to
 * computeFitRect.
 */
package com.tencent.gallerymanager.ui.components.cropper.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class CropRectUtil {
    public static Rect computeFitRect(int preWidth, int preHeight, int curWidth, int curHeight) {
        Rect fitRect = new Rect();

        // Infinity marks a side that already fits, so it never wins the comparison below. Example:
        // pre 400x200, cur 200x300 gives scaleX 0.5 and scaleY Infinity.
        double scaleX = (curWidth < preWidth) ? (double) curWidth / preWidth : Double.POSITIVE_INFINITY;
        double scaleY = (curHeight < preHeight) ? (double) curHeight / preHeight : Double.POSITIVE_INFINITY;

        double resultHeight;
        double resultWidth;

        // Neither side exceeds the target: keep the original size.
        if (scaleX == Double.POSITIVE_INFINITY && scaleY == Double.POSITIVE_INFINITY) {
            resultHeight = preHeight;
            resultWidth = preWidth;
        } else if (scaleX <= scaleY) {
            resultWidth = curWidth;
            resultHeight = preHeight * resultWidth / preWidth;
        } else {
            resultHeight = curHeight;
            resultWidth = preWidth * resultHeight / preHeight;
        }

        int rectLeft;
        int rectTop;

        // Center the result inside the target area
        if (resultWidth == curWidth) {
            rectLeft = 0;
            rectTop = (int) Math.round(((double) curHeight - resultHeight) / 2);
        } else if (resultHeight == curHeight) {
            rectLeft = (int) Math.round(((double) curWidth - resultWidth) / 2);
            rectTop = 0;
        } else {
            rectLeft = (int) Math.round(((double) curWidth - resultWidth) / 2);
            rectTop = (int) Math.round(((double) curHeight - resultHeight) / 2);
        }

        // Compute and apply the rect
        fitRect.left = rectLeft;
        fitRect.top = rectTop;
        // Ceil rounds fractional sizes up, so the rect is never shorter than the computed size.
        fitRect.right = (int) Math.ceil(resultWidth) + rectLeft;
        fitRect.bottom = (int) Math.ceil(resultHeight) + rectTop;

        return fitRect;
    }

    /**
     * A view not yet laid out reports 0x0, which gives scale 0 and an empty rect.
     */
    public static Rect fitBitmapToView(Bitmap bitmap, View view) {
        return computeFitRect(bitmap.getWidth(),
                bitmap.getHeight(), view.getWidth(),
                view.getHeight());
    }
}
