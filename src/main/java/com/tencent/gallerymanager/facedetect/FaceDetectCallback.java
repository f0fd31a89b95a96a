/*
 * Receives a long value and a list of per-face maps from integer keys to Android rectangles.
 */
package com.tencent.gallerymanager.facedetect;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.List;

public interface  FaceDetectCallback {
    void onDetected(long t, List<HashMap<Integer, Rect>> list);
}
