/*
 * Wraps the native classification library, which the static block loads once when the class is
 * first initialized.
 */
package com.tencent.classification;

import android.graphics.Bitmap;

public class ClassifyJni {
    static {
        System.loadLibrary("classification");
    }

    // init
    public native int native_create(Object assetManager, String model_path, int cpugpu);
    // destruct the object
    public native void native_destroy();
    // do classification
    public native float[] native_classify(Bitmap bmp, String imgPath);
}
