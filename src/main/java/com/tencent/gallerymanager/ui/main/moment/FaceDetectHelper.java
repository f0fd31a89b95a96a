package com.tencent.gallerymanager.ui.main.moment;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.tencent.gallerymanager.facedetect.FaceDetectCallback;
import com.tencent.gallerymanager.facedetect.OpenCvFaceDetector;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs face detection on frames of a moment clip, one frame after another on a single thread,
 * and reports each frame's faces (feature code -> rect maps) with the frame's time. A frame is
 * reported with no faces when the detector is not loaded.
 */
public final class FaceDetectHelper {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FaceDetectHelper() {
    }

    /** Detects the faces of one frame on its own. */
    public static void detectFaces(Bitmap frame, FaceDetectCallback callback, long timeUs) {
        submit(frame, callback, timeUs, false, false);
    }

    /**
     * Detects the faces of a frame of a clip, letting the tracker follow them from frame to frame;
     * endOfClip stops the tracking after this frame.
     */
    public static void detectFacesWithTiming(Bitmap frame, FaceDetectCallback callback, long timeUs, boolean endOfClip) {
        submit(frame, callback, timeUs, true, endOfClip);
    }

    private static void submit(final Bitmap frame, final FaceDetectCallback callback, final long timeUs,
                               final boolean withTracker, final boolean endOfClip) {
        if (frame == null || callback == null) {
            return;
        }
        executor.execute(() -> {
            List<HashMap<Integer, Rect>> faces = new ArrayList<>();
            OpenCvFaceDetector detector = OpenCvFaceDetector.getInstance();
            if (detector.isLoaded() && !frame.isRecycled()) {
                Mat rgba = new Mat();
                Utils.bitmapToMat(frame, rgba);
                Mat gray = new Mat();
                Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
                rgba.release();
                List<HashMap<Integer, Rect>> found = detector.detectFaces(gray, withTracker, true);
                if (found != null) {
                    faces = found;
                }
                if (endOfClip) {
                    detector.stopTracking();
                }
            }
            callback.onDetected(timeUs, faces);
        });
    }
}
