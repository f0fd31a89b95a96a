/*
 * Keeps an in-memory catalogue of media folders on mounted storage, keyed by upper-case path, and
 * mirrors it to the folder table through FolderDao. allFolders holds every known directory,
 * including ones with no images, while visibleFolders holds only those with images plus two
 * virtual entries for all videos and all GIFs; putFolder writes one FolderInfo object into both
 * maps, so a change to its fields shows in either. The first sync builds the catalogue from native
 * scans or from the stored table. Later syncs run one at a time on a worker HandlerThread: they
 * compare each directory's lastModified with the stored stamp, rescan changed directories, queue
 * newly found subdirectories, write the differences to the table, and post a FlagEvent on the main
 * thread. Readers such as getFolderInfos take copies of visibleFolders under the class lock.
 */
package com.tencent.gallerymanager.cloud;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.database.FolderDao;
import com.tencent.gallerymanager.event2.FlagEvent;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.scan.app.ScanAppItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.picscanner.JniUtil;
import com.tencent.picscanner.ScanObjectInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Singleton whose instance monitor guards syncImpl, markFoldersDeleted and deleteFolders, while
 * the FolderManager.class lock guards visibleFolders and instance creation.
 */
public class FolderManager {
    private static final String TAG = "c";
    /**
     * Volatile so the double-checked getInstance never hands out a partly built object.
     */
    private static volatile FolderManager instance;

    /**
     * Every directory the manager knows about, keyed by getUpperCasePath, including directories
     * whose imageCount is 0; syncImpl walks it to find changed or vanished directories.
     */
    private HashMap<String, FolderInfo> allFolders;
    /**
     * Directories that currently have images, plus the virtual video and GIF entries; writes and
     * copies happen under the FolderManager.class lock so the UI thread can read it while the
     * worker syncs.
     */
    private HashMap<String, FolderInfo> visibleFolders;

    /**
     * Rows to insert, update and delete, collected during one syncImpl pass and written by
     * flushToDb only when that pass found a change.
     */
    private HashMap<String, FolderInfo> pendingInsert;
    private HashMap<String, FolderInfo> pendingUpdate;
    private HashMap<String, FolderInfo> pendingDelete;

    /**
     * Posts the change event so EventBus subscribers are notified on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, the next syncFromImageMgr pass rescans folders even when their lastModified
     * matches the stored stamp; that method sets it back to false afterwards.
     */
    public static boolean forceSync;
    /**
     * Directories found by syncFolderContent that allFolders doesn't contain yet; created on first
     * use and drained at the end of syncImpl.
     */
    private Deque<File> addQueue;

    /**
     * A single worker thread, so queued syncs run one after another on it and never overlap there.
     */
    private HandlerThread workerThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority("fold_mgr_2_thread", 19);
    private Handler workerHandler;


