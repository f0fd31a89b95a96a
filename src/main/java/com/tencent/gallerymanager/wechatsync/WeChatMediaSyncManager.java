/*
 * Keeps an in-memory index of the media files found by WeChatMediaScanner and mirrors it in the
 * WxImageCache table. It also deletes those files outright or moves them into the recent-delete
 * folder. One background handler thread runs two jobs. A DB load, queued by the constructor, fills
 * the two maps on the app handler. A scan, queued by triggerScan, merges scanner results with the
 * cached list and rewrites the table through updateCaches. The maps are filled or swapped on the
 * app handler and then a WxMediaImageGroup of static images is posted on EventBus. The two delete
 * methods run on the caller's thread: they drop entries from the maps, post an ImageListEvent, and
 * then update files, MediaStore and the tables.
 */
package com.tencent.gallerymanager.wechatsync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaImageGroup;
import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;
import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.database.RecentDeleteDao;
import com.tencent.gallerymanager.database.WxImageCache;
import com.tencent.gallerymanager.event.RecentDeleteResult;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.push.data.PushDataHelper;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton; all state lives in the one instance that getInstance creates, and creating it starts
 * the worker thread and the first DB load.
 */
public class WeChatMediaSyncManager {


    /**
     * Volatile and only written inside the synchronized getInstance.
     */
    private static volatile WeChatMediaSyncManager instance;
    /**
     * Worker thread whose looper serves both jobs: message 0 is a scan and message 1 is a DB load.
     * finalize quits it and nulls it.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Application context taken from AppContextHolder; the DAOs and the ContentResolver calls use
     * it.
     */
    private Context context;
    /**
     * Index keyed by ImageInfo.getKey(). getImageList, getImageById and updateCaches read their
     * data from this map.
     */
    private final ConcurrentHashMap<String, ImageInfo> imagesById = new ConcurrentHashMap<>();
    /**
     * Second index, keyed by the display name. It is filled from the displayName field in
     * populateCache and from getDisplayName() in updateCaches, and getImageByKey reads from it.
     */
    private final ConcurrentHashMap<String, ImageInfo> imagesByKey = new ConcurrentHashMap<>();

