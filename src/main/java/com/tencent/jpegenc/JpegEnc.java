/*
 * Wraps a native JPEG library: compressFile checks its arguments in Java, then hands both paths
 * and the quality to nativeDecEnc and returns the native code unchanged.
 */
package com.tencent.jpegenc;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class JpegEnc {
    private static native int nativeCompress(Bitmap bitmap, int quality, String path);
    private static native int nativeDecEnc(String srcPath, int quality, String dstPath);
    /**
     * 将图片文件进行压缩
     * @param srcPath     需要压缩文件的路径
     * @param quality     压缩质量，0 - 100
     * @param destPath    压缩后保存路径
     * @return native返回码，0为成功
     */
    public static int compressFile(String srcPath, int quality, String destPath) {
        // Null is checked first, so a null path throws NullPointerException even when quality is
        // also out of range; quality 101 or -1 throws IllegalArgumentException.
        if (srcPath == null || destPath == null) {
            throw new NullPointerException();
        } else if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be 0..100");
        } else if (TextUtils.isEmpty(srcPath)) {
            throw new IllegalArgumentException("inFileName is empty");
        } else if (TextUtils.isEmpty(destPath)) {
            throw new IllegalArgumentException("outFileName is empty");
        }
        return nativeDecEnc(srcPath, quality, destPath);
    }

    static {
        // Loaded when the class initialises, so any use of JpegEnc fails if libjpegenc cannot be
        // loaded.
        System.loadLibrary("jpegenc");
    }
}