    /**
     * The thread is started before getLooper is called because HandlerThread.getLooper returns
     * null for a thread that is not alive.
     */
    private FolderManager() {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message code 0 is the only one handled; requestSync and requestSyncDelayed both
                // send it, and returning false lets the plain Handler fall through to its empty
                // default handleMessage.
                if (msg.what == 0) {
                    long startTime = System.currentTimeMillis();
                    syncImpl();
                    String syncTimeLog = "morgan:syncImpl:time:" + (System.currentTimeMillis() - startTime);
                }
                return false;
            }
        });
    }

    /**
     * Runs one incremental pass on the worker thread. The video and GIF entries are rebuilt first,
     * existing directories are checked next, and only after that loop are queued new directories
     * added to allFolders, because putting into allFolders while its entry iterator is live would
     * throw ConcurrentModificationException.
     */
    private synchronized void syncImpl() {
        boolean someThingChanged = false;
        long t0 = System.currentTimeMillis();

        // Triggers the full initFolders build when either map is empty, so the first pass can take
        // far longer than later ones.
        HashMap<String, FolderInfo> folders = getAllFolders();
        Iterator<Map.Entry<String, FolderInfo>> iterFolder = folders.entrySet().iterator();
        String folderCountLog = "morgan:syncImpl:folderCount:" + folders.size();

        // Each pass starts with empty pending maps, so only this pass's changes reach flushToDb.
        clearPendingMaps();

        // 视频相册
        FolderInfo videoFolder = allFolders.get("xx_media_type_all_video".toUpperCase());
        long videoBefore = System.currentTimeMillis();
        ArrayList<ImageInfo> videoImages = ImageManager.getInstance().getLocalImages("xx_media_type_all_video");
        String videoTimeLog = "morgan:getLocalImages:video:time:" + (System.currentTimeMillis() - videoBefore);
        removeFolder("xx_media_type_all_video".toUpperCase()); // 先删掉，再判断是否有图
        if (videoImages != null && videoImages.size() > 0) {
            // 如果有视频
            FolderInfo vFolderInfo = new FolderInfo();
            vFolderInfo.path = "xx_media_type_all_video".toUpperCase();
            vFolderInfo.signature = videoImages.get(0).path;
            vFolderInfo.imageCount = videoImages.size();
            // For the virtual entries the stamp is just the current time; the directory loop below
            // never compares it because their path has no separator.
            vFolderInfo.totalSize = System.currentTimeMillis();
            // A change is reported when there was no earlier entry or its count differs: an
            // earlier count of 12 against 12 found now reports nothing, while 12 against 13 does.
            if (videoFolder == null || videoFolder.imageCount != vFolderInfo.imageCount) {
                someThingChanged = true;
            }
            // updateFolder only touches visibleFolders; with imageCount at least 1 here the entry
            // is always put back.
            updateFolder(vFolderInfo);
        } else {
            //如果没有视频文件
            if ((videoFolder != null) && (videoFolder.imageCount > 0)) {
                // With no videos now, a change is reported only if the earlier entry showed some;
                // the entry stays out of visibleFolders.
                someThingChanged = true;
            }
        }

        // GIF相册
        FolderInfo gifFolder = allFolders.get("xx_media_type_all_gif".toUpperCase());
        // Same steps as the video block, applied to the GIF entry.
        long gifBefore = System.currentTimeMillis();
        ArrayList<ImageInfo> gifImages = ImageManager.getInstance().getLocalImages("xx_media_type_all_gif");
        String gifTimeLog = "morgan:getLocalImages:gif:time:" + (System.currentTimeMillis() - gifBefore);
        removeFolder("xx_media_type_all_gif".toUpperCase()); // 先删掉，再判断是否有图
        if (gifImages != null && gifImages.size() > 0) {
            // 如果有GIF
            FolderInfo gFolderInfo = new FolderInfo();
            gFolderInfo.path = "xx_media_type_all_gif".toUpperCase();
            gFolderInfo.signature = gifImages.get(0).path;
            gFolderInfo.imageCount = gifImages.size();
            gFolderInfo.totalSize = System.currentTimeMillis();
            if (gifFolder == null || gifFolder.imageCount != gFolderInfo.imageCount) {
                someThingChanged = true;
            }
            updateFolder(gFolderInfo);
        } else {
            //如果没有GIF文件
            if ((gifFolder != null) && (gifFolder.imageCount > 0)) {
                someThingChanged = true;
            }
        }


        String beforeWhileLog = "morgan:beforeWhile:time:" + (System.currentTimeMillis() - gifBefore);

        long whilet1 = System.currentTimeMillis();

        int unchangeCount = 0;
        int handleCount = 0;
        int deleteCount = 0;

        // For each known directory: skip virtual entries, count it unchanged when its lastModified
        // equals the stored stamp, rescan it when the stamp differs, and drop it when the
        // directory no longer exists.
        while (iterFolder.hasNext()) {
            Map.Entry<String, FolderInfo> entry = iterFolder.next();
            String path = entry.getValue().path;
            FolderInfo folderInDB = entry.getValue();

            File folder = new File(path);
            // Virtual entries such as the video and GIF albums have no separator in their path and
            // are never checked on disk.
            if (!path.contains(File.separator)) {
                // 如果存在虚拟目录
                continue;
            }

            if (folder.exists()) {
                long dbDate = folderInDB.totalSize;
                long folderDate = folder.lastModified();

                // Only the directory's own lastModified is compared, not its files' times; a
                // stored 5000 against a current 8000 sends the folder through syncFolderContent.
                if (dbDate == folderDate) {
                    unchangeCount++;
                } else {
                    handleCount++;
                    // The new stamp is stored before the rescan; when the folder still has images,
                    // updateFolder's refreshFolder sets it again to the same lastModified.
                    folderInDB.totalSize = folderDate; // 同步到DB
                    syncFolderContent(folder, folderInDB); // 同步文件夹中的内容
                    // The same object stays in allFolders, so the in-memory entry and the queued
                    // update row are one and the same.
                    pendingUpdate.put(path.toUpperCase(), folderInDB);
                    someThingChanged = true;
                }
            } else {
                // Removing through the iterator is what lets this loop delete from allFolders
                // without ConcurrentModificationException.
                iterFolder.remove();
                // 如果目录不存在了，移除
                String deleteLog = "morgan:delete:" + path.toUpperCase();
                synchronized (FolderManager.class) {
                    // removeFolder takes the same class lock again; Java monitors are reentrant,
                    // so the nested lock does not block.
                    if (visibleFolders.containsKey(path.toUpperCase())) {
                        removeFolder(path.toUpperCase());
                    }
                }
                pendingDelete.put(path.toUpperCase(), folderInDB);
                someThingChanged = true;
                deleteCount++;
            }
        }

        String whileTimeLog = "morgan:while:time:" + (System.currentTimeMillis() - whilet1);

        long handleAddQueueTime1 = System.currentTimeMillis();
        // Draining with pollFirst while syncFolderContent can append more directories means
        // subdirectories of new directories are handled in this same pass, level by level.
        if (!CollectionUtils.isCollectionEmpty(addQueue)) {
            int handleFolderCount = 0;
            while (!addQueue.isEmpty()) {
                File folder = addQueue.pollFirst();
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.path = folder.getAbsolutePath();
                folderInfo.totalSize = folder.lastModified();
                syncFolderContent(folder, folderInfo);
                putFolder(folderInfo);
                // The queue is only filled by syncFolderContent calls made after someThingChanged
                // is already true, so these inserts always reach flushToDb below; each new
                // directory gets a row whether or not it holds images.
                pendingInsert.put(folderInfo.getUpperCasePath(), folderInfo);
                handleFolderCount++;
            }

            String addCountLog = "morgan:handleAddQueue:count:" + handleFolderCount;
        }
        String addTimeLog = "morgan:handleAddQueue:time:" + (System.currentTimeMillis() - handleAddQueueTime1);

        String.format(Locale.CHINA, "morgan:syncImpl:unchangeCount:%d;handleCount:%d;deleteCount:%d;", unchangeCount, handleCount, deleteCount);

        // Writes the pending rows and posts FlagEvent(1) with enabled set; a pass with no change
        // touches neither the table nor subscribers.
        if (someThingChanged) {
            flushToDb();
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FlagEvent event = new FlagEvent(1);
                        event.enabled = true;
                        EventBus.getDefault().post(event);
                    }
                });
            }
        }
    }

    /**
     * Fills name, sort weight, image count, cover path and stamp for one folder. Ordinary folders
     * are counted with a native scan of their files and get a cover from pickCoverIndex, which
     * uses mapImage as a cache of known taken dates; folders where isVideo or isGif is true take
     * count and cover from ImageManager's video or GIF list instead. A null native result counts
     * as zero images.
     */
    private void scanFolder(HashMap<String, ImageInfo> mapImage, ArrayList<ScanAppItem> albumList, FolderInfo folder) {
        if (null != folder) {
            applyFolderName(folder, albumList);
            if (!folder.isVideo() && !folder.isGif()) {
                File folderFile = new File(folder.path);
                folder.totalSize = folderFile.lastModified();
                ArrayList<ScanObjectInfo> objectInfos = JniUtil.scanFolderEx(folder.path, 0, 17);
                if (objectInfos != null) {
                    String scanCountLog = "morgan:jni scan count:" + objectInfos.size();
                    if (objectInfos.size() > 0) {
                        int coverIndex = pickCoverIndex(mapImage, objectInfos);
                        if ((coverIndex >= 0) && (coverIndex < objectInfos.size())) {
                            folder.signature = objectInfos.get(coverIndex).mFilePath;
                        }
                    }

                    // The count is everything scanFolderEx returned, whatever its file type.
                    folder.imageCount = objectInfos.size();
                } else {
                    folder.imageCount = 0;
                }
            } else {
                ArrayList<ImageInfo> videoFiles;
                if (folder.isVideo()) {
                    videoFiles = ImageManager.getInstance().getLocalImages("xx_media_type_all_video");
                } else {
                    videoFiles = ImageManager.getInstance().getLocalImages("xx_media_type_all_gif");
                }

                if ((videoFiles != null) && (videoFiles.size() > 0)) {
                    folder.signature = videoFiles.get(0).path;
                    folder.imageCount = videoFiles.size();
                } else {
                    folder.imageCount = 0;
                }
            }
        }
    }

    /**
     * Sets the display name to the last path segment, then, for the first album entry whose mPath
     * ends the folder path (case ignored), uses that entry's mName and a weight favouring earlier
     * entries: with three entries, a match on the first gives sortIndex 3 and on the third gives
     * 1. Without a match sortIndex keeps its previous value.
     */
    private void applyFolderName(FolderInfo folder, ArrayList<ScanAppItem> albumList) {
        // 将相册名称和排序设置上
        if (null != folder) {
            // 设置默认名字与排序权重
            folder.name = (new File(folder.path)).getName();

            if (null != albumList) {
                for (int i = 0; i < albumList.size(); ++i) {
                    if (folder.path.toLowerCase().endsWith(albumList.get(i).mPath.toLowerCase())) {
                        folder.name = albumList.get(i).mName;
                        folder.sortIndex = albumList.size() - i;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same file count and cover choice as scanFolder's ordinary branch, but with no taken-date
     * cache, so every JPEG's date comes from EXIF, and without touching name or sort weight.
     */
    private void refreshFolder(FolderInfo folder) {
        // 刷新目录信息
        if (null != folder) {
            File folderFile = new File(folder.path);
            folder.totalSize = folderFile.lastModified();

            ArrayList<ScanObjectInfo> objectInfos = JniUtil.scanFolderEx(folder.path, 0, 17);
            if (objectInfos != null) {
                if (objectInfos.size() > 0) {
                    // 寻找照片挑中下标
                    int coverIndex = pickCoverIndex(null, objectInfos);
                    if ((coverIndex >= 0) && (coverIndex < objectInfos.size())) {
                        folder.signature = objectInfos.get(coverIndex).mFilePath;
                    }
                }

                folder.imageCount = objectInfos.size();
            } else {
                folder.imageCount = 0;
            }
        }
    }

    /**
     * Depth-first walk with an explicit stack from each mounted storage root, collecting every
     * valid directory with its lastModified stamp whether or not it holds media. A directory
     * failing isValidFolder is skipped together with everything beneath it, since its children are
     * never pushed.
     */
    private ArrayList<FolderInfo> scanDirsJava() {
        long t1 = System.currentTimeMillis();

        ArrayList<String> storagePaths = FileUtils.getMountedStoragePaths(AppContextHolder.appContext);
        ArrayList<FolderInfo> newFolders = new ArrayList<>();

        if ((storagePaths != null) && (storagePaths.size() > 0)) {
            Stack<File> stacks = new Stack<>();
            for (int i = 0; i < storagePaths.size(); ++i) {
                File root = new File(storagePaths.get(i));
                stacks.push(root);
            }

            while (!stacks.empty()) {
                File temp = stacks.pop();
                String folderPath = temp.getAbsolutePath();
                if (!isValidFolder(temp)) {
                    continue;
                }

                FolderInfo folderInfo = new FolderInfo();
                folderInfo.path = folderPath;
                folderInfo.totalSize = temp.lastModified();

                File[] folders = temp.listFiles();
                if (folders != null) {
                    for (File f : folders) {
                        if (f.isDirectory()) {
                            stacks.push(f);
                        }
                    }
                }
                newFolders.add(folderInfo);
            }
        }
        String costLog = "getDirsJava  getPicFolder:time = " + (System.currentTimeMillis() - t1);
        return newFolders;
    }

    /**
     * Asks the native layer for all directories under each mounted root, passing each of the two
     * extra paths under that root only when it exists and null otherwise. Each result becomes a
     * FolderInfo with only path and stamp set.
     */
    private ArrayList<FolderInfo> scanDirsNative() {
        ArrayList<String> storagePaths = FileUtils.getMountedStoragePaths(AppContextHolder.appContext);

        ArrayList<FolderInfo> newFolders = new ArrayList<>();

        if ((storagePaths != null) && (storagePaths.size() > 0)) {
            for (int i = 0; i < storagePaths.size(); ++i) {
                long t1 = System.currentTimeMillis();

                String tencentPath = storagePaths.get(i) + "/tencent/micromsg";
                String weChatPath = tencentPath + "/weixin";
                String[] tencentPathEx = new File(tencentPath).exists() ? new String[]{tencentPath} : null;
                String[] weChatPathEx = new File(weChatPath).exists() ? new String[]{weChatPath} : null;
                ArrayList<ScanObjectInfo> infos = JniUtil.getAllFolder(storagePaths.get(i), tencentPathEx, weChatPathEx);
                String costLog = "morgan:getDirsNative:time:" + (System.currentTimeMillis() - t1) + ";" + "count:" + (infos == null ? 0 : infos.size());
                if (!CollectionUtils.isCollectionEmpty(infos)) {
                    for (ScanObjectInfo o : infos) {
                        FolderInfo folderInfo = new FolderInfo();
                        folderInfo.path = o.mFilePath;
                        // Scaled to milliseconds so it matches File.lastModified, which syncImpl
                        // compares it with; 1700 becomes 1700000.
                        folderInfo.totalSize = o.mModifyDate * 1000L; //转成毫秒
                        newFolders.add(folderInfo);
                    }
                }
            }
        }
        return newFolders;
    }

    /**
     * Rebuilds through initFolders whenever either map is missing or empty, which includes the
     * case where no folder has images, so with no visible folders each call repeats the full
     * build.
     */
    private HashMap<String, FolderInfo> getAllFolders() {
        if ((null == allFolders) || allFolders.size() < 1 || (null == visibleFolders) || visibleFolders.size() < 1)
            initFolders();

        return allFolders;
    }

    /**
     * Picks the index of the newest file as the cover. Files with a cached taken date, and
     * non-JPEG files, are ranked by that date or by mModifyDate; JPEG files without a cached date
     * are ranked by EXIF dates read in one batch, falling back to mModifyDate when a date is
     * empty. The EXIF winner is used only when strictly newer than the other winner.
     */
    private int pickCoverIndex(HashMap<String, ImageInfo> mapImage, ArrayList<ScanObjectInfo> files) {
        if (CollectionUtils.isCollectionEmpty(files)) {
            // An empty list gives 0; both callers only pass lists with at least one file.
            return 0;
        }
        int coverIndexEx = 0;
        long maxTimeEx = 0;
        // 所有JPEG格式的文件
        int exifCoverIndex = -1;
        long exifMaxTime = 0;
        ArrayList<String> pathNeedGetExif = new ArrayList<>();
        ArrayList<Integer> oriIndicesNeedGetExif = new ArrayList<>();

        for (int i = 0; i < files.size(); ++i) {
            // 查看是否有缓存
            long tDate = 0;
            if (null != mapImage)
                tDate = ImageInfoUtils.getTakenDate(mapImage.get(files.get(i).mFilePath.toUpperCase()));

            ImageInfo info = new ImageInfo();
            info.path = files.get(i).mFilePath;

            if ((tDate == 0) && ImageInfoUtils.isJpeg(info)) {
                pathNeedGetExif.add(files.get(i).mFilePath);
                oriIndicesNeedGetExif.add(i);
            } else {
                if (tDate == 0) {
                    tDate = files.get(i).mModifyDate;
                }
                if (maxTimeEx <= tDate) {
                    // 要用<=号，大部分情况下时间相同，打算取文件夹下相同时间最大的那个
                    coverIndexEx = i;
                    maxTimeEx = tDate;
                }
            }
        }

        // 获取所有的exif信息
        if (!CollectionUtils.isCollectionEmpty(pathNeedGetExif)) {
            String[] strArr = pathNeedGetExif.toArray(new String[0]);
            long before = System.currentTimeMillis();
            String[] exifDates = ImageInfoUtils.readExifDates(strArr);


            String exifCostLog = "morgan:JniUtil.getExifTimeEx:time:" + (System.currentTimeMillis() - before);
            int maxTimeIndex = -1;
            if (exifDates != null && exifDates.length > 0) {
                for (int k = 0; k < exifDates.length; k++) {
                    String exifDate = exifDates[k];
                    long exifDateStamp = 0;
                    if (TextUtils.isEmpty(exifDate)) {
                        exifDateStamp = files.get(oriIndicesNeedGetExif.get(k)).mModifyDate;
                    } else {
                        // Divided by 1000 so the EXIF time is compared on the same scale as
                        // mModifyDate.
                        exifDateStamp = TimelineDateUtil.parseColonDateTime(exifDate) / 1000;
                    }
                    if (exifMaxTime <= exifDateStamp) {// 要用<=号，大部分情况下时间相同，打算取文件夹下相同时间最大的那个
                        maxTimeIndex = k;
                        exifMaxTime = exifDateStamp;
                    }
                }
            }
            if (maxTimeIndex >= 0) {
                exifCoverIndex = oriIndicesNeedGetExif.get(maxTimeIndex);
            }
        }

        // Two non-JPEG files stamped 100 and 100 plus a JPEG with no cached date whose EXIF time
        // is 150: the first loop ends at index 1 because ties move forward, the EXIF loop picks
        // index 2, and 150 > 100 returns 2; an EXIF time of 100 would tie and return 1.
        if (exifCoverIndex >= 0 && exifMaxTime > maxTimeEx)
            return exifCoverIndex;
        else
            return coverIndexEx;
    }

    /**
     * Creates the queue on first use; a null file is ignored.
     */
    private void addDirToQueue(File file) {
        if (file == null) {
            return;
        }
        String addDirLog = "morgan:handleAddDir:" + file.getAbsolutePath();
        if (addQueue == null) {
            addQueue = new ArrayDeque<>();
        }
        addQueue.add(file);
    }

    /**
     * Refreshes one directory. Each valid direct subdirectory missing from allFolders is queued
     * for syncImpl to add, and the files the native scan finds directly in the folder give the
     * image count and the cover, which is the first entry after sorting with
     * ImageManager.AbsImageInfoDateComparator. A folder with files goes through updateFolder; one
     * without is removed from visibleFolders but stays in allFolders. It returns without changes
     * when the folder is missing or cannot be listed.
     */
    private void syncFolderContent(File folder, FolderInfo folderInfo) {
        if (folder == null || !folder.exists() || folderInfo == null) {
            return;
        }

        String folderPath = folder.getAbsolutePath();
        File[] folderFiles = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname != null && pathname.isDirectory();
            }
        });

        if (folderFiles == null) {
            return;
        }

        // A live view of allFolders; nothing is added to allFolders until syncImpl drains the
        // queue, so the view stays stable during this method.
        Set<String> allFolderKeys = allFolders.keySet();
        Set<ImageInfo> imageInfoSet;

        Set<ImageInfo> dbImages = null;
        if (CollectionUtils.isCollectionEmpty(dbImages)) {
            imageInfoSet = new HashSet<>();
        } else {
            imageInfoSet = null;
            for (Iterator<ImageInfo> iterator = dbImages.iterator(); iterator.hasNext(); ) {
                ImageInfo imageInfo = iterator.next();
                boolean imageExist = false;
                if (!TextUtils.isEmpty(imageInfo.path)) {
                    File imageFile = new File(imageInfo.path);
                    if (imageFile.exists()) {
                        imageExist = true;
                    }
                }
                if (!imageExist) {
                    iterator.remove();
                }
            }
        }


        for (File folderFile : folderFiles) {

            if (folderFile.isDirectory() && isValidFolder(folderFile)) {
                // Keys are upper-case paths, so the lookup upper-cases too, and a subdirectory
                // already known is never queued again.
                if (!allFolderKeys.contains(folderFile.getAbsolutePath().toUpperCase())) {
                    // 将新增的文件夹加入待添加队列
                    addDirToQueue(folderFile);
                }
            }
        }

        // 获取下一级目录中的文件
        ArrayList<ScanObjectInfo> lastLeveFiles = JniUtil.scanFolderEx(folderPath, 0, 17);
        if (lastLeveFiles != null) {
            for (ScanObjectInfo scanObjectInfo : lastLeveFiles) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.type = 0;
                imageInfo.path = scanObjectInfo.mFilePath;
                imageInfo.modifyTime = scanObjectInfo.mModifyDate;
                // Only files with a recognised type, where getFileType isn't -1, are counted.
                if (!imageInfoSet.contains(imageInfo) && ImageInfoUtils.getFileType(imageInfo) != -1) {
                    imageInfoSet.add(imageInfo);
                }
            }
        }

        // For ordinary folders, updateFolder's refreshFolder may replace this with its own count
        // of everything scanFolderEx returned.
        folderInfo.imageCount = imageInfoSet.size();

        if (!CollectionUtils.isCollectionEmpty(imageInfoSet)) {
            ArrayList<ImageInfo> tempImages = new ArrayList<>(imageInfoSet);
            Collections.sort(tempImages, new ImageManager.AbsImageInfoDateComparator());
            folderInfo.signature = tempImages.get(0).path;

            updateFolder(folderInfo);
        } else {
            // removeFolder upper-cases the raw path itself.
            removeFolder(folderPath);
        }
    }

    /**
     * Creates each pending map on first use and empties it afterwards.
     */
    private void clearPendingMaps() {
        if (null == pendingInsert) {
            pendingInsert = new HashMap<>();
        } else {
            pendingInsert.clear();
        }

        if (null == pendingDelete) {
            pendingDelete = new HashMap<>();
        } else {
            pendingDelete.clear();
        }

        if (null == pendingUpdate) {
            pendingUpdate = new HashMap<>();
        } else {
            pendingUpdate.clear();
        }
    }

    /**
     * 初始化所有目录信息
     */
    private void initFolders() {
        // Builds the catalogue one of two ways: when the preference flag is false and the table
        // has rows, the stored rows go through putFolder, which rescans each folder with images;
        // otherwise a full scan runs and its result is written with saveAllToDb. The flag defaults
        // to true, so the first build scans, and it turns false only once a scan finds a visible
        // folder.
        if (null == allFolders) {
            allFolders = new HashMap<>();
        }

        if (null == visibleFolders) {
            visibleFolders = new HashMap<>();
        }

        // 使用db还是jni初始化
        ArrayList<FolderInfo> folderDatas = FolderDao.getInstance(AppContextHolder.appContext).loadAllFolders();
        if (!PrefStore.getInstance().getBoolean("F_M_2_F_S", true) && !CollectionUtils.isCollectionEmpty(folderDatas)) {
            // 通过缓存来初始化
            for (FolderInfo folderInfo : folderDatas) {
                putFolder(folderInfo);
            }
        } else {
            long startTime = System.currentTimeMillis();
            loadFoldersFromJni();
            String jniCountLog = "morgan:initFromDB:jni:count:" + visibleFolders.size();

            if (visibleFolders.size() > 0) {
                // 如果正好扫描出来了
                PrefStore.getInstance().putBoolean("F_M_2_F_S", false);
            }
            String jniTimeLog = "morgan:initMediaFolderFromJni:time:" + (System.currentTimeMillis() - startTime);

            startTime = System.currentTimeMillis();
            // syncFromImageMgr iterates visibleFolders and removes from it directly, so it runs
            // under the class lock that readers also take.
            synchronized (FolderManager.class) {
                syncFromImageMgr();
            }
            String imageMgrTimeLog = "morgan:syncFolderInfoFromImageMgr:time:" + (System.currentTimeMillis() - startTime);

            long t2 = System.currentTimeMillis();
            // initFromScan only adds directories not yet in allFolders, so folders found by the
            // picture scan keep their counts.
            initFromScan();
            String scanTimeLog = "morgan:initFromScan:time:" + (System.currentTimeMillis() - t2);

            t2 = System.currentTimeMillis();
            // Inserts every entry of allFolders, including empty directories, so builds loaded
            // from the table still know them.
            saveAllToDb();
            String storeTimeLog = "morgan:store2DB:time:" + (System.currentTimeMillis() - t2);
        }
    }

    /**
     * Adds each directory found on storage that allFolders lacks, with imageCount forced to 0, so
     * it lands in allFolders only and is checked by later syncs. The native scan is tried first;
     * any Throwable, including a native library link error, switches to the Java walk.
     */
    private void initFromScan() {
        if (null == allFolders) {
            allFolders = new HashMap<>();
        }

        if (null == visibleFolders) {
            visibleFolders = new HashMap<>();
        }

        ArrayList<FolderInfo> newFolders;
        try {
            newFolders = scanDirsNative();
        } catch (Throwable e) {
            // 原生扫描失败，改用Java遍历
            newFolders = scanDirsJava();
        }

        if (!CollectionUtils.isCollectionEmpty(newFolders)) {
            for (FolderInfo folder : newFolders) {
                if (!allFolders.containsKey(folder.getUpperCasePath())) {
                    folder.imageCount = 0;
                    putFolder(folder);
                }
            }
        }
    }

    /**
     * Collects picture folders from each mounted root through the native getPicFolder, keeps
     * entries whose mType is at least 1, fills each through scanFolder using a copy of
     * ImageManager's image map as date cache, then clears visibleFolders and adds the results with
     * putFolder. All scanning happens before the clear, so visibleFolders is empty only briefly.
     */
    private void loadFoldersFromJni() {
        long t1 = System.currentTimeMillis();
        ArrayList<String> storagePaths = FileUtils.getMountedStoragePaths(AppContextHolder.appContext);

        ArrayList<ScanObjectInfo> objectInfos = new ArrayList<>();
        if ((storagePaths != null) && (storagePaths.size() > 0)) {
            for (int i = 0; i < storagePaths.size(); ++i) {
                long tt1 = System.currentTimeMillis();
                ArrayList<ScanObjectInfo> arrayList = JniUtil.getPicFolder(storagePaths.get(i), 17);
                String picFolderLog = "morgan:getPicFolder:" + (System.currentTimeMillis() - tt1) + "   ;" + (arrayList == null ? 0 : arrayList.size());
                if (arrayList == null || arrayList.size() <= 0) {
                    continue;
                }
                objectInfos.addAll(arrayList);
            }
        }
        String totalLog = "watch loadImageFolders" + "  getPicFolder time: = " + (System.currentTimeMillis() - t1);
        HashMap<String, ImageInfo> mapImage = ImageManager.getInstance().getImageMapCopy();
        ArrayList<ScanAppItem> albumList = MediaDirectories.getAlbumEntries();

        ArrayList<FolderInfo> validFolders = new ArrayList<>();
        if (objectInfos.size() > 0) {
            for (int i = 0; i < objectInfos.size(); ++i) {
                if (objectInfos.get(i).mType < 1) {
                    continue;
                }

                FolderInfo folderInfo = new FolderInfo();
                folderInfo.path = objectInfos.get(i).mFilePath;
                // A provisional stamp; scanFolder replaces it with the directory's lastModified
                // for ordinary folders.
                folderInfo.totalSize = objectInfos.get(i).mModifyDate;

                // 扫描文件夹，进行图片数处理
                scanFolder(mapImage, albumList, folderInfo);
                validFolders.add(folderInfo);
            }
        }
        synchronized (FolderManager.class) {
            if (null == visibleFolders) {
                visibleFolders = new HashMap<>();
            }
            visibleFolders.clear();
        }

        for (int i = 0; i < validFolders.size(); ++i) {
            putFolder(validFolders.get(i));
        }
    }

    /**
     * Double-checked locking on the class; the first call also starts the worker thread through
     * the constructor.
     */
    public static FolderManager getInstance() {
        if (instance == null) {
            synchronized (FolderManager.class) {
                if (instance == null) {
                    instance = new FolderManager();
                }
            }
        }
        return instance;
    }

    /**
     * A directory is rejected when its name starts with a dot or when it contains a .nomedia file,
     * e.g. "/sdcard/.thumbs", or "/sdcard/Music" holding ".nomedia"; null is rejected too.
     */
    private boolean isValidFolder(File folder) {
        if (null == folder) {
            return false;
        }
        File file = new File(folder.getAbsolutePath() + File.separator + ".nomedia");
        return !folder.getName().startsWith(".") && !file.exists();
    }

    /**
     * Always records the folder in allFolders, and in visibleFolders only when imageCount > 0.
     */
    private void putFolder(FolderInfo info) {
        allFolders.put(info.getUpperCasePath(), info);
        updateFolder(info);
    }

    /**
     * Shows a folder only when imageCount is above zero; a zero count leaves any existing visible
     * entry in place, so callers use removeFolder to hide one. Ordinary folders are first
     * rescanned by refreshFolder, which rewrites count, cover and stamp, then named and weighted
     * by applyFolderName.
     */
    private void updateFolder(FolderInfo folder) {
        if (folder.imageCount > 0) {
            // 有图的目录才显示
            ArrayList<ScanAppItem> albumList = MediaDirectories.getAlbumEntries();
            if (!folder.isGif())
                if (!folder.isVideo())
                    refreshFolder(folder);

            applyFolderName(folder, albumList);

            synchronized (FolderManager.class) {
                visibleFolders.put(folder.getUpperCasePath(), folder);
            }
        }
    }

    /**
     * Upper-cases the key itself, so callers may pass raw paths; only visibleFolders changes.
     */
    private void removeFolder(String path) {
        synchronized (FolderManager.class) {
            visibleFolders.remove(path.toUpperCase());
        }
    }

    /**
     * Writes inserts, then deletes, then updates, clearing each map after its write.
     */
    private void flushToDb() {
        FolderDao folderDao = FolderDao.getInstance(AppContextHolder.appContext);
        if ((null != pendingInsert) && (pendingInsert.size() > 0)) {
            folderDao.insertFolders(pendingInsert.values());
            pendingInsert.clear();
        }

        if ((null != pendingDelete) && (pendingDelete.size() > 0)) {
            folderDao.deleteFolders(pendingDelete.values());
            pendingDelete.clear();
        }

        if ((null != pendingUpdate) && (pendingUpdate.size() > 0)) {
            folderDao.updateFolders(pendingUpdate.values());
            pendingUpdate.clear();
        }
    }

    private void saveAllToDb() {
        if ((null != allFolders) && (allFolders.size() > 0)) {
            FolderDao folderDao = FolderDao.getInstance(AppContextHolder.appContext);
            folderDao.insertFolders(allFolders.values());
        }
    }

    /**
     * Rescans every visible folder with ImageManager's image map as date cache, drops entries left
     * with no images, and adds virtual video and GIF entries when the map had none and
     * ImageManager has such files. It is called under the FolderManager.class lock because it
     * iterates and removes from visibleFolders directly.
     */
    private void syncFromImageMgr() {
        long t1 = System.currentTimeMillis();

        Iterator<Map.Entry<String, FolderInfo>> iterFolder = visibleFolders.entrySet().iterator();
        HashMap<String, ImageInfo> mapImage = ImageManager.getInstance().getImageMapCopy();
        ArrayList<ScanAppItem> albumList = MediaDirectories.getAlbumEntries();
        FolderInfo videoFolderInfo = null;
        FolderInfo gifFolderInfo = null;
        while (iterFolder.hasNext()) {
            FolderInfo folderInfo = iterFolder.next().getValue();
            // Video and GIF entries are remembered so only the missing ones are created after the
            // loop.
            if (folderInfo.isVideo() || folderInfo.isGif()) {
                scanFolder(mapImage, albumList, folderInfo);
                if (folderInfo.isVideo()) {
                    videoFolderInfo = folderInfo;
                } else {
                    gifFolderInfo = folderInfo;
                }
                if (folderInfo.imageCount <= 0) {
                    iterFolder.remove();
                }
                continue;
            }

            scanFolder(mapImage, albumList, folderInfo);
            if (folderInfo.imageCount <= 0) {
                iterFolder.remove();
                continue;
            }

            if (!forceSync) {
                // 如果目录没有更新,那么这个目录下的图片也没变化
                File file = new File(folderInfo.path);
                if (file.lastModified() == folderInfo.totalSize)
                    continue;
            }

            scanFolder(mapImage, albumList, folderInfo);
        }

        // Reset after one pass, so a set forceSync affects only one run of this method.
        forceSync = false;

        String elapseLog = "syncFolder 11 time elapse= " + (System.currentTimeMillis() - t1);
        // 视频
        if (videoFolderInfo == null) {
            ArrayList<ImageInfo> tempImages = ImageManager.getInstance().getLocalImages("xx_media_type_all_video");
            if (tempImages != null && tempImages.size() > 0) {
                videoFolderInfo = new FolderInfo();
                // Stored with a lower-case path but keyed by getUpperCasePath, like the other
                // entries.
                videoFolderInfo.path = "xx_media_type_all_video";
                applyFolderName(videoFolderInfo, albumList);
                if ((null != tempImages) && (tempImages.size() > 0)) {
                    videoFolderInfo.signature = tempImages.get(0).path;

                    videoFolderInfo.imageCount = tempImages.size();
                } else {
                    videoFolderInfo.imageCount = 0;
                }

                // The stamp is the current time, as syncImpl also uses for these entries.
                videoFolderInfo.totalSize = System.currentTimeMillis();
                visibleFolders.put(videoFolderInfo.getUpperCasePath(), videoFolderInfo);
            }
        }
        // GIF
        if (gifFolderInfo == null) {
            ArrayList<ImageInfo> tempImages = ImageManager.getInstance().getLocalImages("xx_media_type_all_gif");
            if (tempImages != null && tempImages.size() > 0) {
                gifFolderInfo = new FolderInfo();
                gifFolderInfo.path = "xx_media_type_all_gif";
                applyFolderName(gifFolderInfo, albumList);
                if ((null != tempImages) && (tempImages.size() > 0)) {
                    gifFolderInfo.signature = tempImages.get(0).path;

                    gifFolderInfo.imageCount = tempImages.size();
                } else {
                    gifFolderInfo.imageCount = 0;
                }

                gifFolderInfo.totalSize = System.currentTimeMillis();
                visibleFolders.put(gifFolderInfo.getUpperCasePath(), gifFolderInfo);
            }
        }
    }

    /**
     * For each folder, asks ImageManager to refresh it, then zeroes the count on the stored entry
     * and sets its stamp to the directory's current lastModified, so the next syncImpl pass counts
     * it unchanged instead of rescanning it. Because putFolder put the same object into
     * visibleFolders, getFolderInfos stops listing it at once. Folders missing from allFolders are
     * only refreshed, and a sync is queued at the end.
     */
    public synchronized void markFoldersDeleted(ArrayList<FolderInfo> toDeleteFolders) {
        if (CollectionUtils.isCollectionEmpty(toDeleteFolders)) {
            return;
        }
        for (FolderInfo folderInfo : toDeleteFolders) {
            ImageManager.getInstance().refreshFolder(folderInfo.path);
            FolderInfo folderInfoInMap = allFolders.get(folderInfo.getUpperCasePath());
            if (folderInfoInMap == null) {
                continue;
            }
            folderInfoInMap.imageCount = 0;
            File toDeleteFolder = new File(folderInfo.path);
            folderInfoInMap.totalSize = toDeleteFolder.lastModified();
        }
        requestSync();
    }

    /**
     * Returns visible folders with images, sorted by FolderInfoComparator. The map copy is
     * shallow, so resetting isHidden and marking camera folders changes the stored FolderInfo
     * objects too.
     */
    public ArrayList<FolderInfo> getFolderInfos(boolean classifyCameraPhotos) {
        long t1 = System.currentTimeMillis();
        ArrayList<FolderInfo> newFolders = new ArrayList<FolderInfo>(getFolderMap().values());
        String copyTimeLog = "morgan:getFolderInfos:1:time:" + (System.currentTimeMillis() - t1);
        // Walking backwards lets remove(i) delete an element without skipping the next one.
        for (int i = newFolders.size() - 1; i >= 0; i--) {
            newFolders.get(i).isHidden = false;
            if (newFolders.get(i).imageCount <= 0) {
                newFolders.remove(i);
            } else if (classifyCameraPhotos) {
                // 分类相册处理
                if (newFolders.get(i).isCamera()) {
                    newFolders.get(i).isHidden = classifyCameraPhotos;
                }
            }
        }
        t1 = System.currentTimeMillis();
        //对数据进行排序
        Collections.sort(newFolders, new FolderInfoComparator());
        String sortTimeLog = "morgan:getFolderInfos:2:time:" + (System.currentTimeMillis() - t1);
        return newFolders;
    }

    /**
     * Returns a new map under the class lock, so callers can iterate it while the worker changes
     * visibleFolders; the FolderInfo values inside are shared, not copied.
     */
    public HashMap<String, FolderInfo> getFolderMap() {
        // 拷贝一份可见目录用于显示
        synchronized (FolderManager.class) {
            if (null == visibleFolders) {
                visibleFolders = new HashMap<>();
            }

            if (visibleFolders.size() < 1) {
                return new HashMap<>();
            }
            return new HashMap<>(visibleFolders);
        }
    }

    /**
     * Same bookkeeping as markFoldersDeleted, but asks ImageManager to delete the folder's images,
     * and calls callBack.onFinish on the calling thread before the sync is queued.
     */
    public synchronized void deleteFolders(ArrayList<FolderInfo> toDelete, final ImageManager.ImageOperationCallback callBack) {
        if (CollectionUtils.isCollectionEmpty(toDelete)) {
            return;
        }

        for (FolderInfo folderInfo : toDelete) {
            ImageManager.getInstance().deleteFolderImages(folderInfo.path);
            FolderInfo folderInfoInMap = allFolders.get(folderInfo.getUpperCasePath());
            if (folderInfoInMap == null) {
                continue;
            }
            folderInfoInMap.imageCount = 0;
            File toDeleteFolder = new File(folderInfo.path);
            folderInfoInMap.totalSize = toDeleteFolder.lastModified();
        }
        if (callBack != null) {
            callBack.onFinish();
        }
        requestSync();

    }

    /**
     * Drops any pending sync message first, so several calls made before the worker reaches them
     * collapse into one syncImpl run.
     */
    public void requestSync() {
        if (null != workerHandler) {
            workerHandler.removeMessages(0);
            workerHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Same merging, but the single remaining run waits delay milliseconds; it also replaces an
     * immediate request still waiting in the queue.
     */
    public void requestSyncDelayed(long delay) {
        if (null != workerHandler) {
            workerHandler.removeMessages(0);
            workerHandler.sendEmptyMessageDelayed(0, delay);
        }
    }


    /**
     * Order: hidden before non-hidden, then higher sortIndex, then more images. Equal folders
     * compare as 0. isHidden is the fixed-selection flag (column fix_select) that getFolderInfos
     * sets on camera folders, so they stay at the top.
     */
    public static class FolderInfoComparator implements Comparator<FolderInfo>, Serializable {
        @Override
        public int compare(FolderInfo lhs, FolderInfo rhs) {
            // A positive result puts rhs first, so a hidden rhs goes ahead of a visible lhs.
            if (rhs.isHidden && !lhs.isHidden) {
                return 1;
            } else if (!rhs.isHidden && lhs.isHidden) {
                return -1;
            }
            if (rhs.sortIndex > lhs.sortIndex) {
                return 1;
            } else if (rhs.sortIndex < lhs.sortIndex) {
                return -1;
            }
            // Ties on all three keys return 0, and Collections.sort is stable, so such folders
            // keep their order from the map copy.
            if (rhs.imageCount - lhs.imageCount > 0) {
                return 1;
            } else if (rhs.imageCount - lhs.imageCount < 0) {
                return -1;
            } else {
                return 0;
            }
        }

    }

}
