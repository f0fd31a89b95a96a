/*
 * Prepares files and images for sharing to WeChat. It copies or moves files into a share cache
 * folder and clears that folder again. It also turns bitmaps into JPEG bytes, lowering the quality
 * until they fit a byte limit. Copy, move and clear all resolve the folder through
 * getShareCacheDir, so they act on the same place.
 */
package com.tencent.gallerymanager.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.PrefsUtil;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareFileUtil {
    /**
     * Public and mutable. At or above this API level the share cache sits under
     * StorageUtil.ensureCacheDirectory; below it, the share cache sits under the external cache
     * directory.
     */
    public static int sdkVersionThreshold = 30;

    public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        byte[] bytes = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * A null prefix yields only the current milliseconds; otherwise the milliseconds are appended
     * to the prefix.
     */
    public static String appendTimestamp(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }

    /**
     * Deletes only the direct entries of the folder, because File.delete leaves a subfolder that
     * still holds files. The "share_file_cache" preferences are cleared even when the folder is
     * absent.
     */
    public static void clearShareCache() {
        String shareCacheDir = getShareCacheDir(AppContextHolder.context);
        File shareDir = new File(shareCacheDir);
        if (shareDir.exists() && shareDir.isDirectory()) {
            File[] fileList = shareDir.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    fileList[i].delete();
                }
            }
        }
        PrefsUtil.getPrefs(AppContextHolder.context, "share_file_cache").clear();
    }

    /**
     * Copies a regular file into the share cache as "<milliseconds>_<name>" and returns the new
     * path. It returns null when the trimmed path is not an existing file or when an IOException
     * occurs.
     */
    public static String copyToShareDir(String path) {
        String destPath = null;
        File srcFile = new File(path.trim());
        if (srcFile.exists() && srcFile.isFile()) {
            String srcName = srcFile.getName();
            String cacheDirPath = getShareCacheDir(AppContextHolder.context);
            String destPathStr = cacheDirPath + File.separator + Long.toString(System.currentTimeMillis()) + "_" + srcName;
            File cacheDir = new File(cacheDirPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File destFile = new File(destPathStr);
            if (destFile.exists()) {
                destFile.delete();
            }
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(srcFile);
                byte[] data = new byte[1024];
                fileOutputStream = new FileOutputStream(destFile);
                while (true) {
                    int read = fileInputStream.read(data);
                    if (read != -1) {
                        fileOutputStream.write(data, 0, read);
                    } else {
                        fileInputStream.close();
                        fileOutputStream.close();
                        destPath = destPathStr;
                        return destPath;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                closeQuietly(fileInputStream);
                closeQuietly(fileOutputStream);
                return null;
            }
        } else {
            return null;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Center-crops to width by height and optionally draws the play icon in the middle. It then
     * encodes JPEG with falling quality until the bytes fit maxBytes. Starting from 80, it tries
     * 80, 70 and so on down to 10; if even 10 is too large, that last result is returned. A null
     * bitmap returns null.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int mode, int width, int height, int quality, boolean recycleSource, int maxBytes, boolean drawPlayIcon) {
        byte[] compressedData = null;
        if (bitmap == null) {
            return null;
        }
        if (quality < 0 || quality > 100) {
            quality = 80;
        }
        Bitmap cropped = ImageUtils.centerCrop(bitmap, width, height, false);
        // Any failure while drawing is ignored, and the image is compressed without the icon.
        if (drawPlayIcon) {
            try {
                Canvas canvas = new Canvas(cropped);
                Bitmap playIcon = BitmapFactory.decodeResource(AppContextHolder.context.getResources(), R.mipmap.btn_play);
                if (playIcon != null) {
                    // The difference is halved in integer arithmetic before becoming a float, so a
                    // 7-pixel difference gives 3.
                    float left = (cropped.getWidth() - playIcon.getWidth()) / 2;
                    canvas.drawBitmap(playIcon, left, (cropped.getHeight() - playIcon.getHeight()) / 2, null);
                }
            } catch (Exception e) {
            }
        }
        try {
            // lower the quality in steps of 10 until the data fits into maxBytes
            while (quality > 0) {
                compressedData = compressToJpeg(cropped, quality);
                quality -= 10;
                if (compressedData == null || compressedData.length <= maxBytes) {
                    break;
                }
            }
            // Recycling happens only when compression finishes without an exception, because the
            // catch skips this step. recycleSource frees the caller's bitmap.
            if (recycleSource) {
                bitmap.recycle();
            }
            if (!cropped.isRecycled()) {
                cropped.recycle();
            }
        } catch (Exception e) {
        }
        return compressedData;
    }

    /**
     * Square crop of size by size with a fixed limit of 32768 bytes.
     */
    public static byte[] compressBitmapToLimit(Bitmap bitmap, int mode, int size, int quality, boolean recycleSource, boolean drawPlayIcon) {
        return compressBitmap(bitmap, mode, size, size, quality, recycleSource, 32768, drawPlayIcon);
    }

    /**
     * Decodes the file scaled to size by size without cropping, then runs the same falling-quality
     * loop against 32768 bytes. An empty path, a missing file or a failed decode returns null.
     */
    public static byte[] compressFileToLimit(String path, int mode, int size, int quality) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!new File(path).exists()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.decodeFileScaledToFit(path, mode, size, size, true);
        } catch (Exception e) {
        }
        if (bitmap == null) {
            return null;
        }
        byte[] bitmapData = null;
        if (quality < 0 || quality > 100) {
            quality = 80;
        }
        while (quality > 0) {
            bitmapData = compressToJpeg(bitmap, quality);
            quality -= 10;
            if (bitmapData == null || bitmapData.length <= 32768) {
                break;
            }
        }
        bitmap.recycle();
        return bitmapData;
    }

    /**
     * The path ends in .temp_shares/.wechat under the chosen cache root. This method does not
     * create it; the copy and move methods make the folders themselves.
     */
    public static String getShareCacheDir(Context context) {
        String absolutePath;
        if (Build.VERSION.SDK_INT >= sdkVersionThreshold) {
            absolutePath = StorageUtil.ensureCacheDirectory(context).getAbsolutePath();
        } else {
            absolutePath = StorageUtil.getExternalCacheDirectory(context).getAbsolutePath();
        }
        return absolutePath + File.separator + ".temp_shares" + File.separator + ".wechat";
    }

    /**
     * Installation is checked before API support. Either failure shows an orange bottom tip and
     * returns false.
     */
    public static boolean checkWechatReady() {
        WechatManager wechatManager = WechatManager.getInstance();
        if (!wechatManager.isWxInstalled()) {
            ToastUtils.showBottomTipByRes(R.string.share_wechat_no_install, ToastUtils.TipType.TYPE_ORANGE);
            return false;
        } else if (wechatManager.isWxApiSupported()) {
            return true;
        } else {
            ToastUtils.showBottomTipByRes(R.string.wx_update_first, ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }
    }

    /**
     * Moves a file into the share cache under its own name and returns the new absolute path. The
     * original path comes back when it is empty, already contains the cache path, or the rename
     * fails. A source that no longer exists but has a same-named file in the cache returns that
     * cached file.
     */
    public static String moveToShareCacheDir(String path) {
        String cacheDir = getShareCacheDir(AppContextHolder.context);
        if (TextUtils.isEmpty(path) || path.contains(cacheDir)) {
            return path;
        }
        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
        File srcFile = new File(path);
        File destFile = new File(cacheDirFile, srcFile.getName());
        if (srcFile.exists()) {
            if (srcFile.renameTo(destFile)) {
                return destFile.getAbsolutePath();
            }
            return path;
        } else if (destFile.exists()) {
            return destFile.getAbsolutePath();
        } else {
            return path;
        }
    }
}
