package com.tencent.qualityscan;

import android.graphics.Bitmap;

/**
 * Java接口，用于判断图片是否模糊
 */
public class BlurDetector {
    static {
        // Loads the native library behind blurDetect; it must succeed before any call.
        System.loadLibrary("blurdetector");
    }

    /**
     * 判断图片是否模糊
     *
     * @param detectParam 检测参数
     * @param bmp         待检测图像
     * @return 检测结果(分数)
     */
    public native float blurDetect(Object detectParam, Bitmap bmp);
}
