/*
 * Maps ad resource URLs to cache files in the download directory, named by the MD5 hex of the URL,
 * and checks for or deletes those files. deleteAdFiles finds files through the same
 * getCachePathForUrl mapping, reading remotePath as ';'-separated URLs and localPath and tag as
 * single URLs. recordAdFile stores downloaded resource file names in AdConfigStore, grouped by a
 * priority number parsed from the file name.
 */
package com.tencent.gallerymanager.ui.main.splash.ad2;

import android.text.TextUtils;

import crypto.digest.DigestUtil;
import app.storage.FileUtil;

import com.tencent.gallerymanager.model.UploadRecord;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.database.AdConfigStore;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;

/**
 * Tangram开屏广告：缓存工具类
 */
public class SplashCacheUtils {

    /**
     * 根据地址计算缓存路径
     */
    public static String getCachePathForUrl(String remoteRes) {
        String cachePath = "";
        // Hashing gives a fixed-length name usable as a file name, and the same URL always maps to
        // the same file.
        String md5File = DigestUtil.stringMd5Hex(remoteRes);
        // Returns "" when buildCachePath does, that is, when the download directory is empty.
        cachePath = buildCachePath(md5File);

        return cachePath;
    }

    /**
     * 获取广告类型
     */
    public static int getAdType(UploadRecord uploadRecord){
        // 默认不支持的广告类型
        int adType = -1;
        // A null record or an uploadState outside 0 to 2 gives -1; otherwise the state value
        // itself is returned as the type.
        if(uploadRecord != null){
            if(uploadRecord.uploadState == 0){
                adType = 0;
            }else if(uploadRecord.uploadState == 1){
                adType = 1;
            }else if(uploadRecord.uploadState == 2){
                adType = 2;
            }
        }

        return adType;
    }

    /**
     * 构建缓存路径
     */
    public static String buildCachePath(String fileName) {
        // An empty string means no path can be built; callers here check isEmpty before using the
        // result.
        String path = "";
        if (!TextUtils.isEmpty(fileName)) {
            String cacheDir = StoragePaths.getDownloadDir();
            if (!TextUtils.isEmpty(cacheDir)) {
                path = cacheDir + File.separator + fileName;
            }
        }

        return path;
    }

    /**
     * 文件异常判断
     */
    public static boolean isFileMissing(String path) {
        // An empty path counts as not missing, so only a non-empty path whose file does not exist
        // returns true.
        if (TextUtils.isEmpty(path)) {
            // 本身不需要判断
            return false;
        }

        if (!FileUtil.fileExists(path)) {
            // 文件不存了
            return true;
        }

        return false;
    }

    /**
     * 删除Ad缓存文件
     */
    public static void deleteAdFiles(UploadRecord record) {
        if (record != null) {
            // Any exception is caught here, so one failing deletion skips the remaining ones
            // without reaching the caller.
            try {
                if (!TextUtils.isEmpty(record.remotePath)) {
                    // Each ';'-separated URL was cached under its own hashed name, so each one is
                    // deleted separately.
                    String[] adres = record.remotePath.split(";");
                    if (adres != null && adres.length > 0) {
                        String res = null;
                        String cachePath = null;
                        for (int i = 0; i < adres.length; i++) {
                            res = adres[i];
                            cachePath = SplashCacheUtils.getCachePathForUrl(res);
                            if (!TextUtils.isEmpty(cachePath)) {
                                // 删除资源文件
                                FileUtil.deleteFile(cachePath);
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(record.localPath)) {
                    // localPath and tag are hashed like URLs rather than used directly as file
                    // paths.
                    String cachePath = SplashCacheUtils.getCachePathForUrl(record.localPath);
                    if (!TextUtils.isEmpty(cachePath)) {
                        // 删除资源文件
                        FileUtil.deleteFile(cachePath);
                    }
                }

                if (!TextUtils.isEmpty(record.tag)) {
                    String cachePath = SplashCacheUtils.getCachePathForUrl(record.tag);
                    if (!TextUtils.isEmpty(cachePath)) {
                        // 删除资源文件
                        FileUtil.deleteFile(cachePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 记录Ad资源文件
     */
    public static void recordAdFile(String pathUrl) {
        // 记录广告记录数据，用于管理
        if (!TextUtils.isEmpty(pathUrl)) {
            // The name needs at least three '_' parts. For example, "x_2_background_y.png" splits
            // into [x, 2, background, y.png], giving priority 2 and key "background". Fewer parts
            // record nothing, and a non-numeric priority part makes parseInt throw.
            String fileName = FileUtils.getFileName(pathUrl);
            if (!TextUtils.isEmpty(fileName)) {
                String[] pres = fileName.split("_");
                if (pres != null && pres.length >= 3) {
                    // 文件名按“_”分割：倒数第三段为优先级，倒数第二段为资源类型
                    int prir = Integer.parseInt(pres[pres.length - 3]);
                    String key = pres[pres.length - 2];
                    if (!TextUtils.isEmpty(key)) {
                        if (key.equals("background")) {
                            // 背景资源
                            String oldRecords = AdConfigStore.getInstance(AppContextHolder.appContext).getBgFiles(prir);
                            if (!TextUtils.isEmpty(oldRecords)) {
                                if (!oldRecords.contains(fileName)) {
                                    fileName = oldRecords + ";" + fileName;
                                } else {
                                    // 存在该记录的情况下，就不更新了
                                    fileName = null;
                                }
                            }
                            if (fileName != null) {
                                AdConfigStore.getInstance(AppContextHolder.appContext).updateRecord(prir, "bg_files", fileName);
                            }
                        } else if (key.equals("action")) {
                            // action资源
                            AdConfigStore.getInstance(AppContextHolder.appContext).updateRecord(prir, "action_file", fileName);
                        } else if (key.equals("buttom")) {
                            // 底部资源
                            AdConfigStore.getInstance(AppContextHolder.appContext).updateRecord(prir, "buttom_file", fileName);
                        }
                    }
                }
            }
        }
    }
}
