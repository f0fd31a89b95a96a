/*
 * Builds and caches the album directory list and the scan path list the gallery works from. A
 * static initializer fills a preset list of relative paths, each paired with a display name taken
 * from albumNames by MediaDirType ordinal. getAlbumEntries merges these presets with entries
 * loaded from ScanAppCache. getScanPaths expands relativeDirs and the user paths from
 * ScanPathCache under every mounted storage root. Both getters keep their result until the
 * matching setReset flag is raised, while getCameraDir resolves and memoizes one absolute camera
 * folder.
 */
package com.tencent.gallerymanager.cloud;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.gallerymanager.scan.app.ScanAppCache;
import com.tencent.gallerymanager.scan.app.ScanAppItem;
import com.tencent.gallerymanager.scan.path.ScanPathCache;
import com.tencent.gallerymanager.scan.path.ScanPathItem;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 相册目录
 */
public class MediaDirectories {

    /**
     * Constant order must match albumNames, because ordinal() indexes that array: Camera (0) gives
     * "相机" and QieZi (10) gives "茄子快传", so inserting a constant without a matching name at the
     * same position shifts every label after it.
     */
    public enum MediaDirType {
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
     * 预设置相册列表
     */
    private static final ArrayList<ScanAppItem> presetEntries = new ArrayList<>();

    /**
     * 相册名称
     */
    public final static String[] albumNames = new String[]{
            "相机",
            "GIF",
            "截屏",
            "视频",
            "Save",
            "微信",
            "QQ",
            "QQ接收",
            "微博",
            "百度云",
            "茄子快传"
    };

    static {
        // 相对路径

        // 相机目录
        if (MediaDirectories.existsInStorage(Environment.DIRECTORY_DCIM + "/Camera")) {
            // Runs at class load and calls existsInStorage, which reads AppContextHolder.context,
            // so that context must be set before this class is first touched. Only the first
            // existing folder of DCIM/Camera and DCIM/100MEDIA becomes the camera entry.
            presetEntries.add(new ScanAppItem(Environment.DIRECTORY_DCIM + "/Camera", albumNames[MediaDirType.Camera.ordinal()]));
        } else if (MediaDirectories.existsInStorage(Environment.DIRECTORY_DCIM + "/100MEDIA")) {
            presetEntries.add(new ScanAppItem(Environment.DIRECTORY_DCIM + "/100MEDIA", albumNames[MediaDirType.Camera.ordinal()]));
        } else {
            // When neither camera folder exists, two fallback entries share the camera name: DCIM
            // itself and a top-level "Camera".
            presetEntries.add(new ScanAppItem(Environment.DIRECTORY_DCIM, albumNames[MediaDirType.Camera.ordinal()]));
            presetEntries.add(new ScanAppItem("Camera", albumNames[MediaDirType.Camera.ordinal()]));
        }
        // Added whichever branch ran above, so the camera album always has at least two paths.
        presetEntries.add(new ScanAppItem("相机", albumNames[MediaDirType.Camera.ordinal()]));
        // GIF目录
        presetEntries.add(new ScanAppItem("xx_media_type_all_gif", albumNames[MediaDirType.GIF.ordinal()]));
        // 截屏目录
        presetEntries.add(new ScanAppItem(Environment.DIRECTORY_DCIM + "/ScreenShots", albumNames[MediaDirType.ScreenShot.ordinal()]));
        // 截屏目录
        presetEntries.add(new ScanAppItem(Environment.DIRECTORY_PICTURES + "/ScreenShots", albumNames[MediaDirType.ScreenShot.ordinal()]));
        // 截屏目录
        presetEntries.add(new ScanAppItem("/截屏", albumNames[MediaDirType.ScreenShot.ordinal()]));
        // 视频目录
        presetEntries.add(new ScanAppItem("xx_media_type_all_video", albumNames[MediaDirType.Video.ordinal()]));
        // 保存目录
        presetEntries.add(new ScanAppItem(Environment.DIRECTORY_DCIM + "/Save", albumNames[MediaDirType.Export.ordinal()]));
        // 微信
        presetEntries.add(new ScanAppItem("tencent/MicroMsg/WeiXin", albumNames[MediaDirType.WeiXin.ordinal()]));
        // Several paths can carry the same album name; here both WeiXin locations map to one
        // label.
        presetEntries.add(new ScanAppItem("999/tencent/MicroMsg/WeiXin", albumNames[MediaDirType.WeiXin.ordinal()]));
        // QQ
        presetEntries.add(new ScanAppItem("tencent/QQ_Images", albumNames[MediaDirType.QQ.ordinal()]));
        presetEntries.add(new ScanAppItem("999/tencent/QQ_Images", albumNames[MediaDirType.QQ.ordinal()]));
        // QQ接收
        presetEntries.add(new ScanAppItem("tencent/QQfile_recv", albumNames[MediaDirType.QQ_Recv.ordinal()]));
        presetEntries.add(new ScanAppItem("999/tencent/QQfile_recv", albumNames[MediaDirType.QQ_Recv.ordinal()]));
        // 微博
        presetEntries.add(new ScanAppItem("sina/weibo/weibo", albumNames[MediaDirType.WeiBo.ordinal()]));
        // A second Weibo location under the same name, mirroring the pairs used for WeiXin, QQ and
        // QQ_Recv.
        presetEntries.add(new ScanAppItem("sina/weibo/storage/photoalbum_save/weibo", albumNames[MediaDirType.WeiBo.ordinal()]));
        // 百度云
        presetEntries.add(new ScanAppItem("BaiduNetdisk", albumNames[MediaDirType.BaiduYun.ordinal()]));
        // 茄子快传
        presetEntries.add(new ScanAppItem("QieZi/pictures", albumNames[MediaDirType.QieZi.ordinal()]));
    }

