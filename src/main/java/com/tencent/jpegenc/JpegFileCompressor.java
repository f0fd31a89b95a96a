/*
 * Compresses a JPEG through JpegEnc, either into a separate file or in place, and reports each
 * outcome through BeaconReporter. It tags the output's EXIF user comment with "cp" and copies
 * date, GPS and orientation tags from the source. In-place mode writes a "_temp" sibling and then
 * renames it over the original. isCompressed reads the same tag back, so the two methods share the
 * "cp" marker and must change together.
 */
package com.tencent.jpegenc;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.RomChecker;

import java.io.File;
import java.io.IOException;

public class JpegFileCompressor {
    /**
     * 压缩Jpeg图片
     *
     * @param quality 图片压缩质量(0 - 100)
     * @return true压缩成功，false压缩失败
     */
    public static boolean compressJpeg(String srcFilePath, String destFilePath, int quality) {
        if (TextUtils.isEmpty(srcFilePath)) {
            return false;
        }

        int qualityHold = quality;
        // Zero or negative quality becomes 60; a value above 100 passes through, makes JpegEnc
        // throw and lands in the outer catch, which returns false.
        if (qualityHold <= 0 ) {
            String err = "err quality = " + qualityHold + ", set DEFAULT_QUALITY";
            qualityHold = 60;
        }

        // The JPEG check goes by path only, through ImageInfoUtils.isJpegPath; an empty source was
        // already rejected above.
        if(!ImageInfoUtils.isJpegPath(srcFilePath)) {
            String err = "path not jpg = " + srcFilePath;
            return false;
        }

        File oldFile = new File(srcFilePath);
        // File.length gives 0 for a missing file, and this size is sent with every report.
        long oldFileSize = oldFile.length();
        String compressPath = null;
        try {
            long time = System.currentTimeMillis();

            boolean needStealthy;
            // Example: source /a/b.jpg with a destination that is null, empty or /a/b.jpg writes
            // /a/b.jpg_temp and later replaces the original; any other destination is written
            // directly.
            if (TextUtils.isEmpty(destFilePath) || destFilePath.equals(srcFilePath)) {
                compressPath = srcFilePath + "_temp";
                needStealthy = true;
            } else {
                compressPath = destFilePath;
                needStealthy = false;
            }

            int result = JpegEnc.compressFile(srcFilePath, qualityHold, compressPath);
            if (result != 0) {
                // A native error is reported once here with its code and again below as -100.
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(13, result, srcFilePath));
                BeaconReporter.reportCompressResult(result, qualityHold, oldFileSize, 0);
            }
            String ret = "JpegEnc.decompress ret = " + result;

            File tempFile = new File(compressPath);
            // A zero result with no output file is also reported as -100.
            if (result != 0 || !tempFile.exists()) {
                BeaconReporter.reportCompressResult(-100, qualityHold,
                        oldFileSize, 0);
                return false;
            }

            long tempLen = tempFile.length();

            // An empty output is deleted and reported as -101, leaving the source untouched.
            if (tempLen <= 0) {
                tempFile.delete();
                BeaconReporter.reportCompressResult(-101, qualityHold,
                        oldFileSize, 0);
                return false;
            }

            // Success is reported with both sizes before the EXIF handling, so an exception from
            // the marker write below still shows as success in the report while the method returns
            // false.
            BeaconReporter.reportCompressResult(0, qualityHold,
                    oldFileSize, tempLen);

            // Writing the marker is outside the inner try, so a failure here goes to the outer
            // catch, which deletes the compressed file and returns false.
            ExifInterface exif = new ExifInterface(compressPath);// 压缩过的图片的信息
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "cp");
            exif.saveAttributes();
            // 保存原图的属性
            try {
                ExifInterface oldExif = new ExifInterface(srcFilePath);
                String attribute;
                attribute = oldExif.getAttribute(ExifInterface.TAG_DATETIME);
                if (!TextUtils.isEmpty(attribute))
                    exif.setAttribute(ExifInterface.TAG_DATETIME, attribute);
                attribute = oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                if (!TextUtils.isEmpty(attribute))
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, attribute);
                attribute = oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                if (!TextUtils.isEmpty(attribute))
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, attribute);
                attribute = oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                if (!TextUtils.isEmpty(attribute))
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, attribute);
                attribute = oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                if (!TextUtils.isEmpty(attribute))
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, attribute);
                attribute = oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (!TextUtils.isEmpty(attribute))
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, attribute);
                exif.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On devices where RomChecker.isOppo2 is true the original is not deleted first, so
            // the rename is attempted over the existing file.
            if (needStealthy) {
                if (!RomChecker.isOppo2()) {
                    oldFile.delete();
                }
                tempFile.renameTo(oldFile);
            }
            String time1 = "compress jpeg native compress time = " + (System.currentTimeMillis() - time);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial output: the _temp file in in-place mode, otherwise the destination
            // itself.
            if (!TextUtils.isEmpty(compressPath)) {
                File f = new File(compressPath);
                f.delete();
            }
            return false;
        }
    }


    /**
     * Returns true only when the EXIF user comment is exactly "cp", as written by compressJpeg; an
     * IOException or NumberFormatException while reading gives false.
     */
    public static boolean isCompressed(String path) {
        boolean had = false;
        try {
            ExifInterface exif = new ExifInterface(path);
            String userComment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
            if (!TextUtils.isEmpty(userComment) && userComment.equals("cp")) {
                had = true;
            }
        } catch (IOException | NumberFormatException e) {
        }
        return had;
    }
}
