/*
 * Provides two static helpers for gallery items: one maps a negative category id to a localized
 * title, and one makes a screen-sized JPEG copy of an image in the directory returned by
 * StoragePaths.getPrivacyPhotoVideoDir. copyToCache names each copy by content hash, so a later
 * call for the same content reuses the existing file instead of decoding again. Otherwise it
 * decodes the image, writes a temporary file, renames it into place and stamps an EXIF date. On
 * success it returns a fresh ImageInfo that keeps the source path as displayName, along with the
 * taken date, tag ids and district.
 */
package com.tencent.gallerymanager.imagecopy;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 专门用于处理copy图片，修改图片缓存分辨率
 */
public class ImageCopyHelper {

    /**
     * Screen width and height are read once, when the class is loaded, from the application
     * context. They bound the size of every copy that copyToCache decodes.
     */
    private static final int maxWidth = ScreenUtils.getScreenWidth(AppContextHolder.context);

    private static final int maxHeight = ScreenUtils.getScreenHeight(AppContextHolder.context);


    /**
     * Returns a two-element array whose first entry is a localized title and whose second entry is
     * empty in every case. Ids other than the six listed negative values give two empty strings.
     * For example, -7 gives the video_food string and "".
     */
    public static String[] getCategoryTexts(int categoryId) {
        String[] s = new String[2];
        switch (categoryId) {
            case -10: // 宝宝
                s[0] = GalleryActionUtils.getStringRes(R.string.video_baby);
                s[1] = "";
                break;
            case -7: // 美食
                s[0] = GalleryActionUtils.getStringRes(R.string.video_food);
                s[1] = "";
                break;
            case -5: // 位置
                s[0] = GalleryActionUtils.getStringRes(R.string.video_position);
                s[1] = "";
                break;
            case -8: // 合照
                s[0] = GalleryActionUtils.getStringRes(R.string.video_together);
                s[1] = "";
                break;
            case -9: // 自拍
                s[0] = GalleryActionUtils.getStringRes(R.string.video_self);
                s[1] = "";
                break;
            case -6: // 风景
                s[0] = GalleryActionUtils.getStringRes(R.string.video_scenery);
                s[1] = "";
                break;
            default:
                s[0] = "";
                s[1] = "";
                break;

        }
        return s;
    }

    /**
     * Returns a new ImageInfo for the cached copy. A null argument returns an ImageInfo with
     * default fields. The same happens when decoding fails or writing fails before the fields are
     * set, because the IOException is only printed.
     */
    public static AbsImageInfo copyToCache(AbsImageInfo orignalImageInfo) {
        FileOutputStream fos = null;
        File outFile = null;
        File cacheDir = new File(StoragePaths.getPrivacyPhotoVideoDir());
        AbsImageInfo outImageInfo = new ImageInfo();

        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        if (orignalImageInfo != null) {
            Bitmap bitmap = null;
            // The cache name is the source's content hash plus the display path's extension, so
            // identical content maps to one cache file. A display path without a dot adds no
            // extension.
            String outName = FileHashUtil.getFileHash(new File(orignalImageInfo.path));
            String displayPath = orignalImageInfo.getDisplayPath();
            int dotIndex = displayPath.lastIndexOf(".");
            String displayFormat = dotIndex >= 0 ? displayPath.substring(dotIndex) : "";
            outName = outName + displayFormat;
            outFile = new File(cacheDir, outName);
            // A copy with this name already exists, so only metadata is taken from the source,
            // with no decode or write. tagIds goes into a new list so the two infos do not share
            // one. In both branches orientation is recorded as 0, while the decode below is given
            // the source orientation.
            if (outFile.exists()) {
                outImageInfo.displayName = orignalImageInfo.path;
                outImageInfo.path = outFile.getAbsolutePath();
                outImageInfo.createTime = ImageInfoUtils.getTakenDate(orignalImageInfo);
                outImageInfo.tagIds = new ArrayList<>(orignalImageInfo.tagIds);
                outImageInfo.district = orignalImageInfo.district;
                outImageInfo.orientation = 0;
            } else {
                // Decodes the source within maxWidth and maxHeight, passing its orientation. A
                // null bitmap is turned into an IOException so it takes the same catch path as a
                // write error.
                bitmap = ImageUtils.decodeFileScaledToFit(orignalImageInfo.path, orignalImageInfo.orientation,
                        maxWidth, maxHeight, false);
                try {
                    if (bitmap == null) {
                        throw new IOException("decode failed: " + orignalImageInfo.path);
                    }
                    // The JPEG is written to outName plus ".tmp" and renamed only after the flush.
                    // This keeps the final name, whose existence the reuse branch relies on, from
                    // holding a half-written file. Any leftover temp file is deleted first.
                    String tempFileFullName = outName + ".tmp";
                    File tempFile = new File(cacheDir, tempFileFullName);
                    tempFile.delete(); // 如果有就删除
                    fos = new FileOutputStream(tempFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    bitmap.recycle();
                    tempFile.renameTo(outFile);
                    outImageInfo.displayName = orignalImageInfo.path;
                    outImageInfo.path = outFile.getAbsolutePath();
                    outImageInfo.createTime = ImageInfoUtils.getTakenDate(orignalImageInfo);
                    outImageInfo.tagIds = new ArrayList<>(orignalImageInfo.tagIds);
                    outImageInfo.district = orignalImageInfo.district;
                    outImageInfo.orientation = 0;

                    // Sets the EXIF DateTime of the written copy to the source's taken date, as
                    // formatted by TimelineDateUtil. If this step throws, the returned info is
                    // already filled in but the file is left without that date.
                    ExifInterface exifInterface = new ExifInterface(outFile.getAbsolutePath());
                    exifInterface.setAttribute(ExifInterface.TAG_DATETIME,
                            TimelineDateUtil.formatDateTimeColon(outImageInfo.createTime));
                    exifInterface.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // close failures are ignored
                        }
                    }
                }
            }
        }
        return outImageInfo;
    }
}
