/*
 * Wraps a native SharpP decoder that works on either an in-memory byte array (the plain calls) or
 * a file path (the calls ending in 2). Callers parse the header first; this records the image
 * features and sizes the output frame from a scale. They then open a decoder handle and decode
 * frames by index into a pixel buffer, which is copied into a Bitmap. One int field holds the
 * handle for all calls, so opening a new handle replaces it, and each family has its own close
 * call.
 */
package com.tencent.sharpP;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class SharpPDecoder {
    private static final String TAG = "SharpPDecoder";

    /**
     * Replaced on every parseHeader call. Frame count and image mode are read from it, so a parse
     * must come before those getters.
     */
    private SharpPFeature mFeatureInfo;

    /**
     * Built by initOutFrame. The native decode writes pixels and a delay into it, and getWidth and
     * getHeight read its scaled size.
     */
    private SharpPOutFrame sharpPOutFrame;
    /**
     * Native decoder handle; 0 means none is open, and both close methods reset it to 0.
     */
    private int mhDec;

    static {
        try {
            // A missing library is printed and swallowed, so the error shows up at the first
            // native call instead of at class load.
            System.loadLibrary("SharpPDec");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } 
    }

    /**
     * Scale multiplies the header size and truncates; for example, 100x75 at 0.5 gives 50x37. A
     * zero or negative scale keeps the original size.
     */
    private void initOutFrame(SharpPFeature info, float scale) {
        this.sharpPOutFrame = new SharpPOutFrame();
        if (scale > 0.0F) {
            this.sharpPOutFrame.dstWidth = (int)(info.width * scale);
            this.sharpPOutFrame.dstHeight = (int)(info.height * scale);
        } else {
            this.sharpPOutFrame.dstWidth = info.width;
            this.sharpPOutFrame.dstHeight = info.height;
        } 
        // One int per pixel for the scaled frame, reused by every decode until the next successful
        // header parse.
        this.sharpPOutFrame.pOutBuf = new int[this.sharpPOutFrame.dstWidth * this.sharpPOutFrame.dstHeight];
        this.sharpPOutFrame.fmt = 4;
    }

    protected native void CloseDecoder(int hDec);

    protected native void CloseDecoder2(int hDec);

    protected native int CreateDecoder(byte[] data);

    protected native int CreateDecoder2(String path);

    protected native int DecodeImage(int hDec, byte[] data, int frameIndex, SharpPOutFrame outFrame);

    protected native int DecodeImage2(int hDec, int frameIndex, SharpPOutFrame outFrame);

    protected native int DecodeImageToBitmap(int hDec, byte[] data, int frameIndex, Bitmap bitmap, Integer delayTime);

    protected native int DecodeImageToBitmap2(int hDec, int frameIndex, Bitmap bitmap, Integer delayTime);

    protected native byte[] GetAdditionalInfo(int hDec, byte[] data, int index);

    protected native byte[] GetAdditionalInfo2(int hDec, int index);

    protected native int GetDelayTime(int hDec, byte[] data, int index);

    protected native int GetDelayTime2(int hDec, int index);

    protected native int GetVersion();

    protected native int ParseHeader(byte[] data, SharpPFeature feature);

    protected native int ParseHeader2(String path, SharpPFeature feature);

    /**
     * Closes a handle opened from bytes.
     */
    void closeDecode() {
        CloseDecoder(this.mhDec);
        this.mhDec = 0;
    }

    /**
     * Closes a handle opened from a path.
     */
    void closeDecode2() {
        CloseDecoder2(this.mhDec);
        this.mhDec = 0;
    }

    /**
     * One-shot decode of frame 0 into bmp, which must fit dstWidth x dstHeight for setPixels.
     * Returns 2 for empty input, a zero handle or a null bitmap, otherwise the native result. The
     * handle is closed and reset once the native decode has run, whether or not it succeeded.
     */
    int decode2Pic(byte[] data, Bitmap bmp) {
        if (data == null || data.length == 0)
            return 2;
        this.mhDec = CreateDecoder(data);
        if (this.mhDec == 0)
            return 2;
        if (bmp == null)
            return 2;
        int iret = DecodeImage(this.mhDec, data, 0, this.sharpPOutFrame);
        if (iret != 0) {
            closeDecode();
            return iret;
        }
        // The stride equals dstWidth because pOutBuf holds the rows back to back.
        bmp.setPixels(this.sharpPOutFrame.pOutBuf, 0, this.sharpPOutFrame.dstWidth, 0, 0, this.sharpPOutFrame.dstWidth, this.sharpPOutFrame.dstHeight);
        CloseDecoder(this.mhDec);
        this.mhDec = 0;
        return 0;
    }

    /**
     * Path-based form of the byte-array decode2Pic. It has the same return codes and also closes
     * the handle after the native decode.
     */
    int decode2Pic(String path, Bitmap bmp) {
        if (TextUtils.isEmpty(path))
            return 2;
        this.mhDec = CreateDecoder2(path);
        if (this.mhDec == 0)
            return 2;
        if (bmp == null)
            return 2;
        int iret = DecodeImage2(this.mhDec, 0, this.sharpPOutFrame);
        if (iret != 0) {
            closeDecode2();
            return iret;
        }
        bmp.setPixels(this.sharpPOutFrame.pOutBuf, 0, this.sharpPOutFrame.dstWidth, 0, 0, this.sharpPOutFrame.dstWidth, this.sharpPOutFrame.dstHeight);
        CloseDecoder2(this.mhDec);
        this.mhDec = 0;
        return 0;
    }

    /**
     * Decodes frameIndex through the handle that startDecode(byte[]) opened, which stays open, and
     * passes the bytes again on every call. On success the frame delay lands in delayTime[0] and
     * the pixels in bitmap.
     */
    int decodeOneFrame(byte[] data, int frameIndex, Bitmap bitmap, int[] delayTime) {
        if (data == null || data.length == 0 || bitmap == null || delayTime == null)
            return 2;
        int ret = DecodeImage(this.mhDec, data, frameIndex, this.sharpPOutFrame);
        if (ret != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("decodeOneFrame fail: ");
            stringBuilder.append(ret);
            return ret;
        }
        delayTime[0] = this.sharpPOutFrame.delayTime;
        bitmap.setPixels(this.sharpPOutFrame.pOutBuf, 0, this.sharpPOutFrame.dstWidth, 0, 0, this.sharpPOutFrame.dstWidth, this.sharpPOutFrame.dstHeight);
        return 0;
    }

    /**
     * Uses the handle from startDecode(String) as it is and leaves it open for the next frame.
     */
    int decodeOneFrame2(int frameIndex, Bitmap bitmap, int[] delayTime) {
        if (bitmap == null || delayTime == null)
            return 2;
        int ret = DecodeImage2(this.mhDec, frameIndex, this.sharpPOutFrame);
        if (ret != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("decodeOneFrame2 fail: ");
            stringBuilder.append(ret);
            return ret;
        }
        bitmap.setPixels(this.sharpPOutFrame.pOutBuf, 0, this.sharpPOutFrame.dstWidth, 0, 0, this.sharpPOutFrame.dstWidth, this.sharpPOutFrame.dstHeight);
        delayTime[0] = this.sharpPOutFrame.delayTime;
        return 0;
    }

    /**
     * These info and delay calls pass the current mhDec to native code without checking it.
     */
    public byte[] getAddtionalInfo(byte[] data, int index) {
        return GetAdditionalInfo(this.mhDec, data, index);
    }

    public byte[] getAddtionalInfo2(int index) {
        return GetAdditionalInfo2(this.mhDec, index);
    }

    public int getDelayTime(byte[] data, int index) {
        return GetDelayTime(this.mhDec, data, index);
    }

    public int getDelayTime2(int index) {
        return GetDelayTime2(this.mhDec, index);
    }

    /**
     * Comes from the parsed header, not from the open handle.
     */
    int getFrameCount() {
        return this.mFeatureInfo.frameCount;
    }

    /**
     * Returns the scaled output height, not the original image height.
     */
    public int getHeight() {
        return this.sharpPOutFrame.dstHeight;
    }

    /**
     * FileSharpPHandler uses this imageMode to choose between frame-by-frame and single-picture
     * decoding.
     */
    public int getSharpPType() {
        return this.mFeatureInfo.imageMode;
    }

    public int getVersion() {
        return GetVersion();
    }

    public int getWidth() {
        return this.sharpPOutFrame.dstWidth;
    }

    /**
     * Returns 2 for empty data, otherwise the native result. The output frame is rebuilt only on
     * success, so a failed parse keeps the earlier frame even though mFeatureInfo has already been
     * replaced.
     */
    int parseHeader(byte[] data, float scale) {
        if (data == null || data.length == 0)
            return 2;
        this.mFeatureInfo = new SharpPFeature();
        int iret = ParseHeader(data, this.mFeatureInfo);
        if (iret == 0)
            initOutFrame(this.mFeatureInfo, scale);
        return iret;
    }

    int parseHeader(String path, float scale) {
        if (TextUtils.isEmpty(path))
            return 2;
        this.mFeatureInfo = new SharpPFeature();
        int iret = ParseHeader2(path, this.mFeatureInfo);
        if (iret == 0)
            initOutFrame(this.mFeatureInfo, scale);
        return iret;
    }

    /**
     * Opens a handle without closing any earlier one; returns 2 for empty input or a zero handle.
     */
    int startDecode(byte[] data) {
        if (data == null || data.length == 0)
            return 2;
        this.mhDec = CreateDecoder(data);
        if (this.mhDec == 0)
            return 2;
        return 0;
    }

    int startDecode(String path) {
        if (TextUtils.isEmpty(path))
            return 2;
        this.mhDec = CreateDecoder2(path);
        if (this.mhDec == 0)
            return 2;
        return 0;
    }

    /**
     * Filled by ParseHeader; Java reads only width, height, frameCount and imageMode from it.
     */
    public class SharpPFeature {
        int colorCount;

        int frameCount;

        int headerSize;

        int height;

        int imageMode;

        int layerNum;

        int level;

        int version;

        int width;
    }

    /**
     * Output of a native decode: pixels in pOutBuf with row stride dstWidth, plus the frame delay.
     */
    public class SharpPOutFrame {
        int bufsize;

        int delayTime;

        int dstHeight;

        int dstWidth;

        int fmt;

        int[] pOutBuf;
    }
}
