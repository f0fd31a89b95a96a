/*
 * Detects faces and facial features in grayscale OpenCV images and returns, for each face, a map
 * from feature code to Android rectangle. A lazily created singleton copies bundled cascade files
 * to app storage and loads the classifiers and a native tracker once. detectFaces finds face boxes
 * either through the native tracker or through frontal, profile and mirrored-profile cascades. It
 * then calls detectFeatures on each face for eyes, nose and mouth, each searched only in a
 * sub-region of the face. release tears down the tracker and clears the singleton, so the next
 * getInstance rebuilds everything.
 */
package com.tencent.gallerymanager.facedetect;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.gallerymanager.R;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.objdetect.CascadeClassifier;

/**
 * 用OpenCV做人脸检测
 */
public class OpenCvFaceDetector {
    /**
     * Shared singleton; getInstance sets it and release clears it.
     */
    private static OpenCvFaceDetector                instance;
    /**
     * Set true when the singleton is first created and false by release; isInitializing reads it.
     */
    private static boolean                      initializing;
    /**
     * Each field stays null if its resource could not be turned into a non-empty classifier;
     * getCascade and detectFaces check for null before use.
     */
    private        CascadeClassifier            frontalCascade, profileCascade, eyeCascade, noseCascade,
            mouthCascade;
    /**
     * Null when the tracker's cascade copy threw an IOException.
     */
    private        DetectionBasedTracker        tracker;
    /**
     * True between startTracking and stopTracking; both methods keep it in step with the native
     * start and stop calls.
     */
    private        boolean                      tracking   = false;
    /**
     * False until detectFaces has pushed a face size to the tracker once, so the first tracked
     * frame always sets a size even if the bound did not change.
     */
    private        boolean                      trackerSized = false;
    private        boolean                      loaded;
    /**
     * Fraction of the frame size used as the lower face-size bound in detectFaces: a 640x480 frame
     * gives 80x60.
     */
    private        float                        scaleFactor;
    /**
     * detectFaces recomputes minFaceSize for each frame; maxFaceSize stays 0x0, which
     * detectMultiScale treats as no upper limit.
     */
    private        org.opencv.core.Size         minFaceSize, maxFaceSize;

    private OpenCvFaceDetector() {
        scaleFactor = 1.0f / 8.0f;
        minFaceSize = new org.opencv.core.Size();
        maxFaceSize = new org.opencv.core.Size();
        loaded = false;
        // Construction blocks until OpenCV, the native library and all cascades are loaded; a
        // cascade that fails only leaves its field null.
        loaded = loadCascades();
    }

