/*
 * Reads a byte range of a local file for slice upload. readSliceData checks the path, opens the
 * file read-only, seeks and hands off to readFully. It returns null and reports a key under 80154
 * on any failure. copyRange copies an inclusive span of one buffer to the start of another.
 */
package com.tencent.gallerymanager.transmitcore.slice;

import android.text.TextUtils;

import app.colorlog.ColorLogKt;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SliceReader {

    private static final String TAG = "e";

    /**
     * Reads exactly {@code len} bytes from {@code RandomAccessFile}. This will block until all the bytes are read,
     * the end of the stream is reached, or an exception is thrown.
     */
    private static byte[] readFully(RandomAccessFile raf, int len, byte[] buf) throws IOException {
        int totalSize = 0, curSize = 0, leftSize = len;
        // The caller's buffer is reused when it holds at least len bytes, so the result may be
        // longer than len: with len 4096 and a 1,048,576-byte buffer, that same array comes back
        // with its first 4096 bytes filled.
        if (buf == null || buf.length < len) {
            buf = new byte[len];
        }
        while (totalSize < len && leftSize > 0) {
            curSize = raf.read(buf, totalSize, leftSize);
            // read returns -1 at end of file, so a range running past the end stops with a short
            // total and yields null.
            if (curSize < 0) {
                break;
            }
            totalSize += curSize;
            leftSize -= curSize;
        }
        if (totalSize != len) {
            ColorLogKt.error(TAG, "SliceDataHelper getBytesFromIs return null, actualSize = " + totalSize + ", len = " + len +
                    ", raf length = " + raf.length());
            return null;
        }
        if (buf == null) {
            ColorLogKt.error(TAG, "SliceDataHelper getBytesFromIs buffer = null");
        }
        return buf;
    }

    /**
     * 从文件中读取指定位置、指定长度的byte数组，使用了RandomAccessFile
     *
     * @param strFileName 文件路径
     * @param startPos    读取的起始位置
     */
    public static byte[] readSliceData(String strFileName, long startPos, int len, byte[] src) {
        // 路径为空
        if (TextUtils.isEmpty(strFileName)) {
            String strTmp = ReportKeys.buildVersionKey(14, 16);
            ReportFacade.addParamValueText(80154, strTmp);
            ColorLogKt.error(TAG, "SliceDataHelper getSliceData filename = null, paramsStr = " + strTmp);
            return null;
        }

        File file = new File(strFileName);
        // 文件不存在
        if (!file.exists() || !file.isFile()) {
            String strTmp = ReportKeys.buildVersionKey(14, 17);
            ReportFacade.addParamValueText(80154, strTmp);
            ColorLogKt.error(TAG, "SliceDataHelper getSliceData file not exist paramsStr = " + strTmp);
            return null;
        }

        RandomAccessFile raf = null;
        try {

            raf = new RandomAccessFile(file, "r");
            // startPos is an absolute offset; seeking past the end is allowed and simply makes the
            // read come up short.
            raf.seek(startPos);
            return readFully(raf, len, src);

        } catch (Exception e) {

            e.printStackTrace();

            String strTmp = ReportKeys.buildVersionedKey(14, 18, e.toString());
            ReportFacade.addParamValueText(80154, strTmp);
            ColorLogKt.error(TAG, "SliceDataHelper getSliceData exception = " + strTmp);
            ColorLogKt.info(TAG, "SliceDataHelper exception startPos = " + startPos + ", len = " + len + ", PhotofileLen = " + file.length());
            return null;
        } finally {
            try {
                if (null != raf) {
                    // Runs on every path, including the successful return from inside try.
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                raf = null;
            }
        }
    }

    // 拷贝指定范围的sliceBuf
    public static boolean copyRange(byte[] sliceBuf, byte[] prepareBuf, int start, int end) {
        // Returns false for a null or empty source, a negative start, an end before start, or
        // either bound past the last index of sliceBuf.
        if (sliceBuf == null || sliceBuf.length <= 0 || start < 0 || end < start) return false;

        if (start >= sliceBuf.length || end >= sliceBuf.length) return false;

        // end is inclusive: start 2 and end 5 copy four bytes, sliceBuf[2..5], into
        // prepareBuf[0..3].
        System.arraycopy(sliceBuf, start, prepareBuf, 0, end - start + 1);
        return true;
    }

}
