package com.tencent.gallerymanager.smartbeauty.sharebackup;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.fileutil.StorageUtil;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.util.PrefsUtil;
import com.tencent.gallerymanager.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ShareUriResolver {

    /**
     * Copies the Uri's content into the "share_file_cache" store, keyed by a hash of the Uri plus
     * the last name segment of localPath. Returns the cached file's absolute path, or "" on any failure. Codes: 10005 no
     * space, 10006 no cache file, 10007 to 10009 open, read or security errors.
     */
    private static String copyUriToCache(@NonNull Context context, @NonNull Uri uri, @NonNull String localPath) {
        String retPath = "";
        boolean failed = false;
        File file = new File(localPath);
        // The cache name joins the hex hash of the whole Uri string with the last segment of
        // localPath, so "/x/a.jpg" gives "<hex>_a.jpg" and the same Uri always maps to the same
        // name.
        String fileName = Integer.toHexString(uri.toString().hashCode()) + "_" + file.getName();
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // The space check uses the stream's available() byte count as its size estimate.
            if (StorageUtil.hasEnoughSpace(is.available())) {
                PrefsUtil.getCacheStore(context, "share_file_cache")
                        .saveStream(fileName, is);
                file = PrefsUtil.getCacheStore(context, "share_file_cache")
                        .getFile(fileName);
                if (file != null) {
                    retPath = file.getAbsolutePath();
                } else {
                    String errorMsg = "创建缓存文件失败";
                    ShareErrorReporter.reportError(10006, errorMsg, null, uri, localPath);
                    failed = true;
                }
            } else {
                // Toasts are posted to the main thread because this method may be called from any
                // thread.
                AppManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showBottomTip("存储空间不足，分享失败", ToastUtils.TipType.TYPE_ORANGE);
                    }
                });
                String errorMsg = "存储空间不足";
                ShareErrorReporter.reportError(10005, errorMsg, null, uri, localPath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            ShareErrorReporter.reportError(10007, errorMsg, e, uri, localPath);
            failed = true;
        } catch (IOException e) {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            ShareErrorReporter.reportError(10008, errorMsg, e, uri, localPath);
            failed = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            String errorMsg = e.getMessage();
            ShareErrorReporter.reportError(10009, errorMsg, e, uri, localPath);
            failed = true;
        } finally {
            // The input stream is closed in finally on every path, including after a caught error.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The no-space branch shows its own toast and leaves failed false, so only one toast
        // appears for it.
        if (failed) {
            AppManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showBottomTip("获取资源失败", ToastUtils.TipType.TYPE_ORANGE);
                }
            });
        }
        return retPath;
    }


    private static Uri parseFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 通过反射关闭 file:// uri 暴露检查
            try {
                java.lang.reflect.Method method = StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {
            }
        }
        return Uri.parse("file://" + file.getAbsolutePath());
    }

    /**
     * Chooses the Uri by path type: video paths go to getVideoContentUri, static image paths to
     * getImageContentUri, and every other path becomes a plain file Uri. The callees check the
     * permission again.
     */
    public static Uri getImageUri(Context context, AbsImageInfo absImageInfo) {
        if (!hasStoragePermission(context)) {
            ShareErrorReporter.reportError(10009, "没有存储权限", null, null, "");
            return null;
        }
        if (ImageInfoUtils.isVideoPath(absImageInfo.path)) {
            return ShareUriResolver.getVideoContentUri(context, new File(absImageInfo.path));
        } else if (ImageInfoUtils.isStaticImagePath(absImageInfo.path)) {
            return ShareUriResolver.getImageContentUri(context, new File(absImageInfo.path));
        } else {
            File file = new File(absImageInfo.path);
            return Uri.fromFile(file);
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        if (context == null) {
            return null;
        }
        if (!hasStoragePermission(context)) {
            ShareErrorReporter.reportError(10009, "没有存储权限", null, null, "");
            return null;
        }
        if (imageFile != null && imageFile.exists()) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(imageFile);
            } else {
                uri = queryImageUri(context, imageFile);
            }
            if (uri == null) {
                uri = parseFileUri(imageFile);
            }
            return uri;
        }
        return null;
    }

    private static Uri queryImageUri(Context context, File imageFile) {
        if (!hasStoragePermission(context)) {
            ShareErrorReporter.reportError(10009, "没有存储权限", null, null, "");
            return null;
        }
        String filePath = imageFile.getAbsolutePath();
        // Looks up the image row whose DATA column equals the absolute path and reads its _ID from
        // the first row.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                if (baseUri != null) {
                    uri = Uri.withAppendedPath(baseUri, "" + id);
                }
            }
            cursor.close();
        }
        // With no matching row, a new row holding only the path is inserted and the insert result,
        // possibly null, is returned.
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * Returns a readable local path for a shared Uri, or "" on refusal or failure. Steps: reject
     * app-private locations, resolve the media path, return it if the file is readable, otherwise
     * copy the content into the cache and return the copy's path.
     */
    public static String getLocalPath(Context context, Uri uri) {
        if (!hasStoragePermission(context)) {
            ShareErrorReporter.reportError(10009, "没有存储权限", null, uri, "");
            return "";
        }
        String localPath = "";
        // 1、从uri获取本地路径
        if (uri != null && context != null) {
            if ("file".equalsIgnoreCase(uri.getScheme()) && isInAppDataDir(context, uri.getPath())) {
                return "";
            }
            localPath = ImageInfoUtils.getDataPath(uri, context.getContentResolver());
            // The resolved path is checked the same way, since a content Uri can also resolve into
            // the data directory.
            if (isInAppDataDir(context, localPath)) {
                return "";
            }
            if (TextUtils.isEmpty(localPath)) {
                // With no resolved path, the Uri's own path is used only to name the cache copy.
                localPath = uri.getPath();
                if (localPath != null) {
                    // 3、添加缓存，并返回缓存文件路径
                    localPath = copyUriToCache(context, uri, localPath);
                } else {
                    String errorMsg = "uri.path为空";
                    ShareErrorReporter.reportError(10003, errorMsg, null, uri, localPath);
                    localPath = "";
                }
            } else {

                File file = new File(localPath);
                // 2、获取路径后，判断文件是否存在
                try {
                    // An existing, readable file is returned as is without copying; a
                    // SecurityException while checking falls through to the cache copy.
                    if (file.exists() && file.canRead()) {
                        return localPath;
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // 3、添加缓存，并返回缓存文件路径
                localPath = copyUriToCache(context, uri, localPath);
            }
        } else {
            // A null Uri or context is reported with code 10001, and a toast is posted while "" is
            // returned.
            String errorMsg = "uri不能为空";
            ShareErrorReporter.reportError(10001, errorMsg, null, uri, localPath);
            AppManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showBottomTip("图片分享链接非法", ToastUtils.TipType.TYPE_ORANGE);
                }
            });

        }
        return localPath;
    }

    public static Uri getVideoContentUri(Context context, File videoFile) {
        if (context == null) {
            return null;
        }
        if (!hasStoragePermission(context)) {
            ShareErrorReporter.reportError(10009, "没有存储权限", null, null, "");
            return null;
        }
        Uri uri = null;
        if (videoFile != null && videoFile.exists()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(videoFile);
            } else {
                uri = queryVideoUri(context, videoFile);
            }
            if (uri == null) {
                uri = parseFileUri(videoFile);
            }
        }
        return uri;
    }

    private static Uri queryVideoUri(Context context, File videoFile) {
        if (!hasStoragePermission(context)) {
            ShareErrorReporter.reportError(10009, "没有存储权限", null, null, "");
            return null;
        }
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // Same lookup as for images: the first matching row's id is appended to the video base
        // Uri, and the cursor is closed before returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else if (videoFile.exists()) {
            // When no row matches but the file exists, a row holding only its path is inserted and
            // the insert result returned.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            if (cursor != null) {
                cursor.close();
            }
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Decides whether a path lies inside the app's data directory, comparing canonical paths so
     * symlinks and ".." are resolved first.
     */
    private static boolean isInAppDataDir(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator stops a sibling from matching: with dataDir /data/data/pkg,
            // /data/data/pkg/files/a matches while /data/data/pkgX/a does not.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalised counts as inside, so callers refuse it; an empty
            // path counts as outside.
            return true;
        }
    }

    /**
     * Each public entry point calls this before touching storage or MediaStore.
     */
    private static boolean hasStoragePermission(Context context) {
        return PermissionManager.hasCommonPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