    /**
     * 相机文件夹路径
     */
    private static final String[] cameraDirs = {
            Environment.DIRECTORY_DCIM + "/Camera", Environment.DIRECTORY_DCIM + "/100MEDIA",
            Environment.DIRECTORY_DCIM, "Camera", "相机"
    };
    /**
     * An empty string marks "not yet resolved"; once filled, the path is reused for the rest of
     * the process, even if storage changes later.
     */
    private static String cameraDirCache = "";

    /**
     * Walks cameraDirs in order under the primary external storage root and returns the first that
     * exists. For example, if root/DCIM/Camera is absent but root/DCIM/100MEDIA exists, the latter
     * is cached. DCIM itself is on the list, so any device with a DCIM folder stops there at the
     * latest.
     */
    public static String getCameraDir() {
        if (!TextUtils.isEmpty(cameraDirCache)) {
            return cameraDirCache;
        }
        String mmgrRoot = StorageUtil.getExternalStoragePath();
        for (String dir : cameraDirs) {
            String fullPath = mmgrRoot + File.separator + dir;
            if (new File(fullPath).exists()) {
                cameraDirCache = fullPath;
                return cameraDirCache;
            }
        }
        // Default used when nothing in cameraDirs exists; the mkdirs result is not checked, so the
        // returned path may still be absent on disk.
        cameraDirCache = mmgrRoot + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
        File f = new File(cameraDirCache);
        if (!f.exists()) {
            f.mkdirs();
        }
        return cameraDirCache;
    }

    /**
     * 图片mime类型列表
     */
    public final static String[] imageMimeTypes = new String[]{
            "image/jpeg", "image/jpg", "image/png", "image/gif",
            "image/heic", "image/heif", "image/webp"
    };

    /**
     * 视频mime类型列表
     */
    public final static String[] videoMimeTypes = new String[]{
            "video/mp4", "video/mov", "video/3gp"
    };

    /**
     * Each list also serves as the lock for its own getter, so rebuilding and reading are
     * serialized per list.
     */
    private static final ArrayList<ScanAppItem> entryCache = new ArrayList<>();
    private static final ArrayList<String> pathCache = new ArrayList<>();

    /**
     * Only raises the flag; the actual clear happens on the next getAlbumEntries call. A true
     * value also sets FolderManager.forceSync.
     */
    public static void setResetEntries(boolean b) {
        resetEntries = b;
        if (b) {
            FolderManager.forceSync = true;
        }
    }

    private static boolean resetEntries = false;

    /**
     * 获取相册列表
     */
    public static ArrayList<ScanAppItem> getAlbumEntries() {
        // Callers always receive a copy, so changing the returned list never alters the shared
        // cache.
        synchronized (entryCache) {
            if (resetEntries) {
                resetEntries = false;
                entryCache.clear();
            }
            // A non-empty cache counts as built. Since presetEntries always holds entries, the
            // cache stays served after the first build until a reset.
            if (entryCache.size() > 0) {
                return new ArrayList<>(entryCache);
            }
            entryCache.addAll(presetEntries);
            try {
                // 加载设置进来的相册列表
                List<ScanAppItem> addApp = ScanAppCache.loadScanApps();
                if (addApp != null && addApp.size() > 0) {
                    for (int i = 0; i < addApp.size(); i++) {
                        // 跳过与预设置相册路径重复的项
                        boolean sameRec = false;
                        for (int j = 0; j < presetEntries.size(); j++) {
                            // Loaded items are compared case-insensitively against presets only,
                            // so a loaded "DCIM/camera" is skipped, while two loaded items with
                            // the same path are both kept.
                            if (presetEntries.get(j).mPath.equalsIgnoreCase(addApp.get(i).mPath)) {
                                sameRec = true;
                                break;
                            }
                        }
                        if (!sameRec) {
                            entryCache.add(addApp.get(i));
                        }
                    }
                }
            } catch (Exception e) {
                // A failed load leaves the presets, plus any items added before the exception, in
                // the cache; the cache is then non-empty, so the load is not retried until a
                // reset.
                e.printStackTrace();
            }
            return new ArrayList<>(entryCache);
        }
    }