    /**
     * Copies a raw resource to cascade/<name>.xml under the app's private directory, because
     * CascadeClassifier loads from a file path, then builds the classifier from that copy. Returns
     * null if the classifier is empty or if any exception occurs during the copy or the load.
     */
    private CascadeClassifier loadCascade(int resId, String name) {
        CascadeClassifier cascadeClassifier;
        try {
            InputStream is = AppContextHolder.appContext.getResources()
                    .openRawResource(resId);
            File cascadeDir = AppContextHolder.appContext.getDir("cascade",
                    Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, name + ".xml");
            String absolutePath = cascadeFile.getAbsolutePath();

            FileOutputStream os = new FileOutputStream(cascadeFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            cascadeClassifier = new CascadeClassifier(
                    cascadeFile.getAbsolutePath());
            // An empty classifier means the file did not load as a cascade; returning null lets
            // callers skip this feature.
            if (cascadeClassifier.empty()) {
                cascadeClassifier = null;
            } else {
                String  log    = "Loaded cascade classifier from "
                        + absolutePath;
            }
            cascadeDir.delete();
            return cascadeClassifier;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same copy step as loadCascade but writes to a separate file name. It wraps the path
     * in a native tracker with a minimum face size of 0, and detectFaces sets the real size before
     * the first tracked detection. Returns null on IOException.
     */
    private DetectionBasedTracker loadTracker(int resId, String name) {
        try {
            InputStream is = AppContextHolder.appContext.getResources()
                    .openRawResource(resId);
            File cascadeDir = AppContextHolder.appContext.getDir("cascade",
                    Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, name + ".xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            return new DetectionBasedTracker(
                    cascadeFile.getAbsolutePath(), 0);
        } catch (IOException e) {
            e.printStackTrace();
            String  log = "Failed to load cascade. Exception thrown: " + e;
        }
        return null;
    }

    /**
     * Reduces more than two eye candidates to one pair. Inputs with at most two rects, or with a
     * null or empty face, come back unchanged. The rects are shifted in place into face-relative
     * coordinates while they are split into halves; only the two chosen rects are shifted back, so
     * the other rects in the input list stay face-relative.
     */
    private List<org.opencv.core.Rect> selectEyePair(List<org.opencv.core.Rect> eyes,
                                                     org.opencv.core.Rect onFace) {
        if (eyes == null ||
                eyes.size() <= 2 ||
                null == onFace ||
                onFace.empty()) {
            return eyes;
        }
        // Sorting by x makes the defaults below the leftmost and rightmost candidates, which are
        // kept when no pairing step replaces them.
        Collections.sort(eyes, new Comparator<org.opencv.core.Rect>() {
            @Override
            public int compare(org.opencv.core.Rect rect1, org.opencv.core.Rect rect2) {
                return rect1.x - rect2.x;
            }
        });
        org.opencv.core.Rect left  = eyes.get(0);
        org.opencv.core.Rect right = eyes.get(eyes.size() -1);

        ArrayList<org.opencv.core.Rect> leftEyes  = new ArrayList<org.opencv.core.Rect>();
        ArrayList<org.opencv.core.Rect> rightEyes = new ArrayList<org.opencv.core.Rect>();
        Iterator iter = eyes.iterator();
        // A rect goes left when its centre is at or before half the face width: with face width
        // 200 the middle is 100, and a face-relative rect at x 40 with width 30 has centre 55 and
        // goes left.
        float middle = onFace.width / 2.0f;
        while (iter.hasNext()) {
            org.opencv.core.Rect rect = (org.opencv.core.Rect) iter.next();
            rect.x -= onFace.x;
            rect.y -= onFace.y;
            if (rect.x +(rect.width / 2.0f) <= middle) {
                leftEyes.add(rect);
            } else {
                rightEyes.add(rect);
            }
        }
        int lc = leftEyes.size();
        int rc = rightEyes.size();
        // With candidates on both sides, picks the cross-side pair whose widths differ least,
        // looping over the smaller side first. A difference counts only if it is below the face
        // width.
        if (lc != 0 && rc != 0) {
            if (lc <= rc) {
                int diff = onFace.width;
                iter = leftEyes.iterator();
                while (iter.hasNext()) {
                    org.opencv.core.Rect l = (org.opencv.core.Rect) iter.next();
                    Iterator iter2 = rightEyes.iterator();
                    while (iter2.hasNext()) {
                        org.opencv.core.Rect r = (org.opencv.core.Rect) iter2.next();
                        int t = Math.abs(l.width - r.width);
                        if (t < diff) {
                            diff = t;
                            left = l;
                            right = r;
                        }
                    }
                }
            } else {
                // In this branch left receives the right-side rect and right receives the
                // left-side one; detectFaces reorders the pair by x, so the map keys are
                // unaffected.
                int diff = onFace.width;
                iter = rightEyes.iterator();
                while (iter.hasNext()) {
                    org.opencv.core.Rect r = (org.opencv.core.Rect) iter.next();
                    Iterator iter2 = leftEyes.iterator();
                    while (iter2.hasNext()) {
                        org.opencv.core.Rect l = (org.opencv.core.Rect) iter2.next();
                        int t = Math.abs(r.width - l.width);
                        if (t < diff) {
                            diff = t;
                            left = r;
                            right = l;
                        }
                    }
                }
            }
        } else if (0 == lc && rc > 0) {
            // All candidates fall on the right: picks the two whose x positions are farthest
            // apart, so x 10, 25 and 60 give the pair 10 and 60.
            int diff = 0;
            for (int i = 0; i < rc; i++) {
                org.opencv.core.Rect r1 = rightEyes.get(i);
                for (int j = i+1; j<rc; j++) {
                    org.opencv.core.Rect r2 = rightEyes.get(j);
                    int t = Math.abs(r1.x - r2.x);
                    if (t > diff) {
                        diff = t;
                        left = r1;
                        right = r2;
                    }
                }
            }
        } else if (lc > 0 && 0 == rc) {
            // Applies the same farthest-apart rule when every candidate fell on the left.
            int diff = 0;
            for (int i = 0; i < lc; i++) {
                org.opencv.core.Rect l1 = leftEyes.get(i);
                for (int j = i+1; j<lc; j++) {
                    org.opencv.core.Rect l2 = leftEyes.get(j);
                    int t = Math.abs(l1.x - l2.x);
                    if (t > diff) {
                        diff = t;
                        left = l1;
                        right = l2;
                    }
                }
            }
        }

        // Restores image coordinates for the chosen pair only and returns just those two rects.
        eyes = new ArrayList<org.opencv.core.Rect>();
        left.x   += onFace.x;
        left.y   += onFace.y;

        right.x   += onFace.x;
        right.y   += onFace.y;


        eyes.add(left);
        eyes.add(right);
        return eyes;
    }

    /**
     * Only the eye feature (101) is reduced to a pair; every other feature's list passes through
     * unchanged.
     */
    private List<org.opencv.core.Rect> filterByEyePair(int feature, List<org.opencv.core.Rect> rects,
                                                       org.opencv.core.Rect onFace) {
        List<org.opencv.core.Rect> eyes;
        switch (feature) {
            case 101: eyes = selectEyePair(rects, onFace);break;
            default: eyes = rects; break;
        }
        return eyes;
    }

    /**
     * Maps a feature code to its classifier. Codes 102, 103, 106 and unknown codes get null, which
     * makes detectFeatures return null.
     */
    private CascadeClassifier getCascade(int feature) {
        CascadeClassifier classifier;
        switch (feature) {
            case 100:
                classifier = frontalCascade;
                break;
            case 101:
                classifier = eyeCascade;
                break;
            case 104:
                classifier = noseCascade;
                break;
            case 105:
                classifier = mouthCascade;
                break;
            default:
                classifier = null;
        }
        return classifier;
    }

    /**
     * The first call creates the detector, which loads OpenCV and every cascade synchronously;
     * later calls return the same object until release clears it.
     */
    static public OpenCvFaceDetector getInstance() {
        if (OpenCvFaceDetector.instance == null) {
            OpenCvFaceDetector.initializing = true;
            OpenCvFaceDetector.instance = new OpenCvFaceDetector();
        }
        return OpenCvFaceDetector.instance;
    }

    /**
     * Derives a per-feature size from the face box; detectFeatures passes it to detectMultiScale
     * along with maxDetectSize. For a 240x240 face, eyes give 80x80, nose 120x160 and mouth
     * 240x80; other codes give the full face size.
     */
    private org.opencv.core.Size minDetectSize(org.opencv.core.Rect onFace, int feature) {
        org.opencv.core.Size  size = new org.opencv.core.Size(onFace.width, onFace.height);
        switch (feature) {
            case 101:
            case 102:
            case 103:
                size = new org.opencv.core.Size(onFace.width / 3, onFace.height / 3);
                break;
            case 104:
                size = new org.opencv.core.Size(onFace.width / 2, onFace.height * 2 / 3);
                break;
            case 105:
                size = new org.opencv.core.Size(onFace.width, onFace.height / 3);
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * Companion size to minDetectSize: for a 240x240 face, eyes give 30x24, nose 30x60 and mouth
     * 60x24; other codes give the full face.
     */
    private org.opencv.core.Size maxDetectSize(org.opencv.core.Rect onFace, int feature) {
        org.opencv.core.Size  size = new org.opencv.core.Size(onFace.width, onFace.height);
        switch (feature) {
            case 101:
            case 102:
            case 103:
                size = new org.opencv.core.Size(onFace.width / 8, onFace.height / 10);
                break;
            case 104:
                size = new org.opencv.core.Size(onFace.width / 8, onFace.height / 4);
                break;
            case 105:
                size = new org.opencv.core.Size(onFace.width / 4, onFace.height / 10);
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * Picks the part of the face where a feature is searched: the upper half for both eyes, the
     * upper-left and upper-right quarters for single eyes, a centred half-size box for the nose,
     * the lower half for the mouth, and the whole face otherwise. For face (100,50,200,240) the
     * nose region is (150,110,100,120) and the mouth region is (100,170,200,120).
     */
    private org.opencv.core.Rect getFeatureRegion(org.opencv.core.Rect face, int feature) {
        org.opencv.core.Rect region = new org.opencv.core.Rect(face.x, face.y, face.width, face.height);
        switch (feature) {
            case 101:
                region = new org.opencv.core.Rect(face.x, face.y, face.width, face.height / 2);
                break;
            case 102:
                region = new org.opencv.core.Rect(face.x, face.y, face.width / 2, face.height / 2);
                break;
            case 103: region = new org.opencv.core.Rect(face.x + face.width / 2, face.y,
                    face.width / 2, face.height / 2);
                break;
            case 104: region = new org.opencv.core.Rect(face.x + face.width / 4, face.y + face.height / 4,
                    face.width / 2, face.height / 2);
                break;
            case 105:
                region = new org.opencv.core.Rect(face.x, face.y + face.height / 2,
                        face.width, face.height / 2);
                break;
            default:
                break;
        }
        return region;
    }

    /**
     * Returns false when OpenCV is not ready, or when loading the native library or creating the
     * tracker raises an exception or link error. A cascade that fails on its own does not make the
     * result false.
     */
    private boolean loadCascades() {
        boolean loaded = OpenCvLoader.initOpenCv();
        if (loaded) {
            try {
                // The native library must be loaded before loadTracker, whose constructor calls a
                // native method.
                System.loadLibrary("openCVNative");
                frontalCascade = loadCascade(
                        R.raw.lbpcascade_frontalface,
                        "lbpcascade_frontalface");
                profileCascade = loadCascade(
                        R.raw.haarcascade_profileface,
                        "haarcascade_profileface");
                eyeCascade = loadCascade(
                        R.raw.haarcascade_eye,
                        "haarcascade_eye");
                noseCascade = loadCascade(
                        R.raw.haarcascade_mcs_nose,
                        "haarcascade_mcs_nose");
                mouthCascade = loadCascade(
                        R.raw.haarcascade_mcs_mouth,
                        "haarcascade_mcs_mouth");

                tracker = loadTracker(R.raw.lbpcascade_frontalface,
                        "lbpcascade_frontalface_native");
            } catch (Exception | UnsatisfiedLinkError e) {
                loaded = false;
            }
        }
        return loaded;
    }

    static public boolean isInitializing() {
        return OpenCvFaceDetector.initializing;
    }

    /**
     * Searches for one feature inside a face box and returns the hits in the coordinates of gray.
     * Returns null when the feature has no classifier. If the search throws, it returns whatever
     * list was assigned last, starting from an empty one.
     */
    public List<org.opencv.core.Rect> detectFeatures(int feature, Mat gray, org.opencv.core.Rect onFace) {
        //检测特征点
        CascadeClassifier cascade = getCascade(feature);
        if (cascade == null) {
            return null;
        }
        MatOfRect rects = new MatOfRect();
        List<org.opencv.core.Rect> list = rects.toList();
        try {
            Mat searchImage = gray;
            org.opencv.core.Rect searchRegion = getFeatureRegion(onFace, feature);
            if (searchRegion != null && !searchRegion.empty()) {
                // Clamps the region to the image origin and to the image width and height before
                // cropping; when the region covers the whole image, gray is searched directly.
                if (searchRegion.x < 0) {
                    searchRegion.x = 0;
                }
                if (searchRegion.y < 0) {
                    searchRegion.y = 0;
                }
                if (searchRegion.width > gray.cols()) {
                    searchRegion.width = gray.cols();
                }
                if (searchRegion.height > gray.rows()) {
                    searchRegion.height = gray.rows();
                }
                if (searchRegion.width < gray.cols() || searchRegion.height < gray.rows()) {
                    searchImage = gray.submat(searchRegion);
                }
            }
            org.opencv.core.Size minSize = minDetectSize(onFace, feature);
            org.opencv.core.Size maxSize = maxDetectSize(onFace, feature);
            long t = SystemClock.uptimeMillis();

            // Uses a scale step of 1.15 and requires at least 2 neighbouring hits per result.
            cascade.detectMultiScale(searchImage, rects, 1.15, 2, 2, // objdetect.CV_HAAR_SCALE_IMAGE
                    maxSize, minSize);
            t = SystemClock.uptimeMillis() - t;
            String msg = "[" + FaceFeatureNames.featureName(feature) + "]detect time:" + t;

            //将searchImage的框坐标转换成gray中的坐标
            list = rects.toList();
            int    count  = list.size();
            // Example: a hit at x 5 in a region starting at x 100 ends up at x 105.
            for (int i = 0; i < count; i++) {
                list.get(i).x += searchRegion.x;
                list.get(i).y += searchRegion.y;
                String log = "[before filter][" + FaceFeatureNames.featureName(feature) + "]:"+ list.get(i).toString();

            }

            //左右眼镜中返回左右眼配对的区域列表
            list = filterByEyePair(feature, list, onFace);

            count = list.size();
            for (int i = 0; i < count; i++) {
                String log = "[after filter][" + FaceFeatureNames.featureName(feature) + "]:"+ list.get(i).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list holds Java Rect objects, so freeing the native matrix here leaves the returned
        // list intact.
        rects.release();
        return list;
    }


    /**
     * Finds faces in a grayscale frame and returns one map for each face that had at least one eye
     * detected. withTracker chooses the native tracker over the cascades, and release frees gray
     * once detection is done.
     */
    public List<HashMap<Integer, android.graphics.Rect>> detectFaces(Mat gray, boolean withTracker, boolean release) {
        long t = SystemClock.uptimeMillis();
        // These values become minFaceSize: one eighth of the frame, so 800x600 gives 100x75.
        double maxWidth  = (double) gray.width() * (double) scaleFactor;
        double maxHeight = (double) gray.height() * (double) scaleFactor;
        boolean changed = false;
        // The tracker face size is pushed when this bound changes or has not yet been pushed to
        // the tracker.
        if (minFaceSize.width != maxWidth || minFaceSize.height != maxHeight) {
            minFaceSize.width = maxWidth;
            minFaceSize.height = maxHeight;
            changed = true;
        }
        MatOfRect rects;
        rects = new MatOfRect();
        Rect[] faces = null;
        if (withTracker) {
            // When the tracker failed to load, faces stays null and the result is an empty list.
            if (tracker != null) {
                // Starts the native tracker on the first tracked frame.
                if (!tracking) {
                    startTracking();
                }
                long t1 = SystemClock.uptimeMillis();
                if (changed || !trackerSized) {
                    // The tracker takes a single size, the smaller of the two bounds, so 100x75
                    // pushes 75.
                    double minWH = minFaceSize.width;
                    if (minWH > minFaceSize.height) {
                        minWH = minFaceSize.height;
                    }
                    tracker.setFaceSize((int)minWH);
                    trackerSized = true;
                }
                // The tracker fills rects; the returned ids are only read into log strings here.
                int[] ids = tracker.detect(gray, rects);
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i <ids.length; i++) {
                        String log = "id " + i + ":" + ids[i];
                    }
                }
                t1 = SystemClock.uptimeMillis() - t1;
                String msg = "[NativeFaceTracker]detect time:" + t1;
                faces = rects.toArray();
            }
        } else {
            // Cascade path: runs the frontal classifier first, then the profile classifier only if
            // frontal found nothing, then a mirrored profile pass if both found nothing.
            if (frontalCascade != null) {
                long t1 = SystemClock.uptimeMillis();
                frontalCascade.detectMultiScale(gray, rects, 1.1, 2, 2, // objdetect.CV_HAAR_SCALE_IMAGE
                        minFaceSize, maxFaceSize);
                t1 = SystemClock.uptimeMillis() - t1;
                String msg = "[JavaFaceDetector]detect time:" + t1;
            }
            // detectMultiScale replaces the contents of rects, which is why the profile pass
            // reuses it only when the frontal result is empty.
            if (rects.toArray().length <= 0 && profileCascade != null) {
                long t1 = SystemClock.uptimeMillis();
                profileCascade.detectMultiScale(gray, rects, 1.1, 2, 2, // objdetect.CV_HAAR_SCALE_IMAGE
                        minFaceSize, maxFaceSize);
                t1 = SystemClock.uptimeMillis() - t1;
                String msg = "[JavaProfileFaceDetector]detect time:" + t1;
            }

            faces = rects.toArray();

            String  imageinfo = "face count:"+faces.length;
            if(faces.length<=0)
            {
                Mat mat ;
                //左右翻转和不翻转都做一次检测，以免脸的方向是翻转过来的
                mat = new Mat();

                // flipCode 1 mirrors the image left to right.
                Core.flip(gray, mat, 1);

                if (profileCascade != null) {
                    MatOfRect mat3 = new MatOfRect();
                    long t1 = SystemClock.uptimeMillis();
                    profileCascade.detectMultiScale(mat, mat3, 1.1, 2, 2, // objdetect.CV_HAAR_SCALE_IMAGE
                            minFaceSize, maxFaceSize);
                    t1 = SystemClock.uptimeMillis() - t1;
                    String msg = "[JavaProfileFaceDetector]detect time:" + t1;

                    Rect[] flippedFaces = mat3.toArray();
                    mat3.release();

                    String  imageinfo2 = "flippedFace detected face count:"+flippedFaces.length;
                    // faces is replaced only when the mirrored pass found something; otherwise the
                    // empty array from the unflipped passes remains.
                    if(flippedFaces.length > 0) {
                        faces = new Rect[flippedFaces.length];
                    }

                    for(int i = 0; i<flippedFaces.length; i++)
                    {
                        Rect flippedFace  = flippedFaces[i];
                        if(flippedFace != null) {

                            String  imageinfo3 = "flippedFace:"+ flippedFace.toString();
                            //以下是计算在原图中的脸区域
                            Rect  tmpFace = new Rect(gray.width() - (flippedFace.x + flippedFace.width), flippedFace.y, flippedFace.width, flippedFace.height);
                            // Mirroring back in a 640-wide frame: a flipped box at x 100 with
                            // width 80 maps to x 640 - 180 = 460.
                            faces[i] = tmpFace;
                        }
                    }
                }
                // Frees the mirrored copy; the flip writes to mat and leaves gray unchanged.
                mat.release();
            }
        }
        List<HashMap<Integer, android.graphics.Rect>> out = new ArrayList<HashMap<Integer, android.graphics.Rect>>();
        // Null or empty face boxes are skipped.
        for (int i = 0; faces != null && i < faces.length; i++) {
            HashMap<Integer, android.graphics.Rect> map = new HashMap<Integer, android.graphics.Rect>();
            Rect                       face1 = faces[i];
            if (face1 == null || face1.empty()) {
                continue;
            }
            List<org.opencv.core.Rect> eyes;
            List<org.opencv.core.Rect> noses;
            List<org.opencv.core.Rect> mouths;
            String  imageinfo3 = "face:"+ face1.toString();
            //list.size <= 0, 没有检测到face
            eyes = detectFeatures(101, gray, face1);
            // A face with no eye hit is dropped entirely and gets no map, even though a face box
            // was found.
            if (eyes == null || eyes.isEmpty()) {
                continue;
            }
            android.graphics.Rect faceRect = ImageUtils.toAndroidRect(face1);
            // The keys follow FaceFeatureNames: 100 face, 101 eye-pair region, 102 left eye, 103
            // right eye, 104 nose, 105 mouth.
            map.put(100, faceRect);

            if (eyes.size() >= 2) {
                android.graphics.Rect eye1 = ImageUtils.toAndroidRect(eyes.get(0));
                android.graphics.Rect eye2 = ImageUtils.toAndroidRect(eyes.get(1));
                // Orders the two eyes by left edge, so key 102 always holds the one further left
                // in the image.
                if (eye1.left >= eye2.left) {
                    android.graphics.Rect t1 = eye1;
                    eye1 = eye2;
                    eye2 = t1;
                }
                map.put(102, eye1);
                map.put(103, eye2);
                int         left       = eye1.left <eye2.left? eye1.left : eye2.left;
                int         top        = eye1.top <eye2.top? eye1.top : eye2.top;
                int         right      = eye1.right >eye2.right? eye1.right : eye2.right;
                int         bottom     = eye1.bottom >eye2.bottom? eye1.bottom : eye2.bottom;
                // Key 101 is the bounding box of both eyes: (10,20)-(40,40) and (60,18)-(90,42)
                // give (10,18)-(90,42).
                android.graphics.Rect eyesRegion = new android.graphics.Rect(left, top, right, bottom);
                map.put(101, eyesRegion);
            } else  if (1 == eyes.size()) {
                // A single eye is stored under 102 without knowing which side it is.
                android.graphics.Rect eye1 = ImageUtils.toAndroidRect(eyes.get(0));
                map.put(102, eye1);
            }
            noses = detectFeatures(104, gray, face1);
            if (noses != null && !noses.isEmpty()) {
                // Only the first nose or mouth hit is kept, so detection order decides which one.
                android.graphics.Rect nose = ImageUtils.toAndroidRect(noses.get(0));
                map.put(104, nose);
            }
            mouths = detectFeatures(105, gray, face1);
            if (mouths != null && !mouths.isEmpty()) {
                android.graphics.Rect mouth = ImageUtils.toAndroidRect(mouths.get(0));
                map.put(105, mouth);
            }
            out.add(map);
        }
        t = SystemClock.uptimeMillis() - t;
        String msg = "whole time:" + t;
        // gray is freed only when the caller asked for it; rects is always freed.
        if (release) {
            gray.release();
        }
        rects.release();
        return out;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Stops and frees the native tracker and drops the singleton, so the next getInstance loads
     * OpenCV, the cascades and the tracker again.
     */
    public void release() {
        OpenCvFaceDetector.initializing = false;
        if (tracking) {
            stopTracking();
        }
        if (tracker != null) {
            tracker.release();
        }
        OpenCvFaceDetector.instance = null;
    }

    /**
     * Does nothing when the tracker failed to load, which leaves tracking false.
     */
    public void startTracking() {
        if (tracker != null) {
            tracker.start();
            tracking = true;
        }
    }

    /**
     * Skips the native stop unless the tracker exists and was started.
     */
    public void stopTracking() {
        if (tracker != null && tracking) {
            tracker.stop();
            tracking = false;
        }
    }
}
