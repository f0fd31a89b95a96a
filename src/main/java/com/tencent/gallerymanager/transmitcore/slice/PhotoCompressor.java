/*
 * Recompresses an upload's JPEG into a cache file and, on success, points the upload record at
 * that file. compressPhoto checks the source, the storage and the free space, then picks a temp
 * path. It reuses a non-empty file already there, or writes one through a .tmp file and a rename,
 * and then reads the result's size in pixels. Each false return leaves the record untouched; true
 * means path, size, dimensions and fileId now describe the compressed file. Calls are synchronized
 * per instance, and each call overwrites cachedPath.
 */
package com.tencent.gallerymanager.transmitcore.slice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.jpegenc.JpegFileCompressor;

import java.io.File;
import java.io.IOException;

/**
 * 压缩图片
 */
public class PhotoCompressor {

    /**
     * 缓存路径，按每次压缩的图片计算
     */
    private String cachedPath;

    /**
     * 确保缓存目录下的 .temp_compass_imgs 目录及其 .nomedia 文件存在
     *
     * @param context : context
     * @return : 临时目录路径（以分隔符结尾）
     */
    private static String ensureTempDir(Context context) {
        // The folder sits under the external cache directory, and .nomedia keeps Android's media
        // scanner from listing the temp images; the returned path ends with a separator so a file
        // name can be appended.
        File cache = StorageUtil.getExternalCacheDirectory(context);
        String cachePath = cache.getAbsolutePath() + File.separator + ".temp_compass_imgs";
        String cacheNoImgPath = cachePath + File.separator + ".nomedia";
        File cacheDir = new File(cachePath);
        File cacheNoMediaFile = new File(cacheNoImgPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (!cacheNoMediaFile.exists()) {
            try {
                cacheNoMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cachePath + File.separator;
    }

    private String getExtension(String path) {
        // Returns the text from the last dot, dot included: "/x/p.jpg" gives ".jpg", and a path
        // with no dot gives an empty string.
        if (path.contains("."))
            return path.substring(path.lastIndexOf("."));
        return "";
    }

    private String getTempFilePath(Context context, UploadPhotoInfo uploadInfo) {
        // Computed for each photo, so a later photo on the same instance gets its own path. The name
        // is the hashCode of path + cloudAlbumId plus the source extension.
        cachedPath = ensureTempDir(context) + (uploadInfo.path + uploadInfo.cloudAlbumId).hashCode() + getExtension(uploadInfo.path);
        return cachedPath;
    }

    /**
     * 压缩图片
     */
    public synchronized boolean compressPhoto(Context context, UploadPhotoInfo uploadInfo) {
        // 不可压缩的图片直接返回
        if (!ImageInfoUtils.isJpegPath(uploadInfo.path)) {
            return false;
        }
        // 如果已经被无敌压缩过则返回
        if (JpegFileCompressor.isCompressed(uploadInfo.path)) {
            return false;
        }
        if (!StorageUtil.isExternalStorageMounted()) {
            return false;
        }
        // size is compared here as a byte count. On success it is set to the compressed
        // file's length.
        if (StorageUtil.getExternalAvailableSize() < uploadInfo.size) {
            return false;
        }

        // The name depends only on path and cloudAlbumId, so the same photo for the same album
        // maps to the same file and is reused below.
        String tempFilePath = getTempFilePath(context, uploadInfo);
        if (TextUtils.isEmpty(tempFilePath)) {
            return false;
        }
        File outputFile = new File(tempFilePath);
        if (outputFile.exists() && outputFile.length() > 0) {
            // 有缓存文件，是之前无敌缩图过的，直接用缓存文件即可
        } else {
            // 开始无敌压缩图片
            // (5) 目标文件的tmp文件路径
            String strDstTmpPath = tempFilePath + ".tmp";
            // (6) 删除存在的目标tmp文件
            File newFile = new File(strDstTmpPath);
            // A leftover .tmp from an earlier run is removed first, so the exists and length
            // checks below see only what this compression wrote.
            newFile.delete();

            // 目标文件生成质量
            int nDstQuality = uploadInfo.flags;
            //    源文件路径                目标文件路径   目标文件质量
            boolean compRet = JpegFileCompressor.compressJpeg(uploadInfo.path, strDstTmpPath, nDstQuality);
            // (7) 重命名文件
            if (compRet && newFile.exists() && newFile.length() > 0) {
                {
                    // 成功了，将tmp文件重命名为目标文件
                    newFile.renameTo(outputFile);
                }

                // 上报：照片压缩
                ReportFacade.addParamValueText(80154, ReportKeys.buildVersionKey(11, 1));
            } else {
                {
                    // 失败了，删除tmp文件
                    newFile.delete();
                }
                // 上报：照片压缩
                ReportFacade.addParamValueText(80154, ReportKeys.buildVersionKey(11, compRet ? -1 : 0));
                // The second key value is 0 when compressJpeg itself failed and -1 when it
                // reported success but left no non-empty .tmp file; success above reports 1.
                return false;
            }
        }

        // 判断outputFile的值,不存在，或length小于等于0
        if (!outputFile.exists() || outputFile.length() <= 0) {
            // Reached when the reused or renamed output is missing or empty, for example if
            // renameTo did not move the .tmp file.
            return false;
        } else {
            // 只解码图片尺寸
            BitmapFactory.Options cacheOptions = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated; a width or height of 0
            // or less means the file could not be read as an image.
            cacheOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(tempFilePath, cacheOptions);

            int w = cacheOptions.outWidth;
            int h = cacheOptions.outHeight;

            if (w <= 0 || h <= 0) {
                return false;
            }

            uploadInfo.width = w;
            uploadInfo.height = h;
            File resizeFile = new File(tempFilePath);
            uploadInfo.size = resizeFile.length();
            // 保存压缩前的原路径，path替换为压缩后的路径
            uploadInfo.relatePath = uploadInfo.path;
            uploadInfo.path = tempFilePath;
            // fileId becomes the hash of the compressed bytes, and the former fileId is kept in
            // remark.
            String fileHash = FileHashUtil.getFileHash(new File(uploadInfo.path));
            String originalFileId = uploadInfo.fileId;
            uploadInfo.fileId = fileHash;
            uploadInfo.remark = originalFileId;
            uploadInfo.isCompressed = true;

            return true;
        }
    }
}
