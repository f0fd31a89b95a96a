/*
 * Runs Android's FaceDetector on a bitmap and reports faces as a rectangle whose edges are
 * fractions of the image size. detectFaces takes the union of all found faces, and detectMainFace
 * the single most confident one. Both first drop the last pixel column of an odd-width bitmap,
 * since FaceDetector needs an even width, and both return null for a zero-sized bitmap.
 */
package com.tencent.gallerymanager.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

public class FaceDetection {

    /**
     * Detect faces face Result.
     *
     * @param bitmap the bitmap
     * @return the face Result
     */
    public static FaceResult detectFaces(Bitmap bitmap) {
        long time = System.currentTimeMillis();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > 0 && h > 0) {
            FaceResult result = new FaceResult();
            // Cropping one column keeps w equal to the width of the bitmap handed to the detector,
            // which must be even.
            if (w % 2 == 1) {
                w--;
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
            }
            FaceDetector.Face[] faces = new FaceDetector.Face[5];
            FaceDetector detector = new FaceDetector(w, h, 5);
            long startTime = System.currentTimeMillis();
            result.faceCount = detector.findFaces(bitmap, faces);
            // -1 marks a side not yet set, and only positive edges are taken, so with no face
            // found the result is (-1/w, -1/h, -1/w, -1/h).
            Rect faceRect = new Rect(-1, -1, -1, -1);
            PointF midPoint;
            FaceDetector.Face face = null;
            for (int i = 0; i < result.faceCount; i++) {
                face = faces[i];
                midPoint = new PointF();
                face.getMidPoint(midPoint);
                float eyesDistance = face.eyesDistance();
                // Each face becomes a square of half-side eyesDistance around its midpoint, and
                // the loop grows the union box. Example: w=200, h=100, midpoint (100,50) and
                // eyesDistance 20 give (80,30,120,70), normalized to (0.4,0.3,0.6,0.7).
                int left = (int) (midPoint.x - eyesDistance);
                if (left > 0 && (faceRect.left < 0 || faceRect.left > left)) {
                    faceRect.left = left;
                }
                int top = (int) (midPoint.y - eyesDistance);
                if (top > 0 && (faceRect.top < 0 || faceRect.top > top)) {
                    faceRect.top = top;
                }

                int right = (int) (midPoint.x + eyesDistance);
                if (right > 0 && (faceRect.right < 0 || faceRect.right < right)) {
                    faceRect.right = right;
                }

                int bottom = (int) (midPoint.y + eyesDistance);
                if (bottom > 0 && (faceRect.bottom < 0 || faceRect.bottom < bottom)) {
                    faceRect.bottom = bottom;
                }
            }
            result.faceRect = new RectF(faceRect.left / (float) w, faceRect.top / (float) h,
                    faceRect.right / (float) w, faceRect.bottom / (float) h);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Keeps the highest-confidence face among at most 3 the detector may find, clips its square to
     * the bitmap bounds and normalizes it; with no face the rectangle stays (0,0,0,0). faces holds
     * the raw detector array, which is null beyond faceCount.
     */
    public static FaceResult detectMainFace(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        long time = System.currentTimeMillis();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > 0 && h > 0) {
            FaceResult result = null;
            Bitmap bitmapAlign = null;
            try {
                result = new FaceResult();
                if (w % 2 == 1) {
                    w--;
                    bitmapAlign = Bitmap.createBitmap(bitmap, 0, 0, w, h);
                } else {
                    bitmapAlign = bitmap;
                }
            } catch (Throwable e) {
                e.getMessage();
            }
            FaceDetector.Face[] faces = new FaceDetector.Face[5];
            FaceDetector detector = new FaceDetector(w, h, 3);
            if (bitmapAlign != null) {
                result.faceCount = detector.findFaces(bitmapAlign, faces);
                result.faces = faces;
            }
            PointF midPoint;
            FaceDetector.Face face = null;
            float occupyRate = 0;
            RectF faceRect = new RectF();
            for (int i = 0; i < result.faceCount; i++) {
                face = faces[i];
                if (face.confidence() > occupyRate) {
                    occupyRate = face.confidence();
                    midPoint = new PointF();
                    face.getMidPoint(midPoint);
                    float eyesDistance = face.eyesDistance();
                    faceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // RectF.intersect leaves the rectangle as the full bitmap when the face square
                    // does not overlap it.
                    faceRect.intersect(new RectF(midPoint.x - eyesDistance, midPoint.y - eyesDistance, midPoint.x + eyesDistance, midPoint.y + eyesDistance));
                }
            }
            result.faceRect = new RectF(faceRect.left / (float) w, faceRect.top / (float) h,
                    faceRect.right / (float) w, faceRect.bottom / (float) h);
            return result;
        }
        return null;
    }

    /**
     * faceRect edges are fractions of the detected width and height; faces is set only by
     * detectMainFace.
     */
    public static class FaceResult {
        public int faceCount = 0;
        public RectF faceRect;
        public FaceDetector.Face[] faces;
    }

}
