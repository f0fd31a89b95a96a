/*
 * Helpers that convert OpenCV images to grayscale and OpenCV rectangles to Android's edge-based
 * Rect.
 */
package com.tencent.gallerymanager.facedetect;

import android.graphics.Rect;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageUtils {
    public static Mat toGray(final Mat source) {
        Mat rgb = new Mat();
        Mat out  = new Mat();
        // Drops the alpha channel first, then converts the result to one-channel gray.
        Imgproc.cvtColor(source, rgb, Imgproc.COLOR_BGRA2BGR);
        Imgproc.cvtColor(rgb, out, Imgproc.COLOR_BGR2GRAY);
        return out;
    }

    public static Rect toAndroidRect(org.opencv.core.Rect source) {
        Rect out = new Rect();
        // Null or empty input gives an all-zero Rect; otherwise x 10 with width 30 gives left 10
        // and right 40.
        if (source == null || source.empty()) {
            return out;
        }
        out.left = source.x;
        out.top  = source.y;
        out.right = out.left + source.width;
        out.bottom = out.top + source.height;
        return out;
    }
}