    private WeChatMediaSyncManager() {
        // The thread is started before getLooper is called; HandlerThread.getLooper returns null
        // for a thread that has not been started.
        workerThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority("WXMediaSyncMgr", 19);
        workerThread.start();
        // Every message is forwarded to dispatchMessage, so scans and DB loads run one at a time,
        // in queue order, on the worker thread.
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                WeChatMediaSyncManager.this.dispatchMessage(msg);
            }
        };
        // The context is set before the first message is queued, because the DB-load case reads it
        // on the worker thread.
        context = AppContextHolder.appContext;
        scheduleDbLoad();

    }

    /**
     * Callers can call this any number of times; pending requests collapse into one queued scan.
     */
    public static void triggerScan() {
        getInstance().scheduleScan();
    }

    private void scheduleScan() {
        // 清除pending
        workerHandler.removeMessages(0);
        // A scan that is already running is not interrupted. The new message runs after it, so
        // changes made during a scan are still picked up.
        workerHandler.sendEmptyMessage(0);
    }

    /**
     * Returns false when the info or its path is empty, when the file is already missing, or when
     * the fallback File.delete fails. Once the file is gone it returns true, whatever happens with
     * the MediaStore row.
     */
    private boolean deleteImageFile(ImageInfo imgInfo) {
        if (imgInfo == null || TextUtils.isEmpty(imgInfo.path)) {
            return false;
        }
        File localFile = new File(imgInfo.path);
        if (!localFile.exists()) {
            return false;
        }
        // FileUtils.deleteMediaFile is tried first with mode 4; the plain File.delete below only
        // runs if the file is still there.
        FileUtils.deleteMediaFile(context, imgInfo.path, 4);

        if (localFile.exists()) {
            if (!localFile.delete()) {
                return false;
            }
        }

        // The path is rescanned after deletion, and the file is deleted again if it exists
        // afterwards.
        FileUtils.scanMediaFile(context, imgInfo.path);

        if (localFile.exists()) {
            localFile.delete();
        }

        String[] proj = {MediaStore.Images.Media._ID};
        Uri imageUri = null;
        imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] selectionArgs = new String[]{imgInfo.path};
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            Cursor cursor = null;
            try {
                // Looks up the images table only, by exact _data path, and deletes just the first
                // matching row. Query or delete exceptions are swallowed and do not change the
                // return value.
                cursor = contentResolver.query(imageUri, proj, "_data = ?", selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    int ret = contentResolver.delete(deleteUri, null, null);
                    String msg = "tobin:  delImageImp contentResolver del ret = " + ret;
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return true;
    }

    /**
     * Returns false for a null or empty list; otherwise it returns whatever
     * WxImageCache.deleteBatch reports.
     */
    private boolean removeFromDatabase(ArrayList<ImageInfo> keepDeleteFailedInfos) {
        if (keepDeleteFailedInfos == null || keepDeleteFailedInfos.size() < 1) {
            return false;
        }
        return WxImageCache.getInstance2(context).deleteBatch(keepDeleteFailedInfos);
    }

    /**
     * Removes the first MediaStore row whose _data equals the path, choosing the video or image
     * table by the flag. An empty path, no matching row, or any exception leaves the store
     * unchanged.
     */
    private void deleteMediaByPath(String displayDataPath, boolean isVideo) {
        if (TextUtils.isEmpty(displayDataPath)) {
            return;
        }
        String[] proj;
        Uri imageUri;
        if (isVideo) {
            proj = new String[]{MediaStore.Video.Media._ID};
            imageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            proj = new String[]{MediaStore.Images.Media._ID};
            imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String[] selectionArgs = new String[]{displayDataPath};
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(imageUri, proj, "_data = ?", selectionArgs, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    // The early return still goes through finally, so the cursor is closed.
                    return;
                }
                if (isVideo) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    int ret = contentResolver.delete(deleteUri, null, null);
                } else {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    int ret = contentResolver.delete(deleteUri, null, null);
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
    }

    /**
     * Each entry's own path and ImageInfoUtils.isVideo result decide which MediaStore table is
     * searched.
     */
    private void removeFromMediaStore(ArrayList<RecentDeleteInfo> deleteSuccessInfos) {
        if (CollectionUtils.isCollectionEmpty(deleteSuccessInfos)) {
            return;
        }
        for (RecentDeleteInfo deleteSuccessInfo : deleteSuccessInfos) {
            deleteMediaByPath(deleteSuccessInfo.path, ImageInfoUtils.isVideo(deleteSuccessInfo));
        }
    }

    // 从内存缓存中移除
    private void removeFromCache(ArrayList<ImageInfo> deleteInfoList) {
        if (deleteInfoList == null || deleteInfoList.size() < 1) {
            return;
        }
        for (ImageInfo imageInfo : deleteInfoList) {
            // Entries are matched by getKey in one map and by displayName in the other. An item
            // with an empty displayName leaves imagesByKey untouched.
            imagesById.remove(imageInfo.getKey());
            if (!TextUtils.isEmpty(imageInfo.displayName)) {
                imagesByKey.remove(imageInfo.displayName);
            }
        }
    }

    /**
     * Returns the parent's absolute path, for example "/x/y/a.jpg" gives "/x/y". It returns null
     * for an empty path.
     */
    private static String getParentDirPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path).getParentFile().getAbsolutePath();
    }

    /**
     * Sets deleted on the caller's own objects and persists them with WxImageCache.updateBatch,
     * returning its result. It returns -1 for a null or empty list.
     */
    private int markAsDeleted(ArrayList<ImageInfo> deleteImageList) {
        if (deleteImageList == null || deleteImageList.size() < 1) {
            return -1;
        }
        for (ImageInfo imageInfo : deleteImageList) {
            imageInfo.deleted = true;
        }
        return WxImageCache.getInstance2(context).updateBatch(deleteImageList);

    }

    /**
     * Lazy creation under the class lock ensures only one instance exists. The first call pays for
     * starting the worker thread and queuing the DB load.
     */
    public static synchronized WeChatMediaSyncManager getInstance() {
        if (instance == null) {
            instance = new WeChatMediaSyncManager();
        }
        return instance;
    }

    /**
     * Matching is exact string equality on the parent path. For example, "/x/y/a.jpg" matches a
     * set holding "/x/y", but not one holding "/x" or "/x/y/".
     */
    private boolean isInChangedFolder(String filePath, HashSet<String> changedFolders) {
        if (TextUtils.isEmpty(filePath) || CollectionUtils.isCollectionEmpty(changedFolders)) {
            return false;
        }

        String parentFolder = getParentDirPath(filePath);
        if (TextUtils.isEmpty(parentFolder)) {
            return false;
        }
        return changedFolders.contains(parentFolder);
    }

    // 将从DB中读取的数据放入内存缓存，并通知刷新
    private void populateCache(ArrayList resultPhotos) {
        // Runs on the app handler, posted there by loadCacheAsync. It only adds entries and never
        // clears the maps, and it skips rows lacking a key or display name.
        long time = System.currentTimeMillis();
        for (int i = 0; i < resultPhotos.size(); i++) {
            ImageInfo image = (ImageInfo) resultPhotos.get(i);
            if (image == null || image.getKey() == null || image.displayName == null) {
                continue;
            }

            imagesById.put(image.getKey(), image);
            imagesByKey.put(image.displayName, image);
        }

        // getImageList(1, false) also updates the stored past/now count pair as a side effect.
        WxMediaImageGroup group = new WxMediaImageGroup(1);
        group.images = getImageList(1, false);
        EventBus.getDefault().post(group);

        String msg = "tobin:setWXMediaFromDB:time:" + (System.currentTimeMillis() - time);
    }

    /**
     * Only the constructor queues this job. Message 1 makes the worker read every WxImageCache row
     * and hand the rows to populateCache.
     */
    private void scheduleDbLoad() {

        // 清除pending
        workerHandler.removeMessages(1);
        workerHandler.sendEmptyMessage(1);
    }

    /**
     * Prunes the cached list in place, appends scan results to it, and writes it back only when
     * something changed. oldLocalImages comes from getImageList, which returns an empty list
     * rather than null, and the size calls below depend on that.
     */
    private void mergeScanResult(HashSet<String> changedFolders, ArrayList<ImageInfo> oldLocalImages, ArrayList<WxMediaTag> scanResult) {
        long time = System.currentTimeMillis();
        boolean hasDelete = false;

        if (!CollectionUtils.isCollectionEmpty(oldLocalImages)) {
            Iterator<ImageInfo> iterator = oldLocalImages.iterator();
            while (iterator.hasNext()) {
                ImageInfo imageInfo = iterator.next();
                if (imageInfo == null) {
                    continue;
                }
                // Entries without a path or whose file no longer exists are dropped and count as a
                // change.
                if (TextUtils.isEmpty(imageInfo.path)) {
                    iterator.remove();
                    hasDelete = true;
                    continue;
                }

                File f = new File(imageInfo.path);
                if (!f.exists()) {
                    iterator.remove();
                    hasDelete = true;
                    continue;
                }

                // Entries in folders the scanner reports as changed are dropped too, so the scan
                // results below decide whether they return.
                if (!isInChangedFolder(imageInfo.path, changedFolders)) {
                    continue;
                }

                iterator.remove();
                hasDelete = true;
            }
        }

        // Survivors are indexed by path; if two survivors share a path, the later one wins.
        HashMap<String, ImageInfo> oldImagePathMap;
        if (oldLocalImages.size() > 0) {
            oldImagePathMap = new HashMap<>(oldLocalImages.size());
        } else {
            oldImagePathMap = new HashMap<>();
        }
        for (int i = 0; i < oldLocalImages.size(); i++) {
            oldImagePathMap.put(oldLocalImages.get(i).path, oldLocalImages.get(i));
        }

        if (!CollectionUtils.isCollectionEmpty(scanResult)) {
            String msg = "tobin: mergeResult result = " + scanResult.size();
            // Each tag's name is used as a file path and its value as the file type.
            for (WxMediaTag wxMediaTag : scanResult) {
                long t = System.currentTimeMillis();
                ImageInfo ii = null;
                // 之前是老数据
                if (oldImagePathMap.containsKey(wxMediaTag.name)) {
                    ii = oldImagePathMap.get(wxMediaTag.name);
                } else {
                    ii = new ImageInfo();
                    ii.path = wxMediaTag.name;
                    ii.fileType = wxMediaTag.value;
                    ImageInfoUtils.loadMetadata(ii, true);
                }
                // Items whose metadata load left no display name are left out of the list.
                if (!TextUtils.isEmpty(ii.displayName)) {
                    oldLocalImages.add(ii);
                }
                String oneMsg = "tobin: mergeResult update one time = " + (System.currentTimeMillis() - t);
            }
            String timeMsg = "tobin: mergeResult result time = " + (System.currentTimeMillis() - time);
        }

        // New scan entries alone do not trigger a write. Only a non-empty changed-folder set or at
        // least one removal leads to updateCaches.
        if (!CollectionUtils.isCollectionEmpty(changedFolders) || hasDelete) {
            String msg = "tobin: mergeResult hasDelete = " + hasDelete + ", changeFolders = " + changedFolders;
            updateCaches(oldLocalImages);
        }
        String totalMsg = "tobin: mergeResult time = " + (System.currentTimeMillis() - time);
    }


    /**
     * Runs on the worker thread. Case 0 is a scan merged into the current cache; case 1 is the
     * initial load from WxImageCache.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0:
                long t = System.currentTimeMillis();
                ArrayList<ImageInfo> oldPhotos = getImageList(0, false);
                if (oldPhotos != null && oldPhotos.size() > 0) {
                    String msg2 = "tobin:getWXMedia:time:" + (System.currentTimeMillis() - t) + ", old = " + (oldPhotos.size());
                } else {
                    String msg2 = "tobin:getWXMedia:time:" + (System.currentTimeMillis() - t) + ", old = " + (0);
                }

                WeChatMediaScanner scanner = new WeChatMediaScanner();
                // The scanner is told whether the cache is empty, which is the case before the
                // first load has populated the maps.
                ArrayList<WxMediaTag> newPhotos = scanner.scan(CollectionUtils.isCollectionEmpty(oldPhotos));
                HashSet<String> changedPaths = scanner.getChangedFolders();

                long scanT = System.currentTimeMillis();
                mergeScanResult(changedPaths, oldPhotos, newPhotos);
                String msg3 = "tobin:scan:time:" + (System.currentTimeMillis() - scanT);
                break;
            case 1:
                ImageDao imageDao = WxImageCache.getInstance2(context);

                t = System.currentTimeMillis();
                // An empty table posts nothing, so the maps stay empty until a scan fills them.
                ArrayList<ImageInfo> cacheImages = imageDao.loadAll();
                if (cacheImages != null && cacheImages.size() > 0) {
                    loadCacheAsync(cacheImages);
                    String msg2 = "tobin: getImageInfoPages count " + (cacheImages.size()) + " time:" + (System.currentTimeMillis() - t);
                } else {
                    String msg2 = "tobin: getImageInfoPages count 0 time:" + (System.currentTimeMillis() - t);
                }
                break;
        }

    }

    /**
     * Moves the file into the recent-delete directory under its own name. A missing file, a failed
     * rename or any Throwable gives false.
     */
    private boolean moveFileToTrash(ImageInfo imgInfo) {
        File localFile = new File(imgInfo.path);
        if (!localFile.exists()) {
            return false;
        }

        // The directory string and the file name are joined as they are, with no separator added
        // here.
        String destPath = StoragePaths.getRecentDeleteDir() + localFile.getName();
        try {
            return localFile.renameTo(new File(destPath));
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * If AppManager has no handler, the loaded rows are dropped and the maps stay as they are.
     */
    private void loadCacheAsync(ArrayList<ImageInfo> cacheImages) {
        if (AppManager.getInstance().getHandler() != null) {
            AppManager.getInstance().getHandler().post(() -> {
                populateCache(cacheImages);
            });
        }
    }

    /**
     * Blocking call that runs on the caller's thread. An empty or null list only triggers
     * onFinish. Otherwise the items leave both maps and an ImageListEvent(4) is posted before any
     * file is touched.
     */
    public void deleteImagesPermanently(ArrayList<ImageInfo> photos, ImageManager.ImageOperationCallback callback) {
        if (photos == null || photos.size() <= 0) {
            if (null != callback) {
                callback.onFinish();
            }
            return;
        }

        for (int i = 0; i < photos.size(); i++) {
            ImageInfo imageInfo = photos.get(i);
            imagesById.remove(imageInfo.getKey());
            if (!TextUtils.isEmpty(imageInfo.displayName)) {
                imagesByKey.remove(imageInfo.displayName);
            }
        }
        ImageListEvent event = new ImageListEvent(4);
        event.imageList = photos;
        EventBus.getDefault().post(event);

        ImageDao imageDao = WxImageCache.getInstance2(context);
        ArrayList<ImageInfo> deleteSuccessNeedDeleteFromDb = new ArrayList<>();
        ArrayList<ImageInfo> deleteFailedNeedKeep = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            if (callback != null) {
                // While paused, the thread polls every second until the callback is resumed or
                // cancelled; cancelling ends the loop before the next item.
                while (callback.paused && !callback.cancelled) {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                    }
                }
                if (callback.cancelled) {
                    break;
                }
            }
            ImageInfo imgInfo = photos.get(i);

            // Both outcomes set deleted. Removed files have their rows deleted, while failures
            // keep their rows, now saved with the flag set.
            if (deleteImageFile(imgInfo)) {
                imgInfo.deleted = true;
                deleteSuccessNeedDeleteFromDb.add(imgInfo);
            } else {
                imgInfo.deleted = true;
                deleteFailedNeedKeep.add(imgInfo);
            }
            if (callback != null) {
                callback.onItemProcessed(imgInfo);
            }
        }

        if (deleteSuccessNeedDeleteFromDb.size() > 0) {
            // remove from database
            imageDao.deleteBatch(deleteSuccessNeedDeleteFromDb);
            WxImageCache.getInstance2(context).deleteBatch(deleteSuccessNeedDeleteFromDb);
        }

        // 失败的标记为假删除
        if (deleteFailedNeedKeep.size() > 0) {
            imageDao.updateBatch(deleteFailedNeedKeep);
        }

        // onFinish runs after the database writes, including after a cancel.
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (null != workerThread) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
            workerThread = null;
        }

        if (null != workerHandler) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
    }


    @Nullable
    public ImageInfo getImageById(String id) {
        return imagesById.get(id.toUpperCase());
    }

    /**
     * Same upper-casing as getImageById, applied to the display-name map.
     */
    public ImageInfo getImageByKey(String key) {
        return imagesByKey.get(key.toUpperCase());
    }

    /**
     * Filters a snapshot of imagesById by type: 0 keeps everything, 1 keeps static images and 2
     * keeps videos. With smart on, types 0 and 1 also drop small items.
     */
    public ArrayList<ImageInfo> getImageList(int type, boolean smart) {
        Collection<ImageInfo> localImages = new ArrayList<>(imagesById.values());
        ArrayList<ImageInfo> resultPhotos = new ArrayList<>();

        if (CollectionUtils.isCollectionEmpty(localImages)) {
            return resultPhotos;
        }
        Iterator<ImageInfo> iterator = localImages.iterator();
        while (iterator.hasNext()) {
            ImageInfo imageInfo = iterator.next();
            if (imageInfo == null) {
                continue;
            }
            if (type == 1 && !ImageInfoUtils.isStaticImage(imageInfo)) {
                continue;
            }
            if (type == 2 && !ImageInfoUtils.isVideo(imageInfo)) {
                continue;
            }
            // An item is dropped only when both sides are under 600. For example, 500x500 is
            // dropped but 500x800 is kept.
            if (smart && (type == 1 || type == 0)) {
                if (imageInfo.width < 600 && imageInfo.height < 600) {
                    continue;
                }
            }
            resultPhotos.add(imageInfo);
        }

        // Keeps a "past|now" pair of static-image counts. For example, with a stored 10|12, a
        // count of 15 stores 12|15, a repeat count of 15 stores 12|15 again, and a drop to 8
        // stores 8|8.
        if (type == 1 && !smart) {
            int mx = resultPhotos.size();
            int past = mx;
            Pair<Integer, Integer> lastLastNow = PushDataHelper.parsePair(PushDataHelper.INSTANCE.getWeChatPastNow());
            int last = lastLastNow.getFirst();
            int last2 = lastLastNow.getSecond();
            if (mx < last2) {
                last2 = mx;
            } else if (mx > last2) {
                past = last2;
                last2 = mx;
            } else {
                past = last;
            }

            PushDataHelper.INSTANCE.setWeChatPastNow(past + "|" + last2);
        }


        return resultPhotos;
    }

    /**
     * Runs on the caller's thread. It records every item as a recent-delete entry first, then
     * marks it deleted and removes it from memory, then moves each file into the trash folder.
     * Bookkeeping is flushed in batches of 200.
     */
    public boolean moveToRecentDelete(ArrayList<ImageInfo> photos, ImageManager.ImageOperationCallback callback) {
        boolean success = true;
        if (photos == null || photos.size() <= 0) {
            if (null != callback) {
                callback.onFinish();
            }
            return true;
        }

        // Stays true for the whole operation and is reset just before returning.
        RecentDeleteManager.syncing = true;


        ArrayList<RecentDeleteInfo> recentPresentList = new ArrayList<>();


        // Entries are looked up again by path after each move. If two photos share a path, the
        // later entry replaces the earlier one here.
        HashMap<String, RecentDeleteInfo> pathInfo = new HashMap<>(photos.size());
        // 先插入最近删除记录
        for (ImageInfo image : photos) {
            RecentDeleteInfo recentDeleteInfo = RecentDeleteInfo.fromImageInfo(image, true);
            // Flag 3 marks an entry whose file has not yet been moved; a successful move switches
            // it to 0.
            recentDeleteInfo.deleteFlag = 3;
            recentPresentList.add(recentDeleteInfo);

            pathInfo.put(image.path, recentDeleteInfo);

        }
        // All records are inserted before any file is moved.
        RecentDeleteDao.getInstance().insertAll(recentPresentList);

        // 在本地删除
        markAsDeleted(photos);
        // 从内存移除
        removeFromCache(photos);

        // 通知REFRESH
        ImageListEvent event = new ImageListEvent(4);
        event.imageList = photos;
        EventBus.getDefault().post(event);


        ArrayList<ImageInfo> deleteFailedInfo = new ArrayList<>();
        ArrayList<RecentDeleteInfo> deleteSuccessInfos = new ArrayList<>();
        ArrayList<ImageInfo> deleteSuccessNeedDeleteFromDb = new ArrayList<>();
        ArrayList<RecentDeleteInfo> recentDeleteInfoList = new ArrayList<>();
        ArrayList<ImageInfo> needKeepInfos = new ArrayList<>();
        RecentDeleteResult recentDeleteResult = new RecentDeleteResult();
        recentDeleteResult.status = 2;


        for (ImageInfo photoInfo : photos) {
            if (moveFileToTrash(photoInfo)) {
                RecentDeleteInfo recentDeleteInfo = pathInfo.get(photoInfo.path);
                recentDeleteInfo.deleteFlag = 0;
                deleteSuccessNeedDeleteFromDb.add(photoInfo);
                deleteSuccessInfos.add(recentDeleteInfo);
                recentDeleteInfoList.add(recentDeleteInfo);
            } else {
                needKeepInfos.add(photoInfo);
                recentDeleteInfoList.add(pathInfo.get(photoInfo.path));
            }

            // With 450 photos, events go out at 200 and 400, and the remaining 50 go out after the
            // loop.
            if (recentDeleteInfoList.size() < 200) {
                continue;
            }

            // Moved files get their recent-delete rows updated by hide path, their MediaStore rows
            // removed and their WxImageCache rows deleted.
            if (deleteSuccessInfos.size() > 0) {
                // db
                RecentDeleteDao.getInstance().updateByHidePath(deleteSuccessInfos);

                // mediaStore
                removeFromMediaStore(deleteSuccessInfos);

                // remove from database
                removeFromDatabase(deleteSuccessNeedDeleteFromDb);

                deleteSuccessInfos.clear();
                deleteSuccessNeedDeleteFromDb.clear();
            }

            // Files that could not be moved have their records updated by local path, with flag 3
            // still set.
            if (needKeepInfos.size() > 0) {
                RecentDeleteDao.getInstance().updateByLocalPath(needKeepInfos);
                needKeepInfos.clear();
            }

            if (recentDeleteInfoList.size() >= 200) {
                // notify event
                ArrayList<RecentDeleteInfo> recentDeleteInfos = new ArrayList<>(recentDeleteInfoList);
                recentDeleteResult.recentItems = recentDeleteInfos;
                EventBus.getDefault().post(recentDeleteResult);
                recentDeleteInfoList.clear();
            }
        }

        // Flushes whatever is left after the last full batch of 200.
        if (deleteSuccessInfos.size() > 0) {
            // db
            RecentDeleteDao.getInstance().updateByHidePath(deleteSuccessInfos);

            // mediaStore
            removeFromMediaStore(deleteSuccessInfos);

            removeFromDatabase(deleteSuccessNeedDeleteFromDb);

            deleteSuccessInfos.clear();
            deleteSuccessNeedDeleteFromDb.clear();
        }
        // 控制删除失败
        if (needKeepInfos.size() > 0) {
            RecentDeleteDao.getInstance().updateByLocalPath(needKeepInfos);
            needKeepInfos.clear();
        }

        if (recentDeleteInfoList.size() >= 0) {
            // notify event
            ArrayList<RecentDeleteInfo> recentDeleteInfos = new ArrayList<>(recentDeleteInfoList);
            recentDeleteResult.recentItems = recentDeleteInfos;
            EventBus.getDefault().post(recentDeleteResult);
            recentDeleteInfoList.clear();
        }


        if (null != callback) {
            if (!CollectionUtils.isCollectionEmpty(deleteFailedInfo)) {
                success = false;
                callback.onComplete(deleteFailedInfo);
            }
            callback.onFinish();
        }
        RecentDeleteManager.syncing = false;

        return success;
    }

    /**
     * 获取单个文件的最新状态
     */
    public ImageInfo getImageWithState(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Writes the computed status into the cached object itself, so other holders of the same
        // instance see it too.
        ImageInfo imageInfo = getImageById(id);
        if (imageInfo == null) {
            return null;
        }
        // When CloudImageManager.removeCacheKey returns true, the status is 2. Otherwise the
        // upload state is used, and any value other than 2 becomes -1.
        if (CloudImageManager.getInstance().removeCacheKey(imageInfo.getDisplayName())) {
            imageInfo.status = 2;
        } else {
            int state = TransmitStateManager.getInstance().getUploadState(imageInfo.path);
            if (state != 2) {
                state = -1;
            }
            imageInfo.status = state;
        }
        return imageInfo;
    }


    /**
     * Builds the next versions of both maps off the shared ones, rewrites WxImageCache with
     * exactly the given items, and swaps the maps on the app handler. The method runs on the
     * calling thread, which for scans is the worker thread.
     */
    public void updateCaches(Collection<ImageInfo> addCaches) {
        ArrayList<ImageInfo> oldImages = getImageList(0, false);
        // Working copies, so readers keep seeing the current maps until the swap.
        final HashMap<String, ImageInfo> idMap = new HashMap<>(imagesById);
        final HashMap<String, ImageInfo> nameMap = new HashMap<>(imagesByKey);
        HashMap<String, ImageInfo> oldIdMap = new HashMap<>();
        HashMap<String, ImageInfo> oldNameMap = new HashMap<>();
        for (ImageInfo image : oldImages) {
            final String id = image.getKey();
            final String name = image.getDisplayName();
            oldIdMap.put(id, image);
            oldNameMap.put(name, image);
        }
        for (ImageInfo image : addCaches) {
            final String id = image.getKey();
            final String name = image.getDisplayName();
            // An id already cached keeps its existing object. Only new ids map to the passed-in
            // object, and ids left in oldIdMap afterwards are stale and removed.
            if (oldIdMap.containsKey(id)) {
                oldIdMap.remove(id);
            } else {
                idMap.put(id, image);
            }

            if (oldNameMap.containsKey(name)) {
                oldNameMap.remove(name);
            } else {
                nameMap.put(name, image);
            }
        }
        int deleteCount = oldIdMap.size();
        if (deleteCount > 0) {
            for (String id : oldIdMap.keySet()) {
                idMap.remove(id);
            }
        }
        if (oldNameMap.size() > 0) {
            for (String name : oldNameMap.keySet()) {
                nameMap.remove(name);
            }
        }


        long t2 = System.currentTimeMillis();
        // The pref flag makes this run once. The first time a non-empty cache is rewritten, the
        // old images are also deleted from ImageDao.getInstance's table, and then the flag is
        // cleared.
        if (!CollectionUtils.isCollectionEmpty(oldImages) && PrefStore.getInstance().getBoolean("I_S_W_M_B_T_D", true)) {
            // 只执行一次，从DB中删除旧数据

            ImageDao idd = ImageDao.getInstance(AppContextHolder.appContext);
            idd.deleteBatch(oldImages);

            PrefStore.getInstance().putBoolean("I_S_W_M_B_T_D", false);
            String msg = "tobin: setWXMedia deleteImages time:" + (System.currentTimeMillis() - t2);
        }

        t2 = System.currentTimeMillis();
        // 先清空
        WxImageCache.getInstance2(AppContextHolder.appContext).deleteAll();
        // 重新加入数据
        WxImageCache.getInstance2(AppContextHolder.appContext).insertAll(new ArrayList<>(addCaches));

        // 同步刚插入数据的云端备份状态
        CloudImageManager cloudImageManager = CloudImageManager.getInstance();
        if (null != cloudImageManager) {
            cloudImageManager.syncBackupState(new ArrayList<>(addCaches), null);
        }
        String msg2 = "tobin: setWXMedia addImages time:" + (System.currentTimeMillis() - t2);

        // The maps are cleared and refilled on the app handler, followed by a WxMediaImageGroup of
        // static images, the same event populateCache posts.
        AppManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                WeChatMediaSyncManager.this.imagesById.clear();
                WeChatMediaSyncManager.this.imagesById.putAll(idMap);
                WeChatMediaSyncManager.this.imagesByKey.clear();
                WeChatMediaSyncManager.this.imagesByKey.putAll(nameMap);
                WxMediaImageGroup group = new WxMediaImageGroup(1);
                group.images = getImageList(1, false);
                EventBus.getDefault().post(group);
            }
        });

    }

}
