/*
 * Wraps a native detection tracker. The constructor creates a native object from a cascade file
 * path and a minimum face size. Each other method passes that handle to a matching native call,
 * and detect also passes the native addresses of the image and output rectangle matrices. release
 * frees the native object and zeroes the handle.
 */
package com.tencent.gallerymanager.facedetect;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;

public class DetectionBasedTracker
{
    private long nativeObj = 0;

    public DetectionBasedTracker(String cascadeName, int minFaceSize)
    {
        nativeObj = nativeCreateObject(cascadeName, minFaceSize);
    }

    public int[] detect(Mat image, MatOfRect faces){
        return nativeDetect(nativeObj, image.getNativeObjAddr(), faces.getNativeObjAddr());
    }

    public void release()
    {
        nativeDestroyObject(nativeObj);
        nativeObj = 0;
    }

    public void setFaceSize(int size)
    {
        nativeSetFaceSize(nativeObj, size);
    }

    public void start()
    {
        nativeStart(nativeObj);
    }

    public void stop()
    {
        nativeStop(nativeObj);
    }

    private static native long nativeCreateObject(String cascadeName, int minFaceSize);

    private static native void nativeDestroyObject(long thiz);

    private static native void nativeFlip(long mat, long len, int order);

    private static native int[] nativeDetect(long thiz, long image, long faces);

    private static native void nativeSetFaceSize(long thiz, int size);

    private static native void nativeStart(long thiz);

    private static native void nativeStop(long thiz);

}
