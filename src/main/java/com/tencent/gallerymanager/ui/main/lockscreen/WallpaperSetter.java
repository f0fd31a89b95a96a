/*
 * Prepares and applies wallpapers. prepareWallpaper decodes the preview image scaled to the screen
 * and center-crops it to the screen's aspect ratio. saveWallpaperItem then writes it as a JPEG
 * under the wallpaper directory, recycles the bitmap, and adds or refreshes its record through
 * AlbumLockManager. setWallpaper is a separate step: it streams a file to WallpaperManager and
 * reports success when the system's wallpaper-changed broadcast arrives.
 */
package com.tencent.gallerymanager.ui.main.lockscreen;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import crypto.digest.DigestUtil;
import app.storage.FileUtil;

import com.tencent.gallerymanager.albumlock.AlbumLockManager;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperViewState;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperSetter {
    /*
     * 将壁纸位图保存到本地，并把壁纸信息写入数据库
     */
    private static void saveWallpaperItem(WallpaperViewState view) {
        String savePath = "";
        if (view.item.thumbnailPath != null && FileUtil.fileExists(view.item.thumbnailPath)) {
            savePath = view.item.thumbnailPath;
        } else {
            String realPath = null;
            // Only a local preview (no "http" in it) whose file exists gets a digest of its path
            // as a prefix. Remote URLs use the base file name alone.
            if (view.item.getPreviewUrl() != null
                    && !view.item.getPreviewUrl().contains("http")) {
                if (FileUtil.fileExists(view.item.getPreviewUrl())) {
                    realPath = DigestUtil.pathMd5Hex(view.item.getPreviewUrl());
                }
            }
            if (!TextUtils.isEmpty(realPath)) {
                savePath = StoragePaths.getWallpaperDir() + realPath + FileUtils.getFileNameWithoutExtension(view.item.getPreviewUrl());
            } else {
                savePath = StoragePaths.getWallpaperDir() + FileUtils.getFileNameWithoutExtension(view.item.getPreviewUrl());
            }
            view.item.thumbnailPath = savePath;
        }
        if (!TextUtils.isEmpty(savePath)) {
            boolean saved = false;
            // If AlbumLockManager already holds an entry for this preview and loadState is 0, it
            // counts as saved without rewriting the JPEG. Otherwise a live bitmap must be written
            // successfully.
            if (AlbumLockManager.getInstance().getWallpaperByBigPath(view.item.getPreviewUrl()) != null && view.loadState == 0) {
                saved = true;
            } else if (view.bitmap != null && !view.bitmap.isRecycled()) {
                saved = ImageUtils.saveJpeg(view.bitmap, savePath);
            }
            if (!saved) {
                return;
            }
            // The bitmap is recycled only after a successful save, so view.bitmap must not be
            // drawn after this call.
            if (view.bitmap != null && !view.bitmap.isRecycled()) {
                view.bitmap.recycle();
            }
            WallpaperDBItem wallpaperDBItem = AlbumLockManager.getInstance().getWallpaperByBigPath(view.item.getPreviewUrl());
            // A new preview is added as a one-item list. A known one has its fields refreshed and
            // goes to keepWallpaperAlive instead.
            if (wallpaperDBItem == null) {
                WallpaperDBItem item = new WallpaperDBItem();
                item.imageUrl = view.item.getPreviewUrl();
                item.thumbnailPath = savePath;
                item.imageType = view.item.imageType;
                item.timestamp = view.timestamp;
                item.isOnline = view.item.isOnline;
                item.ratio = view.item.ratio;
                item.setDisplayMatrix(view.baseMatrix);
                item.setCropMatrix(view.overlayMatrix);
                List<WallpaperDBItem> list = new ArrayList<>();
                list.add(item);
                AlbumLockManager.getInstance().addWallpapers(list);
            } else {
                wallpaperDBItem.imageUrl = view.item.getPreviewUrl();
                wallpaperDBItem.thumbnailPath = savePath;
                wallpaperDBItem.imageType = view.item.imageType;
                wallpaperDBItem.timestamp = view.timestamp;
                wallpaperDBItem.ratio = view.item.ratio;
                wallpaperDBItem.isOnline = view.item.isOnline;
                wallpaperDBItem.setDisplayMatrix(view.baseMatrix);
                wallpaperDBItem.setCropMatrix(view.overlayMatrix);
                AlbumLockManager.getInstance().keepWallpaperAlive(wallpaperDBItem);
            }
        }
    }

    /*
     * 将指定路径的图片设置为系统壁纸，壁纸变更的广播到达后回调成功
     */
    public static void setWallpaper(Context context, String originPath, final WallpaperSetCallback callback) {
        // The receiver unregisters itself after reporting success, and only when a callback was
        // given.
        BroadcastReceiver myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_WALLPAPER_CHANGED)) {
                    if (callback != null) {
                        callback.onSuccess();
                        context.unregisterReceiver(this);
                    }
                }
            }
        };
        // It is registered before setStream so that the broadcast caused by the write cannot be
        // missed.
        context.registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        FileInputStream in = null;
        try {
            in = new FileInputStream(originPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without allocating pixels. If the decode
            // fails, the size stays non-positive and the dimension hint is skipped.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originPath, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                WallpaperManager.getInstance(context).suggestDesiredDimensions(options.outWidth, options.outHeight);
            }
            WallpaperManager.getInstance(context).setStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                context.unregisterReceiver(myReceiver);
                callback.onFailed();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        }
    }

    /**
     * Crops around the center to the widthPixels/heightPixels ratio, but only when the image
     * covers the target size in either orientation. Smaller images come back unchanged. For
     * example, 1440x2560 on a 1080x1920 screen keeps width min(1080,1440)=1080 and height
     * 1080/0.5625=1920, with offsets (180,320).
     */
    private static Bitmap cropCenter(Bitmap originalBitmap, int widthPixels, int heightPixels) {
        if (originalBitmap == null) {
            return null;
        }
        int resultWidth = originalBitmap.getWidth();
        int resultHeight = originalBitmap.getHeight();
        float aspect = widthPixels / (float) heightPixels;
        if (originalBitmap.getWidth() >= widthPixels && originalBitmap.getHeight() >= heightPixels || originalBitmap.getWidth() >= heightPixels && originalBitmap.getHeight() >= widthPixels) {
            Bitmap croppedBitmap;
            // Landscape sources keep at most heightPixels of height and derive the width from the
            // aspect. For example, 2560x1440 for 1080x1920 gives height 1440 and width 810.
            if (resultWidth > resultHeight) {
                resultHeight = Math.min(heightPixels, resultHeight);
                resultWidth = (int) (resultHeight * aspect);
                croppedBitmap = Bitmap.createBitmap(originalBitmap, (originalBitmap.getWidth() - resultWidth) >> 1, (originalBitmap.getHeight() - resultHeight) >> 1, resultWidth, resultHeight, null, false);
            } else {
                resultWidth = Math.min(widthPixels, resultWidth);
                resultHeight = (int) (resultWidth / aspect);
                croppedBitmap = Bitmap.createBitmap(originalBitmap, (originalBitmap.getWidth() - resultWidth) >> 1, (originalBitmap.getHeight() - resultHeight) >> 1, resultWidth, resultHeight, null, false);
            }
            // createBitmap may return the source itself, so the source is recycled only when a new
            // object came back.
            if (!originalBitmap.isRecycled() && originalBitmap != croppedBitmap) {
                originalBitmap.recycle();
            }
            originalBitmap = croppedBitmap;
        }
        String msg = "result auto width:" + originalBitmap.getWidth() + " height:" + originalBitmap.getHeight();
        return originalBitmap;
    }

    /**
     * Decodes only when no bitmap is held, a preview path is set, AlbumLockManager has no entry
     * for it and loadState is 0. Otherwise saving works with what the view already holds. A null
     * context or view does nothing.
     */
    public static void prepareWallpaper(Context context, WallpaperViewState view) {
        if (context != null && view != null) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int screenHeight = ScreenUtils.getScreenHeight(context);
            if (view.bitmap == null && !TextUtils.isEmpty(view.item.getPreviewUrl()) &&
                    AlbumLockManager.getInstance().getWallpaperByBigPath(view.item.getPreviewUrl()) == null &&
                    view.loadState == 0) {
                Bitmap bitmap = ImageUtils.decodeFileScaledToFit(view.item.getPreviewUrl(), view.item.imageType, screenWidth, screenHeight, true);
                view.bitmap = cropCenter(bitmap, screenWidth, screenHeight);
            }
            WallpaperSetter.saveWallpaperItem(view);
        }
    }

    /**
     * onSuccess fires on the wallpaper-changed broadcast, and onFailed on stream open, write or
     * close errors.
     */
    public interface WallpaperSetCallback {
        void onSuccess();

        void onFailed();
    }
}
