/*
 * Encodes a list of bitmaps into an animated GIF through native calls: Init opens an encoder
 * handle, AddFrame is called once per bitmap with its ARGB pixels, and Close finishes it.
 */
package com.tencent.gifmaker;

import android.graphics.Bitmap;

import java.util.List;

public class Giffle {

    private static final int COLOR = 256;
    private static final int QUALITY = 1;

    static{
    	System.loadLibrary("gifflen");
    }
	public native long Init(String filePath, int w, int h, int color, int quality, int delay);//JNI初始化

	public native int AddFrame(long gif, int[] pixels);//JNI生成Gif

	public native void Close(long gif);//JNI结束Gif制作

    private static final String TAG = "Giffle";

    public boolean encode(String outPath, int width, int height, List<Bitmap> bmList, int delay) {
        int size = width * height;

        int pix[] = new int[size];
        //初始化
        long p = Init(outPath, width, height, COLOR, QUALITY, delay / 10);

        if (p == 0 || p == -1) {
            return false;
        }

        for (Bitmap b : bmList) {
            if (b.getWidth() != width || b.getHeight() != height) {
                Bitmap old = b;
                b = Bitmap.createScaledBitmap(old, width, height, true);
                // A bitmap of the wrong size is replaced by a scaled copy and then recycled, so
                // the caller must not reuse it.
                old.recycle();
            }
            b.getPixels(pix, 0, width, 0, 0, width, height);

            AddFrame(p, pix);
        }

        Close(p);

        return true;
    }
}
