/*
 * Declares JNI entry points into the "picscanner" native library for folder and media scanning,
 * EXIF times, file modification times, JPEG orientation and a scan-state value. The static
 * initializer loads the library when the class is first initialized, and every native method
 * depends on that load. Two public wrappers sit over private natives and catch any Throwable.
 * scanFolderEx turns a failure into null, and getExifTimeEx falls back to a Java EXIF reader.
 */
package com.tencent.picscanner;

import android.os.Build;

import app.storage.NativeLibLoader;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;

public class JniUtil {
    /**
     * The media types act as bit flags: IMAGE (1) OR VIDEO (16) gives 17, which is ALL, and NONE
     * is 0.
     */
    public static final int MEDIA_TYPE_ALL = 17;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_VIDEO = 16;
    public static final int STATE_RESET = 0;
    public static final int STATE_STOP = 1;

    static {
        // AppContextHolder.context is read once, at class initialization, so the loader gets
        // whatever that field holds at the first use of JniUtil.
        NativeLibLoader.loadNativeLibrary("picscanner", AppContextHolder.context);
    }

    public static native ArrayList<ScanObjectInfo> getAllFolder(String rootPath, String[] folderPaths, String[] skipPaths);

    public static native int getCode(String path);

    private static native String[] getExifTimes(String[] filePaths);

    public static native long getFileLastModTime(String path);

    public static native int getFolderItemCount(String path, int mediaType, int type);

    public static native int getFolderType(String path);

    public static native int getJpgOrientation(String path);

    public static native ArrayList<ScanObjectInfo> getPicFolder(String path, int mediaType);

    public static native int getScanState();

    public static native WXMediaWrapper getWXMedia(String[] folders, String[] changedFolders, long[] modifyTimes, boolean fullScan);

    public static native int isImageFolderType(String path);

    public static native int isVideoFolderType(String path);

    private static native ArrayList<ScanObjectInfo> scanFolder(String folderPath, int mediaType, int type);

    public static native int setIsIncludeHeif(boolean include);

    public static native int setScanState(int state);

    /**
     * This is true for API levels above O_MR1 (27), so from 28 on. It is an instance method and
     * does not call setIsIncludeHeif itself.
     */
    public boolean isIncludeHeif() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    }

    /**
     * Catching Throwable also covers link errors from the native call. Callers get null on any
     * failure and must check for it before using the list.
     */
    public static ArrayList<ScanObjectInfo> scanFolderEx(String folderPath, int mediaType, int type) {
        try {
            return scanFolder(folderPath, mediaType, type);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The catch covers any Throwable thrown by the native call, not only a missing library.
     */
    public static String[] getExifTimeEx(String[] filePaths) {
        try {
            return getExifTimes(filePaths);
        } catch (Throwable e) {
            // Native library unavailable: read the EXIF dates in Java instead
            return ImageInfoUtils.readExifDates(filePaths);
        }
    }
}
