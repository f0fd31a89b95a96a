package com.tencent.imageprocess;

import android.graphics.Bitmap;

public class ImageProcess {

	/**
	 * 文字滤镜
	 * @param srcBitmap 原图bitmap
	 * @param dstBitmap 目标bitmap
	 */
	public static native void nativeFilterText(Bitmap srcBitmap,Bitmap dstBitmap);
	/**
	 * 提取人物
	 * @param srcBitmap 原图bitmao
	 * @param maskBitmap 人物mask bitmap
	 * @param dstBitmap 目标bitmap
	 */
	public static native void nativeFilterPeople(Bitmap srcBitmap,Bitmap maskBitmap,Bitmap dstBitmap);
	
	/**
	 * HDR
	 * @param srcBitmap 原图bitmao
	 * @param dstBitmap 目标bitmap
	 * @param hdrLevel hdr程度
	 * @param contrastLevel 对比度
	 */
	public static native void nativeFilterHDR(Bitmap srcBitmap,Bitmap dstBitmap,float hdrLevel,float contrastLevel);
	
	/**
	 * 美肤
	 * @param srcBitmap 原图bitmap
	 * @param skinMask 人物mask
	 * @param dstBitmap 目标bitmap
	 * @param whiteLevel 美白level
	 */
	public static native void nativeFilterFaceBeauty(Bitmap srcBitmap,Bitmap skinMask,Bitmap flagBitmap,Bitmap dstBitmap,float whiteLevel,float ruddyLevel,float contrastLevel);
	
	
	/**
	 * 曲线调节
	 * @param srcBitmap 原图bitmap
	 * @param curve rgbRgb bitmap
	 * @param dstBitmap 目标bitmap
	 */
	public static native void nativeFilter2DCurve(Bitmap srcBitmap,Bitmap curve,Bitmap dstBitmap);
	
	/**
	 * flash 滤镜
	 * 需要蒙版！！！
	 * @param srcBitmap 原图bitmao
	 * @param flash 蒙版
	 * @param dstBitmap 目标bitmap
	 */
	public static native void nativeFilterFlash(Bitmap srcBitmap,Bitmap flash, Bitmap dstBitmap);
	static{
		System.loadLibrary("ImageProcess");
	}
}
