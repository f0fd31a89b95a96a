/*
 * Bridges Java to native face tracking, face feature extraction and face clustering libraries.
 * initLib must load the shared libraries before any native method here runs; instance natives are
 * reached through the lazily created singleton, while static natives are called directly on the
 * class. FaceClusterInfo, FaceInfo and FaceStatus are plain public-field holders passed to or
 * returned from those natives, and the two join helpers turn their arrays into comma-separated
 * text for toString.
 */
package com.tencent.YTFaceCluster;

import android.graphics.Bitmap;

import com.tencent.gallerymanager.util.LibraryLoader;

public class FaceCluster {

    private long nativeTrackPtr,nativeFeaturePtr;

    private static FaceCluster instance;

    /**
     * Synchronized so that threads racing on the first call share one instance; nothing here
     * clears it, so calling release() leaves the same object in place.
     */
    public static synchronized FaceCluster getInstance() {
        if (instance == null) {
            instance = new FaceCluster();
        }
        return instance;
    }

    /**
     * Any native method of this class called before this runs fails with UnsatisfiedLinkError; the
     * JNI bridge library is loaded last, after the other five.
     */
    public static void initLib() {

        LibraryLoader.loadLibrary("nnpack");
        LibraryLoader.loadLibrary("YTCommon");

        LibraryLoader.loadLibrary("YTFaceCluster");

        LibraryLoader.loadLibrary("YTFaceExtFeature");
        LibraryLoader.loadLibrary("YTFaceTrackPro");

        LibraryLoader.loadLibrary("YTFaceClusterJNI");
    }

    /**
     * FaceClusterUtils.initTrackModel passes the bytes of ufdmtcc.bin as the first model and
     * ufat.bin as the second.
     */
    public native int initialTrack(byte[] model,byte[] model2);

    /**
     * Takes a directory, not a file; FaceClusterUtils.initFeatureModel passes the folder holding
     * the model files.
     */
    public native int initFaceExtFeature(String models_dir);

    public native void release();

    public native void faceTrack(byte[] yuv, int width, int height);

    public native void faceDetect(Bitmap inbmp);

    public native FaceStatus[] detectFace(byte[] frame, int w, int h);

    public native float[] trackSingeFace(byte[] pixels, int pixel_w, int pixel_h, float xys[]);

    public static native FaceInfo[] updateFaceInfoFeature(Bitmap img, FaceInfo[] faceInfo);
    public static native FaceInfo[] getFaceInfo(Bitmap img);
    public static native void testFaceCluster(String ab);

    public native float calcuSimilarity(float[] f1, float[] f2);


    public static native int[] clusterFaceFeature(float[][] features, int[] labels);

    public static native FaceClusterInfo[] doFaceCluster(FaceClusterInfo[] faceInfo, String[] images);

    public static native void testDebug();

    /**
     * Puts the separator only between elements, so join(",", {1, 2, 3}) gives "1,2,3" and an empty
     * array gives an empty string.
     */
    public static String join(CharSequence separator, int[] elements) {
        StringBuilder sb = new StringBuilder();

        boolean firstTime = true;
        for (int e : elements) {

            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(separator);
            }

            sb.append(e);
        }

        return sb.toString();
    }

    /**
     * Float twin of the int version; each value uses Java's float text form, so {0.5f, 2f} joined
     * by "," gives "0.5,2.0".
     */
    public static String join(CharSequence separator, float[] elements) {
        StringBuilder sb = new StringBuilder();

        boolean firstTime = true;
        for (float e : elements) {

            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(separator);
            }

            sb.append(e);
        }

        return sb.toString();
    }

    public static class FaceClusterInfo {
        public String mPath;
        public float[][] mFeatures;
        public int[] mLabels;

        public String getPath() {
            return mPath;
        }


        public float[][] getFeatures() {
            return mFeatures;
        }

        public int[] getLabels() {
            return mLabels;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("path:").append(mPath);

            // Features are printed only when labels exist, and then mFeatures must be non-null
            // too; each feature row goes on its own line tagged with its index.
            if (mLabels != null) {
                stringBuilder.append(" lable:").append(join(",", mLabels)).append("\n");

                stringBuilder.append("feature size:").append(mFeatures.length).append(" ");
                for (int i = 0; i < mFeatures.length; ++i) {
                    stringBuilder.append("[").append(i).append("]---").append(join(",", mFeatures[i])).append('\n');
                }

                stringBuilder.append(" end");
            }

            return stringBuilder.toString();
        }
    }

    public static class FaceInfo {

        public float[] faceshapes;
        public float[] features;

        @Override
        public String toString() {
            // Both arrays must be non-null, since their lengths are read directly.
            return "faceshapes size:" + faceshapes.length + " " + join(",", faceshapes) + "\n" +
                    "features size:" + features.length + " " + join(",", features) + "\n";
        }
    }

    public static class FaceStatus {

        public float pitch;
        public float yaw;
        public float roll;
        public double illumination_score;

        public int x;
        public int y;
        public int width;
        public int height;

        public float[] xys;
        public float[] feature;

        @Override
        public String toString() {
            // Prints pose, illumination score and box only; the xys and feature arrays are left
            // out.
            return "FaceStatus{ pitch=" + pitch + ", yaw=" + yaw + ", roll=" + roll +
                    ", illumination_score=" + illumination_score + ", x=" + x + ", y=" + y +
                    ", width=" + width + ", height=" + height + "}";
        }
    }
}
