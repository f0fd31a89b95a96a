/*
 * Builds the lists of storage folders and source-app folders that the image scanner works from,
 * and finds the camera folder. Each list is built on first request from fixed defaults plus
 * cloud-configured paths not already among them. It is then kept in a static cache that is also
 * its lock. The setForceUpdate methods raise a flag that makes the next matching getter clear and
 * rebuild its cache once. The default source apps are chosen once at class load, from the camera
 * folders that exist then.
 */
package com.tencent.gallerymanager.business.imagescanner;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanapp.ScanApp;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanpath.ScanPath;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanpath.ScanPathCloudConfig;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.util.FileUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描配置，可以配置扫描哪些文件，从哪些App里面获取图片
 */
public class ImageScannerConfig {

    /**
     * Returns the first CAMERA_DIRS entry that exists under the external storage root, tried in
     * array order; if none exists it falls back to <root>/DCIM/Camera and makes the directories.
     * For example, with no DCIM/Camera but an existing DCIM/100MEDIA it returns
     * <root>/DCIM/100MEDIA. The result is cached for the life of the process, so folders created
     * or removed later do not change it.
     */
    public static String getCameraPath() {
        if (TextUtils.isEmpty(cachedCameraPath)) {
            String sdcardPath = StorageUtil.getExternalStoragePath();
            for (String camera : CAMERA_DIRS) {
                String cStr = sdcardPath + File.separator + camera;
                File cFile = new File(cStr);
                if (cFile.exists()) {
                    cachedCameraPath = cStr;
                    return cachedCameraPath;
                }
            }
            // Reached only when no candidate exists; since plain DCIM is itself a candidate, this
            // means even DCIM is missing.
            cachedCameraPath = sdcardPath + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera";
            File cFile = new File(cachedCameraPath);
            if (!cFile.exists()) {
                cFile.mkdirs();
            }
        }

        return cachedCameraPath;
    }

    private static String cachedCameraPath;