    /**
     * 应该扫描的相对路径列表
     */
    private static final String[] relativeDirs = {
            Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS,
            "tencent/MicroMsg/WeiXin", "tencent/QQ_Images", "tencent/QQfile_recv",
            "tencentPrivacy/pic", "tencentPrivacy/video",
            "999/tencent/MicroMsg/WeiXin", "999/tencent/QQ_Images", "999/tencent/QQfile_recv",
            "sina/weibo/weibo", "sina/weibo/storage", "BaiduNetdisk", "QieZi/pictures",
            "Camera", "相机", "截屏", "Movies", "PhotoRecovery"
    };


    public static void setResetPaths(boolean b) {
        resetPaths = b;
        if (b) {
            FolderManager.forceSync = true;
        }
    }

    private static boolean resetPaths = false;

    /**
     * 获取应该扫描的相册路径列表
     */
    public static ArrayList<String> getScanPaths() {
        // Same reset-then-reuse pattern as getAlbumEntries, guarded by pathCache.
        synchronized (pathCache) {
            if (resetPaths) {
                resetPaths = false;
                pathCache.clear();
            }
            if (pathCache.size() > 0) {
                return new ArrayList<>(pathCache);
            }
            // 已挂载的存储根目录
            ArrayList<String> registerRoot = FileUtils.getMountedStoragePaths(AppContextHolder.context);
            // With no root list, the method returns null rather than an empty list and caches
            // nothing, so the next call tries again.
            if (registerRoot == null) {
                return null;
            }
            // Each root gets all relativeDirs followed by the user paths. With 2 roots, the 20
            // relativeDirs and one user path, the cache holds 2 × 21 = 42 entries. An empty root
            // list yields an empty cache, which is rebuilt on every call.
            for (int rootCount = 0; rootCount < registerRoot.size(); rootCount++) {
                String root = registerRoot.get(rootCount);
                if (relativeDirs.length > 0) {
                    for (int i = 0; i < relativeDirs.length; i++) {
                        pathCache.add(root + File.separator + relativeDirs[i]);
                    }
                }
                // User paths are reloaded from ScanPathCache once per root, inside this loop.
                try {
                    // 加载用户添加的文件夹设置进来的相册列表
                    List<ScanPathItem> addPath = ScanPathCache.loadScanPaths();
                    if (addPath != null && addPath.size() > 0) {
                        for (int i = 0; i < addPath.size(); i++) {
                            // Blank user paths are skipped rather than producing a bare root/
                            // entry.
                            if (TextUtils.isEmpty(addPath.get(i).mPath)) {
                                continue;
                            }
                            // 不能完全重复
                            boolean sameRec = false;
                            for (int j = 0; j < relativeDirs.length; j++) {
                                // The duplicate test is an exact, case-insensitive string match,
                                // so "DCIM/" with a trailing slash is not treated as equal to
                                // "DCIM".
                                if (relativeDirs[j].equalsIgnoreCase(addPath.get(i).mPath)) {
                                    sameRec = true;
                                    break;
                                }
                            }
                            if (!sameRec) {
                                pathCache.add(root + File.separator + addPath.get(i).mPath);
                            }
                        }
                    }
                } catch (Exception e) {
                    // 加载失败时仅使用默认路径
                }
            }
            // Failures while loading user paths are swallowed, so the result for a root then holds
            // only its relativeDirs.
            return new ArrayList<>(pathCache);
        }
    }


    /**
     * 判断文件夹是否存在
     */
    public static boolean existsInStorage(String relativePath) {
        // Returns true as soon as the relative path exists under any mounted root, and false when
        // the root list is null or empty.
        ArrayList<String> storagePaths = FileUtils.getMountedStoragePaths(AppContextHolder.context);
        if (storagePaths == null) {
            return false;
        }
        for (int i = 0; i < storagePaths.size(); i++) {
            File dir = new File(storagePaths.get(i) + File.separator + relativePath);
            if (dir.exists()) {
                return true;
            }
        }
        return false;
    }

}
