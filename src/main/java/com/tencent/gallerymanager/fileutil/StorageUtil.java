/*
 * Static helpers that choose cache directories and read external-storage state and capacity. The
 * directory methods use external storage when its state is MEDIA_MOUNTED and an internal location
 * otherwise, with a fallback path if anything throws. The size methods multiply StatFs block
 * counts by the block size and return 0 on failure. hasEnoughSpace reads StorageStats instead,
 * while getStorageStat and getUsedRatio turn the StatFs totals into a percentage. No method keeps
 * state between calls.
 */
package com.tencent.gallerymanager.fileutil;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import app.storage.StorageStats;

import java.io.File;

/**
 * 访问SDCard的工具类
 */
public class StorageUtil {

    /**
     * 确保获取到缓存文件夹，如果不存在则创建
     */
    public static File ensureCacheDirectory(Context context) {
        File file = null;
        try {
            // Mounted external storage gets gallery_cache under its root; otherwise gallery_cache
            // goes under the download cache directory.
            if (TextUtils.equals(android.os.Environment.MEDIA_MOUNTED, android.os.Environment.getExternalStorageState())) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "gallery_cache/");
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                file = new File(Environment.getDownloadCacheDirectory().getAbsolutePath(), "gallery_cache/");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } catch (Throwable e) {
            // The fallback applies only when the throw came before file was assigned; a throw
            // after that returns the path already chosen.
            if (file == null) {
                file = new File(Environment.getDownloadCacheDirectory().getAbsolutePath(), "gallery_cache/");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
        return file;
    }

    public static File getExternalCacheDirectory(Context context) {
        File file = null;
        try {
            if (TextUtils.equals(android.os.Environment.MEDIA_MOUNTED, android.os.Environment.getExternalStorageState())) {
                try {
                    // getExternalCacheDir can return null when shared storage is unavailable. That
                    // case and a throw both lead to the hand-built path below.
                    file = context.getExternalCacheDir();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (file == null) {
                    // For example, package com.example.app gives <external
                    // root>/android/data/com.example.app/cache/.
                    String cacheDirPath = "/android/data/" + context.getPackageName() + "/cache/";
                    file = new File(android.os.Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
                }
            } else {
                // When external storage is not mounted, the app's internal cache directory is
                // used.
                file = context.getCacheDir();
            }
        } catch (Throwable th) {
            // As in ensureCacheDirectory, the hand-built path is used only if nothing was assigned
            // before the throw.
            if (file == null) {
                String cacheDirPath = "/android/data/" + context.getPackageName() + "/cache/";
                file = new File(android.os.Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
            }
        }
        return file;
    }

    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取外部存储器的总大小
     */
    @SuppressWarnings("deprecation")
    public static long getExternalTotalSize() {

        long retStorage = 0;
        String sdcard = Environment.getExternalStorageDirectory().getPath();

        if (sdcard == null) {
            return 0;
        }

        long blockSize = 0l;
        long blockCount = 0l;
        try {
            StatFs statFs = new StatFs(sdcard);
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
            // Both operands are long, so large cards do not overflow: 4096-byte blocks times
            // 1,000,000 blocks gives 4,096,000,000. Any StatFs failure leaves the result at 0.
            retStorage = blockCount * blockSize;
        } catch (Exception e) {
        }

        return retStorage;
    }

    /**
     * 获取Android外部存储器的可用大小
     */
    @SuppressWarnings("deprecation")
    public static long getExternalAvailableSize() {

        long retStorage = 0;
        String sdcard = Environment.getExternalStorageDirectory().getPath();

        if (sdcard == null) {
            return 0;
        }

        long blockSize = 0l;
        long blockCount = 0l;
        long avaliableBlockCount = 0l;
        try {
            StatFs statFs = new StatFs(sdcard);
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
            avaliableBlockCount = statFs.getAvailableBlocks();
            // Counts only the blocks available to applications, times the block size; the result
            // is 0 on failure.
            retStorage = avaliableBlockCount * blockSize;
        } catch (Exception e) {
        }

        return retStorage;
    }

    /**
     * 获取存储卡的存储路径
     *
     * @return 返回存储卡的路径
     */
    public static String getExternalStoragePath() {
        // Unlike getExternalStorageRoot, this returns the path even when storage is not mounted.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 获取存储卡根目录
     */
    public static String getExternalStorageRoot() {
        // Stays null unless the state is MEDIA_MOUNTED.
        String retUrl = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            retUrl = Environment.getExternalStorageDirectory().toString();
        }
        return retUrl;
    }


    public static boolean hasEnoughSpace(final long fileSize) {
        // 返回是否足够的标志
        boolean enough = false;
        // 检查SD卡是否插入
        boolean isMount = isExternalStorageMounted();
        if (isMount) {
            enough = true;
            StorageStats.SpaceInfo spaceInfo = new StorageStats.SpaceInfo();
            StorageStats.getExternalSpace(spaceInfo);
            // The test is strictly less than, so a file of exactly the available size, say 500
            // against 500, is reported as not fitting. Unmounted storage always gives false.
            enough = fileSize < spaceInfo.availableBytes;
            String log = "【SDCardUtil】enough = " + enough + ", fileSize = " + fileSize + ", " + "getStorageCardSize = "
                    + spaceInfo.availableBytes;
        }
        return enough;
    }

    /** The external storage's total and available bytes, in that order. */
    public static long[] getStorageStat() {
        return new long[]{getExternalTotalSize(), getExternalAvailableSize()};
    }

    /** The used part of a getStorageStat() result in percent (0 when the total is unknown). */
    public static double getUsedRatio(long[] stat) {
        // Testing stat[0] <= 0 avoids division by zero when StatFs failed and the total came back
        // as 0.
        if (stat == null || stat.length < 2 || stat[0] <= 0) {
            return 0;
        }
        // For example, a total of 1000 with 250 available gives (1000 - 250) * 100.0 / 1000 =
        // 75.0; the 100.0 makes the division floating point.
        return (stat[0] - stat[1]) * 100.0 / stat[0];
    }
}