    /**
     * Returns a copy of the cached folder list, building it on first call or after a forced
     * update. For each mounted storage root it adds every SCAN_DIRS entry, then each non-empty
     * cloud path that matches no SCAN_DIRS entry, ignoring case. Example: two roots and one cloud
     * path "Foo" give 2 × (19 + 1) = 40 entries, while a cloud path "pictures" is dropped as a
     * match for Pictures. Returns null if the root list is null.
     */
    public static ArrayList<String> getScanPaths() {
        synchronized (scanPathCache) {
            // The flag is consumed under the lock, so one forced update rebuilds the cache exactly
            // once.
            if (ImageScannerConfig.forceUpdateScanPaths) {
                ImageScannerConfig.forceUpdateScanPaths = false;
                scanPathCache.clear();
            }

            // An empty cache counts as unbuilt, so with no mounted roots the list is rebuilt on
            // every call.
            if (scanPathCache.size() > 0) {
                return new ArrayList<>(scanPathCache);
            }

            ArrayList<String> result = FileUtils.getMountedStoragePaths(AppContextHolder.sContext);
            if (result == null) {
                return null;
            }
            for (int i = 0; i < result.size(); i++) {
                String sdcardPath = result.get(i);

                if (SCAN_DIRS.length > 0) {
                    for (int j = 0; j < SCAN_DIRS.length; j++) {
                        scanPathCache.add(sdcardPath + File.separator + SCAN_DIRS[j]);
                    }
                }

                // Cloud failures are caught per root, so the defaults already added stay cached
                // and later calls return them without retrying until a forced update.
                try {
                    // Fetched again for every root, and each accepted cloud path is appended under
                    // every root.
                    List<ScanPath> cloudScanPathList = ScanPathCloudConfig.getScanPathList();
                    if (cloudScanPathList != null && cloudScanPathList.size() > 0) {
                        // 云端下发的路径，不在默认列表中时加入
                        for (int k = 0; k < cloudScanPathList.size(); k++) {
                            if (TextUtils.isEmpty(cloudScanPathList.get(k).mPath)) {
                                continue;
                            }
                            boolean exist = false;
                            for (int x = 0; x < SCAN_DIRS.length; x++) {
                                if (SCAN_DIRS[x].equalsIgnoreCase(cloudScanPathList.get(k).mPath)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                scanPathCache.add(sdcardPath + File.separator + cloudScanPathList.get(k).mPath);
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
            return new ArrayList<>(scanPathCache);
        }

    }

    public static final String[] IMAGE_MIME_TYPES = {
            "image/jpeg", "image/jpg", "image/png", "image/gif", "image/heic", "image/heif"
    };

    public static final String[] VIDEO_MIME_TYPES = {
            "video/mp4", "video/mov", "video/3gp"
    };

    /**
     * Setting true makes the next getScanApps call discard its cache and also sets forceScan on
     * FolderMgr and FolderInfoCache; setting false leaves those two flags as they are.
     */
    public static void setForceUpdateScanApps(boolean update) {
        forceUpdateScanApps = update;
        //强制扫描硬盘全部文件夹
        if (update) {
            FolderMgr.forceScan = true;
            FolderInfoCache.forceScan = true;
        }
    }

    /**
     * Same as setForceUpdateScanApps, but for the getScanPaths cache.
     */
    public static void setForceUpdateScanPaths(boolean update) {
        forceUpdateScanPaths = update;
        //强制扫描硬盘全部文件夹
        if (update) {
            FolderMgr.forceScan = true;
            FolderInfoCache.forceScan = true;
        }
    }

    /**
     * Returns a copy of the cached source-app list, built on first call or after a forced update.
     * It holds every default entry, then each cloud entry whose path matches no default path,
     * ignoring case. Callers get their own list and cannot change the cache.
     */
    public static ArrayList<ScanApp> getScanApps() {
        synchronized (cloudScanApps) {
            if (ImageScannerConfig.forceUpdateScanApps) {
                ImageScannerConfig.forceUpdateScanApps = false;
                cloudScanApps.clear();
            }

            if (cloudScanApps.size() > 0) {
                return new ArrayList<>(cloudScanApps);
            }

            // Defaults go in before the cloud lookup, so if that lookup throws, the defaults alone
            // stay cached until the next forced update.
            cloudScanApps.addAll(defaultScanApps);

            try {
                List<ScanApp> cloudScanAppList = com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanapp.ScanAppCloudConfig.getScanAppList();

                if (cloudScanAppList != null && cloudScanAppList.size() > 0) {
                    // 云端下发的应用，不在默认列表中时加入
                    for (int i = 0; i < cloudScanAppList.size(); i++) {
                        boolean exist = false;
                        for (int j = 0; j < defaultScanApps.size(); j++) {
                            if (defaultScanApps.get(j).mPath
                                    .equalsIgnoreCase(cloudScanAppList.get(i).mPath)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            cloudScanApps.add(cloudScanAppList.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<>(cloudScanApps);
        }

    }

    /**
     * Filled once by the static initializer; it is declared above that block, so it exists before
     * the block runs.
     */
    private static final ArrayList<ScanApp> defaultScanApps = new ArrayList<>();
    /**
     * Cache for getScanApps, and the lock that guards it and its update flag.
     */
    private static final ArrayList<ScanApp> cloudScanApps = new ArrayList<>();
    /**
     * Cache for getScanPaths and the lock it synchronizes on.
     */
    private static final ArrayList<String> scanPathCache = new ArrayList<>();

    private static boolean forceUpdateScanApps = false;

    private static boolean forceUpdateScanPaths = false;

    /**
     * True when dir, taken relative to a mounted storage root, exists on at least one root; false
     * when the root list is null or empty.
     */
    public static boolean hasCameraDir(String dir) {
        ArrayList<String> sdcardPath = FileUtils.getMountedStoragePaths(AppContextHolder.sContext);
        if (sdcardPath != null) {
            for (int i = 0; i < sdcardPath.size(); i++) {
                File file = new File(sdcardPath.get(i) + File.separator + dir);
                if (file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Labels are read by APP_NAME_INDEX ordinal, so the array order must match the enum order:
     * Export has ordinal 4 and gets "Save".
     */
    public static final String[] APP_NAMES = {
            "相机", "GIF", "截屏", "视频", "Save", "微信", "QQ", "QQ接收", "微博", "百度云", "茄子快传"
    };

    static {
        // Runs at class load and picks the camera default by checking storage: DCIM/Camera if it
        // is on any root, else DCIM/100MEDIA, else both plain DCIM and Camera. The entries after
        // the branch are always added.
        if (hasCameraDir(Environment.DIRECTORY_DCIM + "/Camera")) {
            defaultScanApps.add(new ScanApp(Environment.DIRECTORY_DCIM + "/Camera",
                    APP_NAMES[APP_NAME_INDEX.Camera.ordinal()]));
        } else if (hasCameraDir(Environment.DIRECTORY_DCIM + "/100MEDIA")) {
            defaultScanApps.add(new ScanApp(Environment.DIRECTORY_DCIM + "/100MEDIA",
                    APP_NAMES[APP_NAME_INDEX.Camera.ordinal()]));
        } else {
            defaultScanApps.add(new ScanApp(Environment.DIRECTORY_DCIM,
                    APP_NAMES[APP_NAME_INDEX.Camera.ordinal()]));
            defaultScanApps.add(new ScanApp("Camera",
                    APP_NAMES[APP_NAME_INDEX.Camera.ordinal()]));
        }
        defaultScanApps.add(new ScanApp("相机",
                APP_NAMES[APP_NAME_INDEX.Camera.ordinal()]));
        defaultScanApps.add(new ScanApp("xx_media_type_all_gif",
                APP_NAMES[APP_NAME_INDEX.GIF.ordinal()]));
        defaultScanApps.add(new ScanApp(Environment.DIRECTORY_DCIM + "/ScreenShots",
                APP_NAMES[APP_NAME_INDEX.ScreenShot.ordinal()]));
        defaultScanApps.add(new ScanApp(Environment.DIRECTORY_PICTURES + "/ScreenShots",
                APP_NAMES[APP_NAME_INDEX.ScreenShot.ordinal()]));
        defaultScanApps.add(new ScanApp("/截屏",
                APP_NAMES[APP_NAME_INDEX.ScreenShot.ordinal()]));
        defaultScanApps.add(new ScanApp("xx_media_type_all_video",
                APP_NAMES[APP_NAME_INDEX.Video.ordinal()]));
        defaultScanApps.add(new ScanApp(Environment.DIRECTORY_DCIM + "/Save",
                APP_NAMES[APP_NAME_INDEX.Export.ordinal()]));
        defaultScanApps.add(new ScanApp("tencent/MicroMsg/WeiXin",
                APP_NAMES[APP_NAME_INDEX.WeiXin.ordinal()]));
        defaultScanApps.add(new ScanApp("999/tencent/MicroMsg/WeiXin",
                APP_NAMES[APP_NAME_INDEX.WeiXin.ordinal()]));
        defaultScanApps.add(new ScanApp("tencent/QQ_Images",
                APP_NAMES[APP_NAME_INDEX.QQ.ordinal()]));
        defaultScanApps.add(new ScanApp("999/tencent/QQ_Images",
                APP_NAMES[APP_NAME_INDEX.QQ.ordinal()]));
        defaultScanApps.add(new ScanApp("tencent/QQfile_recv",
                APP_NAMES[APP_NAME_INDEX.QQ_Recv.ordinal()]));
        defaultScanApps.add(new ScanApp("999/tencent/QQfile_recv",
                APP_NAMES[APP_NAME_INDEX.QQ_Recv.ordinal()]));
        defaultScanApps.add(new ScanApp("sina/weibo/weibo",
                APP_NAMES[APP_NAME_INDEX.WeiBo.ordinal()]));
        defaultScanApps.add(new ScanApp("BaiduNetdisk",
                APP_NAMES[APP_NAME_INDEX.BaiduYun.ordinal()]));
        defaultScanApps.add(new ScanApp("QieZi/pictures",
                APP_NAMES[APP_NAME_INDEX.QieZi.ordinal()]));
    }

    /**
     * Positions into APP_NAMES, one constant per label, in the same order.
     */
    public enum APP_NAME_INDEX {
        Camera,
        GIF,
        ScreenShot,
        Video,
        Export,
        WeiXin,
        QQ,
        QQ_Recv,
        WeiBo,
        BaiduYun,
        QieZi
    }

    /**
     * Candidate camera folders relative to the external storage root, in the order getCameraPath
     * tries them.
     */
    private static final String[] CAMERA_DIRS = {
            Environment.DIRECTORY_DCIM + "/Camera",
            Environment.DIRECTORY_DCIM + "/100MEDIA",
            Environment.DIRECTORY_DCIM,
            "Camera",
            "相机",
    };

    /**
     * Paths relative to each mounted root; getScanPaths adds all of them per root and uses them to
     * filter cloud paths, ignoring case.
     */
    private static final String[] SCAN_DIRS = {
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_DOWNLOADS,

            "tencent/MicroMsg/WeiXin",
            "tencent/QQ_Images",
            "tencent/QQfile_recv",
            "tencentPrivacy/pic",
            "tencentPrivacy/video",
            "999/tencent/MicroMsg/WeiXin",
            "999/tencent/QQ_Images",
            "999/tencent/QQfile_recv",
            "sina/weibo/weibo",
            "BaiduNetdisk",
            "QieZi/pictures",
            "Camera",
            "相机",

            "截屏",
            "Movies",


            "PhotoRecovery",
    };
}
