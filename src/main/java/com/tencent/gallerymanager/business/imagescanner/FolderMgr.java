/*
 * Keeps the app's set of image folders, keyed by FolderInfo.getKey(), by combining a folder
 * database with native scans of mounted storage and media lists from ImageMgr. The slow work runs
 * on a dedicated HandlerThread, driven by message codes 1 (load from the database), 2 (full scan
 * and save) and 3 (incremental sync). Each job ends by posting to the main thread, which replaces
 * folderInfoMap under its own lock, resets syncState and posts a FolderSyncEvent on EventBus.
 * loadFolderDB falls back to a full scan when it finds no usable stored folders. getFolderInfos
 * reads FolderInfoCache rather than folderInfoMap and returns a sorted copy.
 */
package com.tencent.gallerymanager.business.imagescanner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.gallerymanager.database.FolderDatabase;
import com.tencent.gallerymanager.event.FolderSyncEvent;
import com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanapp.ScanApp;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.DateFormatHelper;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.picscanner.JniUtil;
import com.tencent.picscanner.ScanObjectInfo;
import common.foundation.platform.app.base.context.AppContextHolder;

import androidx.exifinterface.media.ExifInterface;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FolderMgr {
    private static volatile FolderMgr instance = null;
    private Context context;
    /**
     * Holds the current folders keyed by FolderInfo.getKey(). It is only replaced on the main
     * thread inside synchronized(folderInfoMap), and syncFolder copies it under the same lock on
     * the worker thread.
     */
    private HashMap<String, FolderInfo> folderInfoMap;
    private Handler workerHandler;
    private Handler mainHandler;
    /**
     * Set to 0 on the main thread each time a load, scan or sync finishes.
     */
    private int syncState;
    private HandlerThread workerThread;
    /**
     * When true, the next syncFolder rescans every ordinary folder even if its directory timestamp
     * has not changed; syncFolder then sets it back to false.
     */
    public static boolean forceScan = false;

    /**
     * Created lazily with double-checked locking on a volatile field; the lock object is the
     * ImageMgr class, not FolderMgr.
     */
    public static FolderMgr getInstance() {
        if (instance == null) {
            synchronized (ImageMgr.class) {
                if (instance == null) {
                    instance = new FolderMgr();
                }
            }
        }
        return instance;
    }

    private FolderMgr() {
        context = AppContextHolder.context;

        mainHandler = new Handler(Looper.getMainLooper());
        // Priority 10 is Android's background thread priority, so folder scans run below the UI
        // thread.
        workerThread = new HandlerThread("fold_mgr_thread", 10);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                long time = System.currentTimeMillis();
                // Code 1 loads from the database, 2 does a full scan and save, and 3 does an
                // incremental sync. Because they share one looper, the jobs run one at a time in
                // the order they were queued.
                if (msg.what == 1) {
                    loadFolderDB();
                    LogUtil.d("FolderMgr", "quinn:loadFolderDB:" + (System.currentTimeMillis() - time));
                } else if (msg.what == 2) {
                    saveFolders();
                    LogUtil.d("FolderMgr", "quinn:scanFolder:" + (System.currentTimeMillis() - time));
                } else if (msg.what == 3) {
                    syncFolder();
                    LogUtil.d("FolderMgr", "quinn:syncFolder:" + (System.currentTimeMillis() - time));
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
        folderInfoMap = new HashMap<String, FolderInfo>();
    }

    /**
     * Only clears FolderInfoCache, which getFolderInfos reads; folderInfoMap is not touched.
     */
    public void clearCache() {
        FolderInfoCache.getInstance().clear();
    }

    /**
     * 移除没有内容的视频/GIF文件夹以及未选中的普通文件夹
     */
    private void filterValidFolders(ArrayList<FolderInfo> folderInfoList) {
        if (folderInfoList == null || folderInfoList.size() <= 0) {
            return;
        }
        // Walks backwards so that remove(i) only shifts items that have already been checked.
        for (int i = folderInfoList.size() - 1; i >= 0; i--) {
            if (folderInfoList.get(i).isVideo() || folderInfoList.get(i).isGif()) {
                if (folderInfoList.get(i).imageCount <= 0) {
                    folderInfoList.remove(i);
                }
            } else if (!folderInfoList.get(i).isSelected()) {
                folderInfoList.remove(i);
            }
        }
    }

    /**
     * Runs on the worker thread. If any stored folders remain after filtering, they are handed to
     * the main thread; otherwise a full scan is queued.
     */
    private void loadFolderDB() {
        long time = System.currentTimeMillis();
        final FolderDatabase foldersDB = FolderDatabase.getInstance(context);

        final ArrayList<FolderInfo> folderInfos = foldersDB.loadFolders();
        // Filtering can empty the list, and that triggers a full scan just as an empty database
        // does.
        filterValidFolders(folderInfos);
        LogUtil.d("FolderMgr", "loadFolderDB elapse time = %d", System.currentTimeMillis() - time);
        if (folderInfos != null && folderInfos.size() > 0) {
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The map is rebuilt on the main thread under its lock, so code that also
                        // locks it never sees it half filled.
                        synchronized (folderInfoMap) {
                            folderInfoMap.clear();
                            for (int i = 0; i < folderInfos.size(); i++) {
                                FolderInfo folderInfo = folderInfos.get(i);
                                folderInfoMap.put(folderInfo.getKey(), folderInfo);
                            }
                        }
                        syncState = 0;
                        EventBus.getDefault().post(new FolderSyncEvent(0));
                    }
                });
            }
        } else {
            if (workerHandler != null) {
                // No usable stored folders: queue a full scan (message 2) on the same worker
                // thread.
                workerHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * 获取所有文件夹列表
     *
     * @return ArrayList<FolderInfo>
     */
    public ArrayList<FolderInfo> getFolderInfos(boolean isFix) {
        long time = System.currentTimeMillis();
        ArrayList<FolderInfo> folderInfos = new ArrayList<FolderInfo>(FolderInfoCache.getInstance().getFolderMap().values());
        LogUtil.d("quinn", "quinn:getFolderInfos:1:time:" + (System.currentTimeMillis() - time));
        for (int i = folderInfos.size() - 1; i >= 0; i--) {
            // The new list shares its FolderInfo objects with the cache, so resetting fixSelected
            // here also changes the cached objects.
            folderInfos.get(i).fixSelected = false;
            if (folderInfos.get(i).imageCount <= 0) {
                folderInfos.remove(i);
            } else {
                // Only camera folders get fixSelected, and only when isFix is true; all others
                // keep the false set above.
                if (!isFix || !folderInfos.get(i).isCamera()) {
                    continue;
                }
                folderInfos.get(i).fixSelected = isFix;
            }
        }
        time = System.currentTimeMillis();
        Collections.sort(folderInfos, new FolderComparator());
        LogUtil.d("quinn", "quinn:getFolderInfos:2:time:" + (System.currentTimeMillis() - time));

        return folderInfos;
    }

    /**
     * Runs on the worker thread. It posts the freshly scanned folders to the main thread and then
     * writes each one to the database.
     */
    private void saveFolders() {
        final ArrayList<FolderInfo> folderInfos = loadImageFolders();
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (folderInfoMap) {
                        folderInfoMap.clear();
                        for (int i = 0; i < folderInfos.size(); i++) {
                            folderInfoMap.put(folderInfos.get(i).getKey(), folderInfos.get(i));
                        }
                    }
                    syncState = 0;
                    onDataChanged();
                    EventBus.getDefault().post(new FolderSyncEvent(0));
                }
            });
        }

        // The rows are inserted after the main-thread update has been posted, so the UI may show
        // these folders before they are stored.
        if (folderInfos != null) {
            for (int i = 0; i < folderInfos.size(); i++) {
                FolderDatabase.getInstance(context).insertFolder(folderInfos.get(i));
            }
        }
    }

    /**
     * Empty hook that saveFolders calls on the main thread after replacing the map.
     */
    public void onDataChanged() {

    }


    /**
     * Runs on the worker thread in three phases on a private copy of the map: refresh the known
     * folders, add the all-video and all-GIF folders if they are missing, then add folders found
     * by a fresh storage scan. The copy replaces folderInfoMap on the main thread only if
     * something changed.
     */
    private void syncFolder() {
        boolean isChanged = false;
        long time = System.currentTimeMillis();
        final HashMap<String, FolderInfo> folderInfoHashMap;
        synchronized (folderInfoMap) {
            // Copies the map under its lock, so the long scan below works without holding the lock
            // and without seeing the main thread's swaps.
            folderInfoHashMap = new HashMap<>(folderInfoMap);
        }

        FolderDatabase foldersDB = FolderDatabase.getInstance(context);

        Iterator<Map.Entry<String, FolderInfo>> iterator = folderInfoHashMap.entrySet().iterator();

        HashMap<String, ImageInfo> pathImageMap = ImageMgr.getInstance().getPathImageMap();
        File file;
        ArrayList<ScanApp> scanApps = ImageScannerConfig.getScanApps();
        boolean hasVideoFolder = false;
        boolean hasGifFolder = false;
        while (iterator.hasNext()) {
            Map.Entry<String, FolderInfo> entry = iterator.next();
            FolderInfo folderInfo = entry.getValue();
            if (!folderInfo.isVideo() && !folderInfo.isGif()) {
                // An ordinary folder with no images is dropped from both the copy and the
                // database.
                if (folderInfo.imageCount <= 0) {
                    iterator.remove();
                    foldersDB.deleteFolder(folderInfo);
                    isChanged = true;
                } else {
                    // Skips folders whose directory is unchanged. For example, a stored modifyTime
                    // of 1000 and a lastModified() of 1000 means no rescan, unless forceScan is
                    // set.
                    if (!forceScan) {
                        file = new File(folderInfo.path);
                        if (file.lastModified() == folderInfo.modifyTime) {
                            continue;
                        }
                    }
                    scanFolderImages(pathImageMap, scanApps, folderInfo);
                    foldersDB.updateFolder(folderInfo);
                    isChanged = true;
                }
            } else {
                // Video and GIF folders are always rescanned, because their counts come from
                // ImageMgr and not from a directory timestamp.
                scanFolderImages(pathImageMap, scanApps, folderInfo);
                if (folderInfo.imageCount <= 0) {
                    iterator.remove();
                    foldersDB.deleteFolder(folderInfo);
                    isChanged = true;
                } else {
                    foldersDB.updateFolder(folderInfo);
                }
                if (folderInfo.isVideo()) {
                    hasVideoFolder = true;
                } else {
                    hasGifFolder = true;
                }
            }
        }
        // The forced rescan applies to one sync pass only.
        forceScan = false;
        LogUtil.d("FolderMgr", "syncFolder 11 time elapse= %d", System.currentTimeMillis() - time);

        FolderInfo folderInfo;
        // Adds a synthetic all-video folder only when ImageMgr reports at least one video. Its
        // cover is the first video and its count is the list size.
        if (!hasVideoFolder) {
            ArrayList<ImageInfo> videos = ImageMgr.getInstance().getLocalImages("xx_media_type_all_video");
            if (videos != null && videos.size() > 0) {
                folderInfo = new FolderInfo();
                folderInfo.path = "xx_media_type_all_video";
                applyScanAppInfo(folderInfo, scanApps);

                if (videos != null && videos.size() > 0) {

                    folderInfo.coverPath = videos.get(0).path;
                    folderInfo.imageCount = videos.size();
                } else {
                    folderInfo.imageCount = 0;
                }

                // The synthetic folder has no directory, so its modify time is taken from the
                // current clock.
                folderInfo.modifyTime = System.currentTimeMillis();
                folderInfoHashMap.put(folderInfo.getKey(), folderInfo);
                foldersDB.insertFolder(folderInfo);
                isChanged = true;
            }
        }
        if (!hasGifFolder) {
            ArrayList<ImageInfo> gifs = ImageMgr.getInstance().getLocalImages("xx_media_type_all_gif");
            if (gifs != null && gifs.size() > 0) {
                folderInfo = new FolderInfo();
                folderInfo.path = "xx_media_type_all_gif";
                applyScanAppInfo(folderInfo, scanApps);

                if (gifs != null && gifs.size() > 0) {

                    folderInfo.coverPath = gifs.get(0).path;
                    folderInfo.imageCount = gifs.size();
                } else {
                    folderInfo.imageCount = 0;
                }

                folderInfo.modifyTime = System.currentTimeMillis();
                folderInfoHashMap.put(folderInfo.getKey(), folderInfo);
                foldersDB.insertFolder(folderInfo);
                isChanged = true;
            }
        }

        LogUtil.d("FolderMgr", "syncFolder 22 time elapse= %d", System.currentTimeMillis() - time);

        // Runs a full storage scan again. Any folder with no entry under its upper-cased path in
        // the copy is scanned, added and inserted into the database.
        ArrayList<FolderInfo> oldFolders = loadImageFolders();
        if (folderInfoHashMap != null && oldFolders != null) {
            for (int i = 0; i < oldFolders.size(); i++) {
                folderInfo = oldFolders.get(i);
                if (folderInfoHashMap.get(folderInfo.path.toUpperCase()) == null) {
                    scanFolderImages(pathImageMap, scanApps, folderInfo);
                    folderInfoHashMap.put(folderInfo.getKey(), folderInfo);
                    foldersDB.insertFolder(folderInfo);
                    isChanged = true;
                }
            }
        }

        LogUtil.d("FolderMgr", "syncFolder 33 time elapse = %d", System.currentTimeMillis() - time);

        // A final copy is needed so the posted Runnable can read the flag.
        final boolean isDataChanged = isChanged;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    syncState = 0;
                    // The map is replaced only when something changed, but an event of type 1 is
                    // always posted and carries the dataChanged flag.
                    if (isDataChanged) {
                        synchronized (folderInfoMap) {
                            folderInfoMap.clear();
                            folderInfoMap.putAll(folderInfoHashMap);
                        }
                    }

                    final FolderSyncEvent event = new FolderSyncEvent(1);
                    event.dataChanged = isDataChanged;
                    EventBus.getDefault().post(event);

                }
            });
        }
    }

    /**
     * 设置文件夹名称, 属于扫描应用列表的文件夹使用应用名称和优先级
     */
    private void applyScanAppInfo(FolderInfo folderInfo, ArrayList<ScanApp> scanApps) {
        if (folderInfo == null) {
            return;
        }
        File file = new File(folderInfo.path);
        folderInfo.name = file.getName();
        if (scanApps == null) {
            return;
        }
        for (int i = 0; i < scanApps.size(); i++) {
            if (folderInfo.path.toLowerCase().endsWith(scanApps.get(i).mPath.toLowerCase())) {
                folderInfo.name = scanApps.get(i).mName;
                folderInfo.priority = scanApps.size() - i;
                break;
            }
        }
    }

    /**
     * Video and GIF folders take their count and cover (the first item) from ImageMgr and keep
     * their modifyTime. Ordinary folders are scanned natively: modifyTime comes from the
     * directory, the count is the number of files found, and the cover is the file with the latest
     * date.
     */
    private void scanFolderImages(HashMap<String, ImageInfo> pathImageMap, ArrayList<ScanApp> scanApps, FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        applyScanAppInfo(folderInfo, scanApps);
        if (folderInfo.isVideo() || folderInfo.isGif()) {
            ArrayList<ImageInfo> videos;
            if (folderInfo.isVideo()) {
                videos = ImageMgr.getInstance().getLocalImages("xx_media_type_all_video");
            } else {
                videos = ImageMgr.getInstance().getLocalImages("xx_media_type_all_gif");
            }
            if (videos != null && videos.size() > 0) {
                folderInfo.coverPath = videos.get(0).path;
                folderInfo.imageCount = videos.size();
            } else {
                folderInfo.imageCount = 0;
            }
            return;

        }
        File file = new File(folderInfo.path);
        folderInfo.modifyTime = file.lastModified();
        ArrayList<ScanObjectInfo> pics = JniUtil.scanFolderEx(folderInfo.path, 0, 17);
        LogUtil.d("FolderMgr", "quinn:jni scan count:" + (pics == null ? 0 : pics.size()));
        long date;
        long latestDate = 0;
        int latestIndex = 0;
        if (null != pics) {
            if (pics.size() > 0) {
                for (int i = (pics.size() - 1); i >= 0; i--) {
                    if (null != pathImageMap) {
                        // The first choice of date is the one known to ImageMgr, found by the
                        // upper-cased file path; a missing map gives 0.
                        date = ImageInfoUtils.getImageDate(pathImageMap.get(pics.get(i).mFilePath.toUpperCase()));
                    } else {
                        date = 0;
                    }
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.path = pics.get(i).mFilePath;
                    // Falls back to the EXIF DateTime only for non-empty regular files. Any read
                    // or parse error is printed and leaves the date at 0.
                    if (date == 0 && ImageInfoUtils.needsExifDate(imageInfo)) {
                        try {
                            file = new File(pics.get(i).mFilePath);
                            if (null != file && file.isFile() && file.exists() && file.length() > 0) {
                                ExifInterface exifInterface = new ExifInterface(pics.get(i).mFilePath);
                                date = DateFormatHelper.parseExifDate(exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The last fallback is the file's modify date from the native scan.
                    if (date == 0) {
                        date = pics.get(i).mModifyDate;
                    }
                    // Because the loop runs from the last index down and ties pass the <= test,
                    // the lowest index wins among equal dates. For example, dates [5, 9, 9] give
                    // index 1.
                    if (latestDate <= date) {
                        latestDate = date;
                        latestIndex = i;
                    }
                }
                if (latestIndex >= 0 && latestIndex < pics.size()) {
                    folderInfo.coverPath = pics.get(latestIndex).mFilePath;
                }
            }
            // An empty scan sets the count to 0 and leaves the old coverPath as it was.
            folderInfo.imageCount = pics.size();
        } else {
            folderInfo.imageCount = 0;
        }
    }

    /**
     * Returns a non-null list of folders found on every mounted storage path. Only path and
     * modifyTime are set here; name, count and cover are filled in by scanFolderImages wherever
     * the caller runs it.
     */
    private ArrayList<FolderInfo> loadImageFolders() {
        long time = System.currentTimeMillis();
        ArrayList<String> sdcardPaths = FileUtils.getMountedStoragePaths(AppContextHolder.context);
        ArrayList<ScanObjectInfo> folderList = new ArrayList<ScanObjectInfo>();
        if (sdcardPaths != null && sdcardPaths.size() > 0) {
            for (int i = 0; i < sdcardPaths.size(); i++) {
                ArrayList<ScanObjectInfo> folderList2 = null;
                time = System.currentTimeMillis();
                folderList2 = JniUtil.scanFolderEx(sdcardPaths.get(i), 1, 17);
                LogUtil.d("quinn", "wwww quinn:  scanFolder:" + (System.currentTimeMillis() - time) + "    ;" + (folderList2 == null ? 0 : folderList2.size()));
                time = System.currentTimeMillis();
                // The list collected for each storage path comes from this getPicFolder call,
                // which replaces the value assigned just above.
                folderList2 = JniUtil.getPicFolder(sdcardPaths.get(i), 17);
                LogUtil.d("quinn", "wwww quinn:getPicFolder:" + (System.currentTimeMillis() - time) + "   ;" + (folderList2 == null ? 0 : folderList2.size()));
                if (folderList2 != null && folderList2.size() > 0) {
                    folderList.addAll(folderList2);
                }
            }
        }
        LogUtil.d("FolderMgr", "watch loadImageFolders  getPicFolder time = %d", System.currentTimeMillis() - time);
        time = System.currentTimeMillis();
        ArrayList<FolderInfo> folderInfos = new ArrayList<FolderInfo>();
        FolderInfo folderInfo;
        if (folderList.size() > 0) {
            for (int i = 0; i < folderList.size(); i++) {
                // Entries whose mType is below 1 are skipped.
                if (folderList.get(i).mType < 1L) {
                    continue;
                }
                folderInfo = new FolderInfo();
                folderInfo.path = folderList.get(i).mFilePath;
                folderInfo.modifyTime = folderList.get(i).mModifyDate;
                folderInfos.add(folderInfo);
            }
        }
        LogUtil.d("FolderMgr", "loadImageFolders updateFolderInfo time = %d", System.currentTimeMillis() - time);
        return folderInfos;
    }


    /**
     * Fixed (selected camera) folders come first, then higher priority, then more images. For
     * example, two unfixed folders with priority 3 and 10 against 3 and 4 images put the 10-image
     * folder first.
     */
    public static class FolderComparator implements Serializable, Comparator<FolderInfo> {
        @Override
        public int compare(FolderInfo o1, FolderInfo o2) {
            if (o1.fixSelected && !o2.fixSelected) {
                return -1;
            } else if (!o1.fixSelected && o2.fixSelected) {
                return 1;
            } else if (o1.priority > o2.priority) {
                return -1;
            } else if (o1.priority < o2.priority) {
                return 1;
            } else if (o1.imageCount > o2.imageCount) {
                return -1;
            } else if (o1.imageCount < o2.imageCount) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
