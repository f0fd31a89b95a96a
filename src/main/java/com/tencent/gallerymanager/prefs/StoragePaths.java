/*
 * Builds folder and file paths for app features on external storage and in app-private storage,
 * creating most folders on demand. init must run first, because it sets rootDir and logFilePath,
 * which getRootDir, getGifResDir, getCompressTempPath and getLogFilePath read. The getters under
 * the app's android/data folder return null when external storage is not mounted; the .tmfs, root
 * and config getters skip that check. Folder getters call mkdirs each time and ignore its result,
 * so a returned path may not exist if creation failed.
 */
package com.tencent.gallerymanager.prefs;

import android.os.Environment;
import android.text.format.DateFormat;

import com.tencent.gallerymanager.cloud.MediaDirectories;
import com.tencent.gallerymanager.fileutil.StorageUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class StoragePaths {
    /**
     * Set only by init and null before it.
     */
    private static String rootDir;
    private static String logFilePath;
    /**
     * Cached list, rebuilt whenever it is null or empty.
     */
    private static ArrayList<String> microMsgDirs;

    private static boolean isExternalStorageMounted() {
        try {
            // Compares with "mounted", the value of Environment.MEDIA_MOUNTED; any exception while
            // reading the state counts as not mounted.
            return "mounted".equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pattern shared by the android/data getters: null when unmounted, otherwise
     * "/android/data/<package>/<leaf>/" under the external root, created if missing and returned
     * with a trailing separator.
     */
    public static String getLockDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/lock/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getApkDir() {
        if (!isExternalStorageMounted()) return null;
        File cacheDir = null;
        try {
            // Prefers the context's external cache folder; if that call throws or returns null, a
            // cache path under android/data is built by hand instead.
            cacheDir = AppContextHolder.context.getExternalCacheDir();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cacheDir == null) {
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + ("/android/data/" + AppContextHolder.context.getPackageName() + "/cache/"));
        }
        // Returned without a trailing separator, and the "apks" folder is not created here.
        return cacheDir.getAbsolutePath() + File.separator + "apks";
    }

    public static String getRootDir() {
        // new File(null) throws NullPointerException, so this depends on init having set rootDir.
        File rootPath = new File(rootDir);
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        return rootDir;
    }

    public static String getTmfsDir(String dirName) {
        // Any dirName goes under ".tmfs" at the root that StorageUtil returns, with a trailing
        // separator and no mount check.
        String basePath = StorageUtil.getExternalStoragePath() + File.separator + ".tmfs" + File.separator + dirName + File.separator;
        String noMeidaPath = basePath + File.separator + ".nomedia";
        File pathDir = new File(basePath);
        File nomediaFile = new File(noMeidaPath);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        // An empty ".nomedia" file tells Android's media scanner to skip this folder; if creating
        // it fails, the error is only logged and the path is still returned.
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return basePath;
    }

    public static String getDownloadDir() {
        if (!isExternalStorageMounted()) return null;
        File cacheDir = null;
        try {
            cacheDir = AppContextHolder.context.getExternalCacheDir();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cacheDir == null) {
            cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + ("/android/data/" + AppContextHolder.context.getPackageName() + "/cache/"));
        }
        // Same fallback as getApkDir; the ".download" leaf is neither created nor given a trailing
        // separator.
        return cacheDir.getAbsolutePath() + File.separator + ".download";
    }

    public static String getConfigDir() {
        // App-private files folder: no mount check, not created here, and no trailing separator.
        return AppContextHolder.context.getFilesDir().getAbsolutePath() + File.separator + "config";
    }

    public static String getDynamicEffectDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/dynamic_effect/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getFaceCoverDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/facecover/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getGifResDir() {
        // Depends on init: with rootDir still null, string concatenation yields the relative path
        // "null/.gif_res".
        String relPath = rootDir + File.separator + ".gif_res";
        File dir = new File(relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File nomedia = new File(relPath + File.separator + ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return relPath;
    }

    public static String getLogFilePath() {
        // Null until init runs; init only builds this path, and neither the log folder nor the
        // file is created there.
        return logFilePath;
    }

    public static String getMomentCacheDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/momentcache/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getMomentDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/moment/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getFaceFusionDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/face_fusion";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getMomentResourceDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/moment_resource/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String newVideoFilePath() {
        // Calendar fields 1, 2, 5, 11, 12, 13 and 14 are YEAR, MONTH (zero-based, hence the +1),
        // DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Month and day are not padded,
        // so month 1 day 12 and month 11 day 2 both yield "112". %02d pads milliseconds only to
        // two digits, so 5 ms gives "05" and 123 ms gives "123".
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder("VIDEO_");
        sb.append(gc.get(1)).append(gc.get(2) + 1).append(gc.get(5)).append("_").append(
                String.format("%02d", gc.get(11))).append(
                String.format("%02d", gc.get(12))).append(
                String.format("%02d", gc.get(13))).append(
                String.format("%02d", gc.get(14)));
        return getVideoDir() + File.separator + sb.toString() + ".mp4";
    }

    public static String getCompressTempPath() {
        // Every call returns the same fixed file name inside the gif resource folder, so it needs
        // init and creates that folder as a side effect.
        StringBuilder sb = new StringBuilder("VIDEO_");
        sb.append("compress_temp");
        return getGifResDir() + File.separator + sb.toString() + ".mp4";
    }

    public static String getVideoDir() {
        // Returns the camera folder from MediaDirectories; this class neither checks nor creates
        // it.
        return MediaDirectories.getCameraDir();
    }

    public static String getPrivacyPhotoVideoDir() {
        // Same .nomedia pattern as getTmfsDir for the fixed ".tmfs/.privacy/.photovideo" folder,
        // returned without a trailing separator.
        String privacyImgPath = StorageUtil.getExternalStoragePath() + File.separator + ".tmfs" + File.separator + ".privacy" + File.separator + ".photovideo";
        String noMeidaPath = privacyImgPath + File.separator + ".nomedia";
        File pathDir = new File(privacyImgPath);
        File nomediaFile = new File(noMeidaPath);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return privacyImgPath;
    }

    public static String getRecentDeleteDir() {
        // Same .nomedia pattern for ".tmfs/.recent_delete", returned with a trailing separator,
        // unlike the privacy folder.
        String removeImgPath = StorageUtil.getExternalStoragePath() + File.separator + ".tmfs" + File.separator + ".recent_delete" + File.separator;
        String noMeidaPath = removeImgPath + File.separator + ".nomedia";
        File recentDir = new File(removeImgPath);
        File nomediaFile = new File(noMeidaPath);
        if (!recentDir.exists()) {
            recentDir.mkdirs();
        }
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return removeImgPath;
    }

    public static String getTempDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/temp/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public synchronized static ArrayList<String> getMicroMsgDirs() {
        // When storage is unmounted this returns null but leaves an empty list cached, so the next
        // call builds the list again. The first entry ends with a separator and the second does
        // not. Callers get the cached list itself, so changing it changes the cache.
        if (microMsgDirs == null || microMsgDirs.size() <= 0) {
            microMsgDirs = new ArrayList<String>();
            if (!isExternalStorageMounted()) return null;
            File exDir = Environment.getExternalStorageDirectory();
            microMsgDirs.add(exDir.getAbsoluteFile() + File.separator + "tencent" + File.separator + "MicroMsg" + File.separator);
            microMsgDirs.add(exDir.getAbsoluteFile() + "/Android/data/com.tencent.mm/MicroMsg");
        }

        return microMsgDirs;
    }

    public static String getWallpaperDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/wallpaper/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getYearReportDir() {
        if (!isExternalStorageMounted()) return null;
        String relPath = "/android/data/" + AppContextHolder.context.getPackageName() + "/yearreport/";
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Public pictures folder that saved copies go to, so they show in the phone's gallery.
     */
    public static String getSaveFolderPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Folder that saved pictures go to (the public pictures folder), without a trailing separator.
     */
    public static String getSaveDir() {
        return getSaveFolderPath();
    }

    public static void init() {
        // Root sits at a fixed folder under the external root; getRootDir creates it here. The log
        // file name is the current timestamp, so each call to init yields a new log path.
        rootDir = Environment.getExternalStorageDirectory() + File.separator + "examplevendor/PhotoVault";
        logFilePath = getRootDir() + File.separator + "log" + File.separator + DateFormat.format("yyyyMMddkkmmss", new Date()) + ".log";
        String androidDataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "data";
    }
}
