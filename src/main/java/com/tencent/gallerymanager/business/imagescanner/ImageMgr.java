/*
 * Keeps the app's in-memory view of local photos and videos, fills it from the app's image DB,
 * from MediaStore or from a native folder scan, and moves files to a recycle dir or deletes them.
 * Loading runs as a chain of messages on one worker thread: the DB load falls back to MediaStore,
 * and an empty MediaStore falls back to a full scan. Each loader hands its list to the main
 * thread, which fills the path, sha and timeline maps, posts an ImageEvent and starts the sha
 * pass. mWorkState gates the post methods, so only one load or sync is queued at a time. The main
 * thread resets mWorkState to free once it has applied a result.
 */
package com.tencent.gallerymanager.business.imagescanner;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tencent.gallerymanager.db.AlbumImageDB;
import com.tencent.gallerymanager.db.ImagesDB;
import com.tencent.gallerymanager.db.RecentDeleteDB;
import com.tencent.gallerymanager.business.wechatmedia.WechatMediaManager;
import com.tencent.gallerymanager.event.ImageEvent;
import com.tencent.gallerymanager.event.ImageStateEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.PathConfig;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.photobackup.sdk.hash.FileHashUtil;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.recentdelete.event.RecentDeleteEvent;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;
import com.tencent.gallerymanager.transmitcore.TransmitManager;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.story.StoryManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.datareport.reporter.DataReporter;
import com.tencent.picscanner.JniUtil;
import com.tencent.picscanner.ScanObjectInfo;
import com.tencent.qqpim.common.base.app.PhotoBackupApplication;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片数据管理
 */
public class ImageMgr {
    private static final String TAG = "ImageMgr";

    /**
     * What codes the worker Handler callback in the constructor dispatches on; each post method
     * sends one of these.
     */
    private static final int MSG_ID_LOAD_DB = 0;
    private static final int MSG_ID_LOAD_MEDIA_STORE = 1;
    private static final int MSG_ID_SCAN_ALL_FILE = 2;
    private static final int MSG_ID_SCAN_AND_POST = 3;
    private static final int MSG_ID_SYNC_IMAGES = 4;

    /**
     * Only compared by equality in this class; the post methods queue work only while the state is
     * WORK_STATE_FREE.
     */
    private static final int WORK_STATE_FREE = 0;
    private static final int WORK_STATE_SCAN = 1;
    private static final int WORK_STATE_SYNC = 2;
    private static final int WORK_STATE_DELETE = 4;

    /**
     * Written from caller threads, the worker thread and the main thread, so it is volatile and
     * each thread sees the latest value without locking.
     */
    private volatile int mWorkState;
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread never sees a
     * half-built instance.
     */
    private static volatile ImageMgr sInstance;
    private Context mContext;
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    private Handler mMainHandler;

    /**
     * Keyed by ImageInfo.getKey(); getImageByPath looks up path.toUpperCase(), and syncImages
     * drops any entry whose key is not its path in upper case. Entries here may still carry the
     * deleted flag, which getLocalImages filters out.
     */
    private final ConcurrentHashMap<String, ImageInfo> mPathImages = new ConcurrentHashMap<>(); //  所有的本地图片
    /**
     * Keyed by sha. updateShaAndCloud only inserts when the sha is absent, so the first file seen
     * keeps the slot; the load, add and WX paths overwrite it instead.
     */
    private final ConcurrentHashMap<String, ImageInfo> mShaImages = new ConcurrentHashMap<>();
    /**
     * Holds the entries of mPathImages that ImageInfoUtils.isTimelineImage accepts for mScanDirs,
     * under the same keys, so a key is removed from both maps together.
     */
    private final ConcurrentHashMap<String, ImageInfo> mTimelineImages = new ConcurrentHashMap<>();//  扫描文件夹内的图片
    /**
     * Read and replaced only inside synchronized (mWxMediaList); writers swap the whole content on
     * the main thread.
     */
    private final ArrayList<ImageInfo> mWxMediaList = new ArrayList<>();//  微信媒体文件夹内的图片
    /**
     * Read once in the constructor; scanImagesIntoMap asks ImageScannerConfig.getScanPaths()
     * afresh instead of using this field.
     */
    private ArrayList<String> mScanDirs;
    /**
     * Set on the calling thread and cleared on the main thread after the first hashing pass, so
     * calls made while that pass runs are dropped.
     */
    private boolean mIsShaRunning = false;
    /**
     * -1 until detectMediaState has seen a non-empty list, then 1 if any entry was a screenshot
     * and 0 if not; it is never reset.
     */
    public static int sDetectState = -1;


    /**
     * Builds the single worker thread that runs every queued message in order, plus a main-thread
     * Handler that the loaders use to apply results to the shared maps.
     */
    private ImageMgr() {
        mContext = PhotoBackupApplication.sContext;
        mMainHandler = new Handler(Looper.getMainLooper());
        mScanDirs = ImageScannerConfig.getScanPaths();
        mHandlerThread = new HandlerThread("image_mgr_thread");
        mHandlerThread.start();
        // Each branch times its load and reports the photo count. The first argument of
        // reportLoadTime tells the sources apart: 0 for DB, 1 for MediaStore, 2 for sync.
        mWorkHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                long startTime = 0;
                int photoCount;
                long timeUsed;
                if (msg.what == MSG_ID_LOAD_DB) {
                    startTime = System.currentTimeMillis();
                    photoCount = loadImagesFromDb();
                    timeUsed = System.currentTimeMillis() - startTime;
                    // The count reported here is the size of the DB result, or the cache size when
                    // the cache was already filled.
                    DataReporter.reportLoadTime(0, photoCount, timeUsed);
                } else if (msg.what == MSG_ID_LOAD_MEDIA_STORE) {
                    startTime = System.currentTimeMillis();
                    photoCount = loadMediaStore();
                    timeUsed = System.currentTimeMillis() - startTime;
                    DataReporter.reportLoadTime(1, photoCount, timeUsed);
                } else if (msg.what == MSG_ID_SCAN_ALL_FILE) {
                    // Runs only as the last fallback, after MediaStore returned nothing; its count
                    // is not reported.
                    scanAndSyncImages();
                } else if (msg.what == MSG_ID_SCAN_AND_POST) {
                    // The caller's tag travels in arg1 and comes back in the ImageEvent(9) that
                    // postModifyResult posts.
                    int tag = msg.arg1;
                    reloadAndPost(tag);
                } else if (msg.what == MSG_ID_SYNC_IMAGES) {
                    startTime = System.currentTimeMillis();
                    photoCount = syncImages();
                    // The sync time is reported at most once per 12 hours: 1000*60*60*12 =
                    // 43,200,000 ms, which fits in an int. With a stored time of 08:00 and a start
                    // at 19:00, the gap is 39,600,000, so no report is made and the stored time
                    // stays.
                    long lastTime = PrefStore.getInstance().getLong("T_S_I_L_TIME", 0);
                    if ((startTime - lastTime) >= 1000 * 60 * 60 * 12) {
                        PrefStore.getInstance().putLong("T_S_I_L_TIME", startTime);
                        timeUsed = System.currentTimeMillis() - startTime;
                        DataReporter.reportLoadTime(2, photoCount, timeUsed);
                    }
                }
                // False means the message counts as not handled by this callback; no handleMessage
                // override exists on this Handler, so nothing else runs.
                return false;
            }
        });
        // Runs once, when the first getInstance call builds the singleton.
        StoryManager.init();
    }

    /**
     * The first null check skips the lock on the common path, and the second check inside the lock
     * stops two racing threads from each building an instance.
     */
    public static ImageMgr getInstance() {
        if (sInstance == null) {
            synchronized (ImageMgr.class) {
                if (sInstance == null) {
                    sInstance = new ImageMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * No deleted or file-exists filter is applied, so this can exceed the size of what
     * getLocalImages returns.
     */
    public int getPathImageCount() {
        return mPathImages != null ? mPathImages.size() : 0;
    }

    public int getTimelineCount() {
        return mTimelineImages != null ? mTimelineImages.size() : 0;
    }

    /**
     * 检测是否有截屏
     */
    private void detectMediaState(ArrayList<ImageInfo> list) {
        // Makes the scan run only once per process. After the first non-empty list, sDetectState
        // is 0 or 1 and every later call returns here.
        if (sDetectState != -1 || list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // Stops at the first screenshot, so the cost is one pass only when the list holds
            // none.
            if (ImageInfoUtils.isScreenshot((AbsImageInfo) list.get(i))) {
                sDetectState = 1;
                break;
            }
        }
        if (sDetectState == -1) {
            sDetectState = 0;
        }
    }

    /**
     * 更新Sha值
     *
     * @param isNeedGetCloudImage 是否需要刷新云端数据，true：需要
     */
    public void updateShaAndCloud(boolean isNeedGetCloudImage) {
        // A call made while a pass is running is dropped, together with its isNeedGetCloudImage
        // request.
        if (mIsShaRunning) {
            return;
        }
        mIsShaRunning = true;
        // Runs on a plain new thread, not the worker Handler, so hashing can overlap with worker
        // loads and syncs touching the same maps.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The "xx_media_type_all" filter gives only non-deleted entries whose file exists,
                // sorted newest first, and it also refreshes their upload states.
                ArrayList<ImageInfo> imageInfos = getInstance().getLocalImages("xx_media_type_all");
                if (imageInfos != null) {
                    LogUtil.d(TAG, " MSG_ID_GEN_SHA imageInfos.mSize = %d", imageInfos.size());
                    long startTime = System.currentTimeMillis();
                    final ArrayList<ImageInfo> updateImageInfos = new ArrayList<>();
                    final ArrayList<ImageInfo> lateUpdateList = new ArrayList<>();
                    for (int i = 0; i < imageInfos.size(); i++) {
                        ImageInfo imageInfo = imageInfos.get(i);
                        if (TextUtils.isEmpty(imageInfo.sha)) {
                            // 200 * 1024 * 1024 = 209,715,200 bytes. Larger files without a sha
                            // are held back for a second pass, so the first cloud sync is not
                            // delayed by hashing them; a 300 MB video waits, a 5 MB photo is
                            // hashed now.
                            if (imageInfo.size > 200 * 1024 * 1024) {
                                lateUpdateList.add(imageInfo);
                            } else {
                                // Sets sha on the cached object itself, so every map that holds
                                // this ImageInfo sees the new value at once.
                                imageInfo.sha = FileHashUtil.getFileHash(new File(imageInfo.path));
                                if (!TextUtils.isEmpty(imageInfo.sha)) {
                                    updateImageInfos.add(imageInfo);
                                }
                            }
                        }
                        // Entries that already had a sha are also added here if their sha key is
                        // free. This is how the sha map fills for images loaded before their hash
                        // existed.
                        if (!TextUtils.isEmpty(imageInfo.sha) && mShaImages.get(imageInfo.sha) == null) {
                            mShaImages.put(imageInfo.sha, imageInfo);
                        }

                        // Videos whose duration is still 0 get their date info refreshed and are
                        // written to the DB one at a time.
                        if (ImageInfoUtils.isVideo((AbsImageInfo) imageInfo) && imageInfo.duration == 0) {
                            ImageInfoUtils.updateDateInfo(imageInfo, false);
                            ImagesDB.getInstance(PhotoBackupApplication.sContext).updateImage(imageInfo);
                        }
                    }

                    // New shas are written in one batch after the loop instead of one DB call per
                    // file.
                    if (updateImageInfos != null && updateImageInfos.size() > 0) {
                        ImagesDB.getInstance(PhotoBackupApplication.sContext).updateShas(updateImageInfos);
                    }
                    LogUtil.d(TAG, " image count = %d xxtime = ", imageInfos.size(), (System.currentTimeMillis() - startTime));
                    // The running flag is cleared as soon as the first pass ends, before the large
                    // files are hashed, so a new call may start while the deferred loop below is
                    // still running.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mIsShaRunning = false;
                            if (isNeedGetCloudImage) {
                                CloudPhotoMgr.getInstance().syncCloudData();
                            }
                        }
                    });

                    //延后处理
                    if (lateUpdateList.size() > 0) {
                        // Reuses the batch list for the deferred files; the first batch has
                        // already been written.
                        updateImageInfos.clear();
                        for (ImageInfo imageInfo : lateUpdateList) {
                            // Checked again because another pass may have filled this sha in the
                            // meantime.
                            if (TextUtils.isEmpty(imageInfo.sha)) {
                                imageInfo.sha = FileHashUtil.getFileHash(new File(imageInfo.path));
                                if (!TextUtils.isEmpty(imageInfo.sha)) {
                                    updateImageInfos.add(imageInfo);
                                }
                            }
                            if (!TextUtils.isEmpty(imageInfo.sha) && mShaImages.get(imageInfo.sha) == null) {
                                mShaImages.put(imageInfo.sha, imageInfo);
                            }
                        }
                        if (updateImageInfos != null && updateImageInfos.size() > 0) {
                            ImagesDB.getInstance(PhotoBackupApplication.sContext).updateShas(updateImageInfos);
                        }
                        // A second cloud sync follows so that cloud matching also covers the large
                        // files hashed just now.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isNeedGetCloudImage) {
                                    CloudPhotoMgr.getInstance().syncCloudData();
                                }
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 通过sha获取图片信息
     *
     * @return ImageInfo
     */
    public ImageInfo getImageBySha(String sha) {
        // Upper-cases the argument before lookup, so it matches only keys stored in upper case; a
        // null sha throws NullPointerException.
        return mShaImages.get(sha.toUpperCase());
    }

    public ImageInfo getImageByPath(String path) {
        // Keys are matched in upper case, so "/sdcard/DCIM/a.jpg" and "/SDCARD/dcim/A.JPG" find
        // the same entry; a null path throws.
        return mPathImages.get(path.toUpperCase());
    }

    /**
     * 通过sha获取图片信息并刷新状态
     *
     * @return ImageInfo
     */
    public ImageInfo getShaImageWithState(String sha) {
        ImageInfo imageInfo;
        // The sha is used as given here, with no upper-casing as in getImageBySha, and a hit is
        // always given NOT_UPLOAD.
        imageInfo = mShaImages.get(sha);
        if (imageInfo != null) {
            imageInfo.uploadState = UploadState.NOT_UPLOAD.toInt();
        }
        return imageInfo;
    }

    /**
     * 通过path获取图片信息并刷新状态
     *
     * @return ImageInfo
     */
    public ImageInfo getPathImageWithState(String path) {
        // Gives an empty path null. A cloud copy of the sha means UPLOADED; otherwise the transfer
        // state is kept only when it is UPLOADED, and any other state, such as one still in
        // progress, becomes NOT_UPLOAD. The result is always one of these two values.
        ImageInfo imageInfo = null;
        if (!TextUtils.isEmpty(path)) {
            imageInfo = getImageByPath(path);
            if (imageInfo != null) {
                if (CloudPhotoMgr.getInstance().hasCloudImage(imageInfo.getSha())) {
                    imageInfo.uploadState = UploadState.UPLOADED.toInt();
                } else {
                    int uploadState = TransmitManager.getInstance().getUploadState(imageInfo.path);
                    if (uploadState != UploadState.UPLOADED.toInt()) {
                        uploadState = UploadState.NOT_UPLOAD.toInt();
                    }
                    imageInfo.uploadState = uploadState;
                }
            }
        }
        return imageInfo;
    }

    /**
     * 扫描文件夹
     */
    public void scanFolderInBackground(final String folderPath) {
        // Runs on its own thread rather than the worker Handler, so the scan is not gated by
        // mWorkState and can overlap with other loads.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                syncFolderImages(folderPath);
            }
        });
        thread.start();
    }

    /**
     * 同步指定文件夹的图片
     */
    private void syncFolderImages(final String folderPath) {
        // Works on a copy of mPathImages, so the live map only changes when the main thread merges
        // the copy; a null folder just posts the done event.
        if (folderPath != null) {
            final boolean isDataChanged;
            final HashMap<String, ImageInfo> imageInfoHashMap;
            long startTime = System.currentTimeMillis();
            boolean changed = false;
            imageInfoHashMap = new HashMap<>(mPathImages);
            ArrayList<ScanObjectInfo> scanImageInfos;
            // A null result from the native scan is treated as an empty folder.
            scanImageInfos = JniUtil.scanFolderEx(folderPath, 0, 17);
            if (scanImageInfos == null) {
                scanImageInfos = new ArrayList<>();
            }
            LogUtil.d(TAG, "syncFolderImages image count = %d", scanImageInfos.size());
            ImagesDB imagesDB = ImagesDB.getInstance(mContext);
            for (int j = 0; j < scanImageInfos.size(); j++) {
                ScanObjectInfo scanImageInfo = scanImageInfos.get(j);
                // Zero-byte files are skipped and never enter the DB or the cache.
                if (scanImageInfo.mFileSize > 0) {
                    ImageInfo oldInfo = imageInfoHashMap.get(scanImageInfo.mFilePath.toUpperCase());
                    if (oldInfo != null) {
                        // The scanner reports seconds and modifiedTime is in milliseconds. For
                        // example, an mModifyDate of 1,600,000,000 compares against
                        // 1,600,000,000,000 ms, and any other value counts as a change.
                        if (oldInfo.modifiedTime != scanImageInfo.mModifyDate * 1000L) {
                            ImageInfoUtils.updateDateInfo(oldInfo, false);
                            imagesDB.updateImage(oldInfo);
                            changed = true;
                        }
                    } else {
                        // A path not in the cache is looked up in the DB. A row whose deleted flag
                        // is set is left out entirely, so a file that was deleted earlier is not
                        // brought back here.
                        oldInfo = imagesDB.getImageByPath(scanImageInfo.mFilePath);
                        if (oldInfo != null) {
                            if (!oldInfo.deleted) {
                                if (oldInfo.modifiedTime != scanImageInfo.mModifyDate * 1000L) {
                                    ImageInfoUtils.updateDateInfo(oldInfo, false);
                                    imagesDB.updateImage(oldInfo);
                                    changed = true;
                                }
                                // Rows found in the DB go back into the copy even when unchanged,
                                // but changed stays false, so they reach the live map only if
                                // something else in the folder changed.
                                imageInfoHashMap.put(oldInfo.getKey(), oldInfo);
                            }
                        } else {
                            // A file unknown to both cache and DB gets a new entry built from the
                            // scan's path and time, and is inserted into the DB at once, before
                            // the main thread publishes it.
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.path = scanImageInfo.mFilePath;
                            imageInfo.modifiedTime = scanImageInfo.mModifyDate * 1000L;
                            ImageInfoUtils.updateDateInfo(imageInfo, false);
                            imageInfoHashMap.put(imageInfo.getKey(), imageInfo);
                            imagesDB.insertImage(imageInfo);
                            changed = true;
                        }
                    }

                }
            }
            LogUtil.d(TAG, "syncFolderImages time elapse = %d", (System.currentTimeMillis() - startTime));
            isDataChanged = changed;
            // When nothing changed, no main-thread work is queued and only the done event is
            // posted.
            if (isDataChanged && mMainHandler != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDataChanged) {
                            // putAll only adds and overwrites, so entries for files gone from the
                            // folder stay in the cache.
                            mPathImages.putAll(imageInfoHashMap);
                            // Timeline entries are added only when the scanned folder lies under
                            // one of the scan dirs. The loop then walks the whole copy, not just
                            // this folder's files.
                            if (ImageInfoUtils.isFolderInScanDirs(folderPath, mScanDirs)) {
                                Iterator<ImageInfo> it = imageInfoHashMap.values().iterator();
                                while (it.hasNext()) {
                                    ImageInfo tmpInfo = it.next();
                                    if (ImageInfoUtils.isTimelineImage(tmpInfo, mScanDirs)) {
                                        mTimelineImages.put(tmpInfo.getKey(), tmpInfo);
                                    }
                                }
                            }
                            // Starts a sha pass with cloud sync, so new files get hashed and
                            // matched against cloud copies.
                            updateShaAndCloud(true);
                            // ImageEvent(5) carries the folder path; the unchanged and null cases
                            // post ImageEvent(8) through postFolderSyncDone instead.
                            ImageEvent event = new ImageEvent(5);
                            event.folderPath = folderPath;
                            EventBus.getDefault().post(event);
                        } else {
                            postFolderSyncDone();
                        }
                    }
                });
            } else {
                postFolderSyncDone();
            }
        } else {
            postFolderSyncDone();
        }
    }

    /**
     * Posts a bare ImageEvent(8), with no images or folder attached.
     */
    private void postFolderSyncDone() {
        ImageEvent event = new ImageEvent(8);
        EventBus.getDefault().post(event);
    }

    /**
     * 根据条件获取符合条件的图片
     */
    public ArrayList<ImageInfo> getLocalImages(String dir) {
        // dir is either one of the "xx_media_type_*" keywords or a folder path. An empty or null
        // dir returns null. Apart from the timeline keyword, each branch keeps only non-deleted
        // entries whose file exists, then sets upload states and sorts newest first.
        ArrayList<ImageInfo> list = null;
        LogUtil.d(TAG, "getLocalImages dir = %s", dir);
        if (!TextUtils.isEmpty(dir)) {
            // The timeline keyword returns the cached timeline copy as it is: unsorted, with no
            // deleted or file-exists check.
            if (dir.equalsIgnoreCase("xx_media_type_timeline")) {
                list = getTimelineImages();
            } else {
                long startTime = System.currentTimeMillis();
                // Iterates the live ConcurrentHashMap view. Its iterator is weakly consistent, so
                // concurrent puts and removes don't throw but may or may not be seen.
                Collection<ImageInfo> collection = mPathImages.values();
                Iterator<ImageInfo> it = collection.iterator();
                list = new ArrayList<>(collection.size());
                LogUtil.d(TAG, "getImageInfos11 list count = %d xxtime elapse = %d", collection.size(), (System.currentTimeMillis() - startTime));
                long time = System.currentTimeMillis();
                // Every branch drains the single iterator, so exactly one filter may run; hasGot
                // keeps later branches from walking an exhausted iterator.
                boolean hasGot = false;
                // All videos, leaving out those WechatMediaManager.isWechatMedia reports for their
                // path; those are served through getWxMediaImages instead.
                if (dir.equalsIgnoreCase("xx_media_type_all_video")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (ImageInfoUtils.isVideo((AbsImageInfo) imageInfo) && !imageInfo.deleted && !WechatMediaManager.isWechatMedia(imageInfo.path)) {
                            // Each kept candidate costs one file-system check, which drops entries
                            // whose file vanished without a rescan.
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;
                }
                // Timeline photos: entries under the scan dirs that are not videos.
                if (!hasGot && dir.equalsIgnoreCase("xx_media_type_timeline_photo")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (ImageInfoUtils.isTimelineImage(imageInfo, mScanDirs) && !ImageInfoUtils.isVideo((AbsImageInfo) imageInfo) && !imageInfo.deleted) {
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;
                } else if (!hasGot && dir.equalsIgnoreCase("xx_media_type_timeline_no_screenshot")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (ImageInfoUtils.isTimelineImage(imageInfo, mScanDirs) && !ImageInfoUtils.isVideo((AbsImageInfo) imageInfo) && !ImageInfoUtils.isScreenshot(imageInfo) && !ImageInfoUtils.isHidden(imageInfo) && !ImageInfoUtils.isGif((AbsImageInfo) imageInfo) && !imageInfo.deleted) {
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;
                } else if (!hasGot && dir.equalsIgnoreCase("xx_media_type_story")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (ImageInfoUtils.isTimelineImage(imageInfo, mScanDirs) && !ImageInfoUtils.isScreenshot(imageInfo) && !ImageInfoUtils.isHidden(imageInfo) && !ImageInfoUtils.isGif((AbsImageInfo) imageInfo) && !imageInfo.deleted) {
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;

                }
                // Every non-video entry, whether or not it lies under the scan dirs.
                if (!hasGot && dir.equalsIgnoreCase("xx_media_type_all_photo")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (!ImageInfoUtils.isVideo((AbsImageInfo) imageInfo) && !imageInfo.deleted) {
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;
                } else if (!hasGot && dir.equalsIgnoreCase("xx_media_type_all_gif")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (ImageInfoUtils.isGif((AbsImageInfo) imageInfo) && !imageInfo.deleted) {
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;
                } else if (!hasGot && dir.equalsIgnoreCase("xx_media_type_choice")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (imageInfo.isChosen() && !imageInfo.deleted) {
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;
                } else if (!hasGot && dir.equalsIgnoreCase("xx_media_type_screenshot")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (ImageInfoUtils.isScreenshot(imageInfo) && !imageInfo.deleted) {
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;
                } else if (!hasGot && dir.equalsIgnoreCase("xx_media_type_all")) {
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (!imageInfo.deleted) {
                            if (new File(imageInfo.path).exists()) {
                                list.add(imageInfo);
                            }
                        }
                    }
                    hasGot = true;
                } else if (!hasGot && !dir.equalsIgnoreCase("xx_media_type_all")) {
                    // Records bucket ids already checked against a real parent folder, so later
                    // entries of that bucket skip the getParent work. Because get(id, 0) != 0 is
                    // the test, a bucket id of 0 is never treated as checked.
                    SparseIntArray bucketIdSet = new SparseIntArray();
                    int bucketId = dir.toLowerCase().hashCode();
                    while (it.hasNext()) {
                        ImageInfo imageInfo = it.next();
                        if (bucketIdSet.get(imageInfo.bucketId, 0) != 0) {
                            if (imageInfo.bucketId == bucketId && !imageInfo.deleted) {
                                if (new File(imageInfo.path).exists()) {
                                    list.add(imageInfo);
                                }
                            }
                        } else {
                            // On the first entry of an unchecked bucket, the stored id is
                            // recomputed from the file's parent folder in the same lower-cased
                            // form.
                            File file = new File(imageInfo.path);
                            int newBucketId = file.getParent().toLowerCase().hashCode();
                            if (newBucketId == imageInfo.bucketId) {
                                bucketIdSet.put(newBucketId, newBucketId);
                                if (imageInfo.bucketId == bucketId && !imageInfo.deleted && file.exists()) {
                                    list.add(imageInfo);
                                }
                            } else {
                                // A stale bucketId is corrected only on the cached object, not
                                // written to the DB. The corrected id is not recorded as checked,
                                // so the next entry carrying it is recomputed again.
                                imageInfo.bucketId = newBucketId;
                                if (imageInfo.bucketId == bucketId && !imageInfo.deleted && file.exists()) {
                                    list.add(imageInfo);
                                }
                            }
                        }
                        if (CollectionUtils.isEmpty(list)) {
                            ArrayList<ScanObjectInfo> scanObjectInfos = JniUtil.scanFolderEx(dir, 0, 17);
                            if (!CollectionUtils.isEmpty(scanObjectInfos)) {
                            }
                        }
                    }
                }
                LogUtil.d(TAG, "robin:getLocalImages:" + dir + ";Time:" + (System.currentTimeMillis() - time));
                // Upload states are set before sorting; both steps run on the caller's thread.
                updateUploadStates(list);
                try {
                    // ImageComparator puts the newest sort time first. An exception from the sort
                    // is printed, and the list is returned in whatever order it has by then.
                    Collections.sort(list, new ImageComparator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 获取时间线上的所有图片
     *
     * @return ArrayList<ImageInfo>
     */
    public ArrayList<ImageInfo> getTimelineImages() {
        // Copies the timeline map, runs the one-time screenshot detection and sets upload states;
        // the result is neither sorted nor checked for existence or the deleted flag.
        long startTime = System.currentTimeMillis();
        ArrayList<ImageInfo> list = new ArrayList<>(mTimelineImages.values());
        LogUtil.d(TAG, "getTimeline list count = %d xxtime elapse = %d", list.size(), (System.currentTimeMillis() - startTime));
        detectMediaState(list);
        updateUploadStates(list);
        LogUtil.d(TAG, "getTimeline list xxtime elapse = %d", (System.currentTimeMillis() - startTime));
        return list;
    }

    /**
     * 获取最近30天新增的图片
     */
    public ArrayList<ImageInfo> getLatelyAddedImages() {
        // The window runs from midnight 30 days ago up to now. If it is now 15:20, the start is
        // 00:00 thirty days earlier, so the whole of that day counts.
        ArrayList<ImageInfo> latelyAddedImages = new ArrayList<>();
        ArrayList<ImageInfo> timeLineImages = ImageMgr.getInstance().getLocalImages("xx_media_type_timeline");
        if (timeLineImages == null) {
            return null;
        }
        final long curTime = System.currentTimeMillis();
        // 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms. This exceeds the int maximum of
        // 2,147,483,647, so the leading L is needed to keep the product from overflowing.
        final long millis30Days = 1000L * 60 * 60 * 24 * 30;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curTime - millis30Days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time30DaysAgo = calendar.getTimeInMillis();
        for (ImageInfo imageInfo : timeLineImages) {
            if (imageInfo == null) {
                continue;
            }
            // Entries with a modified time in the future are left out, as are those before the
            // midnight cut-off.
            if (imageInfo.modifiedTime <= curTime && imageInfo.modifiedTime >= time30DaysAgo) {
                latelyAddedImages.add(imageInfo);
            }
        }
        return latelyAddedImages;
    }

    /**
     * 刷新数据备份状态
     */
    public void refreshUploadStates() {
        // Sets upload states on every cached entry, deleted ones included, through a snapshot list
        // of the map's values.
        if (mPathImages != null && mPathImages.size() > 0) {
            ArrayList<ImageInfo> list = new ArrayList<>(mPathImages.values());
            updateUploadStates(list);
        }
    }

    /**
     * 更新图片的上传状态
     *
     * @param list 一个{@link ImageInfo}类型的list
     */
    private void updateUploadStates(ArrayList<ImageInfo> list) {
        // When logged out, every entry is set to NOT_UPLOAD. When logged in, entries without a sha
        // keep whatever state they had, and an entry with cloud copies becomes UPLOADED.
        if (!CollectionUtils.isEmpty(list)) {
            if (AccountManager.getInstance().isLogin()) {
                for (int i = 0; i < list.size(); i++) {
                    ImageInfo imageInfo = list.get(i);
                    if (imageInfo != null && !TextUtils.isEmpty(imageInfo.sha)) {
                        ArrayList<CloudImageInfo> cloudImageInfos = CloudPhotoMgr.getInstance().getCloudImagesByImage(imageInfo);
                        if (cloudImageInfos != null && cloudImageInfos.size() > 0) {
                            imageInfo.uploadState = UploadState.UPLOADED.toInt();

                            // Also writes this local path onto each matching cloud record, linking
                            // the cloud copies back to the file on the device.
                            for (CloudImageInfo cloudImageInfo : cloudImageInfos) {
                                cloudImageInfo.localPath = imageInfo.path;
                            }

                        } else if (imageInfo != null) {
                            int uploadState = TransmitManager.getInstance().getUploadState(imageInfo.path);
                            if (uploadState == UploadState.UPLOADED.toInt()) {
                                uploadState = UploadState.NOT_UPLOAD.toInt();
                            }
                            imageInfo.uploadState = uploadState;
                        }
                    }
                }
            } else {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ImageInfo imageInfo = list.get(i);
                    imageInfo.uploadState = UploadState.NOT_UPLOAD.toInt();
                }
            }
        }
    }

    /**
     * Returns a HashMap copy, so callers can change it freely without touching the cache; the
     * ImageInfo objects inside are still shared.
     */
    public HashMap<String, ImageInfo> getPathImageMap() {
        HashMap<String, ImageInfo> list = new HashMap<>(mPathImages);
        return list;
    }

    /**
     * 重新加载图片数据并广播
     */
    public void postReloadMessage(int tag) {
        // Only queued while free. Setting SCAN blocks other post methods until postModifyResult's
        // main-thread runnable frees the state again.
        if (mWorkState == WORK_STATE_FREE && mWorkHandler != null) {
            mWorkState = WORK_STATE_SCAN;
            Message msg = mWorkHandler.obtainMessage();
            msg.what = MSG_ID_SCAN_AND_POST;
            msg.arg1 = tag;
            mWorkHandler.sendMessage(msg);
        }
    }

    public void postLoadImageDb() {
        // Moves the state to SCAN; the state returns to free in postLoadResult, possibly after the
        // MediaStore or full-scan fallbacks have run.
        if (mWorkState == WORK_STATE_FREE && mWorkHandler != null) {
            mWorkState = WORK_STATE_SCAN;
            Message msg = mWorkHandler.obtainMessage();
            msg.what = MSG_ID_LOAD_DB;
            mWorkHandler.sendMessage(msg);
        }
    }

    /**
     * 判断是否正在扫描
     */
    public boolean isWorking() {
        // True only during loads and reloads; a sync or delete in progress returns false.
        return mWorkState == WORK_STATE_SCAN;
    }

    /**
     * 发送同步图片数据库消息
     */
    public void postSyncImagesMessage() {
        // The state returns to free at the end of syncImages' main-thread runnable, whether or not
        // anything changed.
        if (mWorkState == WORK_STATE_FREE && mWorkHandler != null) {
            mWorkState = WORK_STATE_SYNC;
            mWorkHandler.sendEmptyMessage(MSG_ID_SYNC_IMAGES);
        }
    }

    /**
     * The delete loops read isPaused and isCancelled between images: a paused loop sleeps one
     * second per check, and a cancelled one stops before its next image.
     */
    public abstract static class ImageOperationCallback {
        public boolean isPaused;
        public boolean isCancelled;

        /**
         * Called once when a delete method ends, and also when it was given a null or empty list.
         */
        public abstract void onFinished();

        public abstract void onError(ArrayList<ImageInfo> errorList);

        /**
         * Called on the deleting thread after each image has been handled.
         */
        public abstract void onImageDone(ImageInfo imageInfo);
    }

    /**
     * 移除指定文件夹的所有图片
     */
    public void removeFolderImages(String folder) {
        // Works in two passes. The cached entries for the folder are deleted first; a native scan
        // then deletes every file still on disk there and updates the DB rows of whatever it
        // found.
        if (folder != null) {
            deleteImagesPermanently(getLocalImages(folder), null);
            try {
                ImagesDB imagesDB = ImagesDB.getInstance(mContext);
                ArrayList<ImageInfo> needDeleteInfos = new ArrayList<>();
                ArrayList<ImageInfo> needUpdateInfos = new ArrayList<>();
                ArrayList<ScanObjectInfo> scanObjectInfos = JniUtil.scanFolderEx(folder, 0, 17);
                if (scanObjectInfos != null && scanObjectInfos.size() > 0) {
                    for (int i = 0; i < scanObjectInfos.size(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.path = scanObjectInfos.get(i).mFilePath;
                        boolean ret = deleteImageFromDisk(imageInfo);
                        // Both outcomes mark the entry deleted: a file that was removed has its DB
                        // row deleted, and a failed one has its row updated with the flag set.
                        if (ret) {
                            imageInfo.deleted = true;
                            needDeleteInfos.add(imageInfo);
                        } else {
                            imageInfo.deleted = true;
                            needUpdateInfos.add(imageInfo);
                        }
                    }
                }
                if (needDeleteInfos.size() > 0) {
                    imagesDB.deleteImages(needDeleteInfos);
                }

                if (needUpdateInfos.size() > 0) {
                    imagesDB.updateImages(needUpdateInfos);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除指定文件夹的所有图片
     */
    public void deleteFolderImages(String folder) {
        // Sends the folder's non-deleted, existing entries to the recycle bin with no callback;
        // the files are moved, not erased.
        if (folder != null) {
            moveImagesToRecentDelete(getLocalImages(folder), null);
        }
    }

    /**
     * 把图片移至回收站
     */
    public boolean moveImagesToRecentDelete(ArrayList<ImageInfo> delImageInfos, ImageOperationCallback callback) {
        // Writes bin records first, then marks the DB rows deleted, drops the entries from the
        // caches and posts ImageEvent(4), and only then moves the files. This keeps the UI from
        // showing images that are being moved. The state is set to free at the end whatever it was
        // before.
        boolean ret = true;
        if (delImageInfos != null && delImageInfos.size() > 0) {
            mWorkState = WORK_STATE_DELETE;
            // Raises RecentDeleteManager's static isDeleting flag while the batch runs and clears
            // it when done.
            RecentDeleteManager.isDeleting = true;
            ArrayList<RecentDeleteInfo> recentDeleteInfos = new ArrayList<>();
            // Bin records are keyed by path; if the input holds the same path twice, the later
            // record replaces the earlier one in this map.
            HashMap<String, RecentDeleteInfo> map = new HashMap<>(delImageInfos.size());
            for (ImageInfo imageInfo : delImageInfos) {
                RecentDeleteInfo temp = RecentDeleteInfo.create(imageInfo, true);
                // Each record starts at state 3 and is switched to 0 only once its file has moved.
                temp.state = 3;
                recentDeleteInfos.add(temp);
                map.put(imageInfo.path, temp);
            }
            //先插入数据到回收站数据库
            RecentDeleteDB.getInstance().insertRecentDeleteInfos(recentDeleteInfos);
            //把要删除的文件在主数据库中标记为已删除，并从缓存中删掉
            markImagesDeleted(delImageInfos);
            removeFromCaches(delImageInfos);
            //在回收站正在移动中时更新图片界面
            ImageEvent event = new ImageEvent(4);
            event.images = delImageInfos;
            EventBus.getDefault().post(event);

            ArrayList<ImageInfo> errorList = new ArrayList<>();
            ArrayList<RecentDeleteInfo> moveSuccess = new ArrayList<>();
            ArrayList<ImageInfo> moveSuccessImages = new ArrayList<>();
            ArrayList<RecentDeleteInfo> addList = new ArrayList<>();
            ArrayList<ImageInfo> moveFail = new ArrayList<>();
            RecentDeleteEvent recentDeleteEvent = new RecentDeleteEvent();
            recentDeleteEvent.operation = 2;
            for (ImageInfo imageInfo : delImageInfos) {
                // Each file is renamed into the recycle dir one at a time on the calling thread.
                boolean isMoveSuccess = moveFileToRecycle(imageInfo);
                if (isMoveSuccess) {
                    // After a move, the bin record is moved to state 0 and the image is queued for
                    // the DB, MediaStore and ImagesDB updates in the next flush.
                    RecentDeleteInfo temp = map.get(imageInfo.path);
                    temp.state = 0;
                    moveSuccessImages.add(imageInfo);
                    moveSuccess.add(temp);
                    addList.add(temp);
                } else {
                    // After a failed move, the image is queued so its bin record can be dropped;
                    // its ImagesDB row keeps the deleted flag set earlier.
                    moveFail.add(imageInfo);
                    addList.add(map.get(imageInfo.path));
                }
                // Flushes every 200 records to bound batch size and give progress events. For 450
                // images, flushes run at 200 and 400, and the final 50 are handled after the loop.
                if (addList.size() >= 200) {
                    // For moved files, the bin records are updated, the MediaStore rows removed
                    // and the ImagesDB rows deleted, in that order.
                    if (moveSuccess.size() > 0) {
                        RecentDeleteDB.getInstance().updateRecentDeleteInfos(moveSuccess);
                        deleteMediaStoreEntries(moveSuccess);
                        deleteImagesFromDb(moveSuccessImages);
                        moveSuccessImages.clear();
                        moveSuccess.clear();
                    }
                    // For failed moves, the bin records inserted earlier are removed.
                    if (moveFail.size() > 0) {
                        RecentDeleteDB.getInstance().deleteRecentDeleteInfos(moveFail);
                        moveFail.clear();
                    }
                    // The event gets its own copy because addList is cleared and refilled after
                    // posting.
                    recentDeleteEvent.infos = new ArrayList<>(addList);
                    addList.clear();
                    EventBus.getDefault().post(recentDeleteEvent);
                }
            }

            // Handles the rest left after the last full batch of 200.
            if (moveSuccess.size() > 0) {
                RecentDeleteDB.getInstance().updateRecentDeleteInfos(moveSuccess);
                deleteMediaStoreEntries(moveSuccess);
                deleteImagesFromDb(moveSuccessImages);
                moveSuccessImages.clear();
                moveSuccess.clear();
            }
            if (moveFail.size() > 0) {
                RecentDeleteDB.getInstance().deleteRecentDeleteInfos(moveFail);
                moveFail.clear();
            }
            if (addList.size() >= 0) {
                recentDeleteEvent.infos = new ArrayList<>(addList);
                EventBus.getDefault().post(recentDeleteEvent);
                addList.clear();
            }
            // onFinished runs only after every batch and the final RecentDeleteEvent have been
            // posted.
            if (callback != null) {
                if (!CollectionUtils.isEmpty(errorList)) {
                    ret = false;
                    callback.onError(errorList);
                }
                callback.onFinished();
            }
            mWorkState = WORK_STATE_FREE;
            RecentDeleteManager.isDeleting = false;
        } else {
            // Null or empty input leaves mWorkState and the isDeleting flag untouched.
            LogUtil.d(TAG, "delImages delImageInfos = null");
            if (callback != null) {
                callback.onFinished();
            }
        }
        return ret;
    }

    /**
     * 把文件路径逐个插入到媒体库
     */
    public void addToMediaStore(ArrayList<RecentDeleteInfo> moveSuccess) {
        // Inserts one row per path into the external Files table with only the data column set.
        // Each insert has its own catch, so one failing path does not stop the others.
        for (RecentDeleteInfo info : moveSuccess) {
            ContentResolver contentResolver = mContext.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DATA, info.path);
                    Uri uri = MediaStore.Files.getContentUri("external");
                    contentResolver.insert(uri, contentValues);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Chooses the video or image MediaStore table for each record from its own type.
     */
    private void deleteMediaStoreEntries(ArrayList<RecentDeleteInfo> moveSuccess) {
        if (!CollectionUtils.isEmpty(moveSuccess)) {
            for (RecentDeleteInfo info : moveSuccess) {
                deleteMediaStoreEntry(info.path, ImageInfoUtils.isVideo(info));
            }
        }
    }

    /**
     * Looks up the MediaStore _ID whose data column equals the path, then deletes the row by that
     * id. The path is passed as a bound argument, not concatenated into the SQL.
     */
    private void deleteMediaStoreEntry(String path, boolean isVideo) {
        if (!TextUtils.isEmpty(path)) {
            String selection;
            String[] projection;
            Uri queryUri;

            if (isVideo) {
                projection = new String[]{
                        MediaStore.Video.Media._ID
                };
                selection = MediaStore.Video.Media.DATA + " = ?";
                queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                projection = new String[]{
                        MediaStore.Images.Media._ID
                };
                selection = MediaStore.Images.Media.DATA + " = ?";
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            String[] selectionArgs = new String[]{
                    path
            };
            ContentResolver contentResolver = mContext.getContentResolver();
            if (contentResolver != null) {
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                    // Only the first matching row is deleted; any further rows with the same path
                    // stay.
                    if (cursor != null && cursor.moveToFirst()) {
                        if (isVideo) {
                            long id = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                            Uri deleteUri = ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                            int ret = contentResolver.delete(deleteUri, null, null);
                            LogUtil.d("ImagesDB", " delImageImp contentResolver del ret = %d", ret);
                        } else {
                            long id = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            Uri deleteUri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            int ret = contentResolver.delete(deleteUri, null, null);
                            LogUtil.d("ImagesDB", " delImageImp contentResolver del ret = %d", ret);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("ImagesDB", " delImageImp contentResolver del e = ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * 逐个删除多个图片信息
     */
    public void deleteImagesOneByOne(ArrayList<ImageInfo> delImageInfos, ImageOperationCallback callback) {
        // Handles one image at a time: it moves the file to the recycle dir, records the result,
        // drops the MediaStore row and cache entries, then deletes or flags the DB row. A single
        // ImageEvent(4) listing the handled images follows at the end.
        if (delImageInfos != null && delImageInfos.size() > 0) {
            mWorkState = WORK_STATE_DELETE;
            RecentDeleteManager.isDeleting = true;
            ArrayList<ImageInfo> temp = new ArrayList<>();
            ArrayList<ImageInfo> errorList = new ArrayList<>();
            ArrayList<ImageInfo> hasDelImages = new ArrayList<>();
            for (ImageInfo imageInfo : delImageInfos) {
                // With a null callback, every image is skipped, so nothing is moved and the final
                // event lists no images.
                if (callback == null) {
                    continue;
                }
                // Sleeps in one-second steps while paused; cancelling also ends the wait.
                while (callback.isPaused && !callback.isCancelled) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        LogUtil.d(TAG, e);
                    }
                }
                // After a cancel, images already handled stay deleted, and the final event and
                // onFinished still run.
                if (callback.isCancelled) {
                    break;
                }
                // A one-element list is reused for each image because the cache and DB helpers
                // take lists.
                temp.clear();
                temp.add(imageInfo);
                boolean isMoveSuccess = moveFileToRecycle(imageInfo);
                RecentDeleteManager.recordMoveResult(temp, isMoveSuccess);
                // The MediaStore row is removed whether or not the move succeeded.
                deleteMediaStoreEntry(imageInfo.path, ImageInfoUtils.isVideo((AbsImageInfo) imageInfo));
                removeFromCaches(temp);
                // A moved file loses its DB row. If the file could not be moved, its row is kept
                // but flagged deleted, so later scans of the DB skip it.
                if (isMoveSuccess) {
                    deleteImagesFromDb(temp);
                } else {
                    markImagesDeleted(temp);
                }
                hasDelImages.add(imageInfo);
                callback.onImageDone(imageInfo);
            }
            ImageEvent event = new ImageEvent(4);
            event.images = hasDelImages;
            EventBus.getDefault().post(event);
            if (callback != null) {
                if (errorList != null && errorList.size() > 0) {
                    callback.onError(errorList);
                }
                callback.onFinished();
            }
            mWorkState = WORK_STATE_FREE;
            RecentDeleteManager.isDeleting = false;
        } else {
            LogUtil.d(TAG, "delImages delImageInfos = null");
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * 移动文件到回收站
     *
     * @param source 要移动的文件
     * @return 是否移动成功
     */
    private boolean moveFileToRecycle(ImageInfo source) {
        // Returns false when the source file is missing, or when renameTo fails or throws. Nothing
        // is copied, so the file leaves its folder only when the rename works.
        boolean moved = false;
        File sourceFile = new File(source.path);
        if (sourceFile.exists()) {
            StringBuilder sb = new StringBuilder();
            // The target is joined by plain concatenation, so getRecycleDir's string must end with
            // a separator for the file to land inside that dir.
            sb.append(PathConfig.getRecycleDir());
            sb.append(sourceFile.getName());
            String target = sb.toString();
            try {
                moved = sourceFile.renameTo(new File(target));
            } catch (Throwable ignored) {
            }
        }
        return moved;
    }

    /**
     * Removes each entry from the path and timeline maps by key, and from the sha map only when it
     * has a sha.
     */
    private void removeFromCaches(ArrayList<ImageInfo> source) {
        if (source != null && source.size() >= 1) {
            for (ImageInfo imageInfo : source) {
                mPathImages.remove(imageInfo.getKey());
                mTimelineImages.remove(imageInfo.getKey());
                if (!TextUtils.isEmpty(imageInfo.sha)) {
                    mShaImages.remove(imageInfo.sha);
                }
            }
        }
    }

    /**
     * Returns -1 for null or empty input; otherwise it sets the flag on each object and returns
     * the row count from the DB update.
     */
    private int markImagesDeleted(ArrayList<ImageInfo> source) {
        if (source == null || source.size() < 1) {
            return -1;
        }
        for (ImageInfo imageInfo : source) {
            imageInfo.deleted = true;
        }
        ImagesDB imagesDB = ImagesDB.getInstance(mContext);
        int updated = imagesDB.updateImages(source);
        return updated;
    }

    /**
     * Returns false for null or empty input without touching the DB.
     */
    private boolean deleteImagesFromDb(ArrayList<ImageInfo> source) {
        if (source == null || source.size() < 1) {
            return false;
        }
        ImagesDB imagesDB = ImagesDB.getInstance(mContext);
        boolean deleted = imagesDB.deleteImages(source);
        return deleted;
    }

    /**
     * 从文件夹和数据库中删除多个图片
     */
    public void deleteImagesPermanently(ArrayList<ImageInfo> delImageInfos, ImageOperationCallback callback) {
        // Drops the entries from all three caches and posts ImageEvent(4) before touching any
        // file, so the UI updates first. DB changes are then made in two batches after the loop.
        if (delImageInfos != null && delImageInfos.size() > 0) {
            mWorkState = WORK_STATE_DELETE;
            for (int i = 0; i < delImageInfos.size(); i++) {
                ImageInfo delImageInfo = delImageInfos.get(i);
                mPathImages.remove(delImageInfo.getKey());
                mTimelineImages.remove(delImageInfo.getKey());
                if (!TextUtils.isEmpty(delImageInfo.sha)) {
                    mShaImages.remove(delImageInfo.sha);
                }
            }
            ImageEvent event = new ImageEvent(4);
            event.images = delImageInfos;
            EventBus.getDefault().post(event);
            ImagesDB imagesDB = ImagesDB.getInstance(mContext);
            ArrayList<ImageInfo> needDeleteInfos = new ArrayList<>();
            ArrayList<ImageInfo> needUpdateInfos = new ArrayList<>();
            for (int i = 0; i < delImageInfos.size(); i++) {
                // A paused callback sleeps one second per check. On cancel, the images left are
                // already gone from the caches, but their files and DB rows stay untouched.
                if (callback != null) {
                    while (callback.isPaused && !callback.isCancelled) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            LogUtil.d(TAG, e);
                        }
                    }
                    if (callback.isCancelled) {
                        break;
                    }
                }
                ImageInfo imageInfo = delImageInfos.get(i);
                boolean ret = deleteImageFromDisk(imageInfo);
                // Both outcomes set the deleted flag. Removed files have their rows deleted, and
                // files that could not be removed keep flagged rows.
                if (ret) {
                    imageInfo.deleted = true;
                    needDeleteInfos.add(imageInfo);
                } else {
                    imageInfo.deleted = true;
                    needUpdateInfos.add(imageInfo);
                }
                if (callback != null) {
                    callback.onImageDone(imageInfo);
                }
            }
            if (needDeleteInfos.size() > 0) {
                imagesDB.deleteImages(needDeleteInfos);
            }
            if (needUpdateInfos.size() > 0) {
                imagesDB.updateImages(needUpdateInfos);
            }

            if (callback != null) {
                callback.onFinished();
            }
            mWorkState = WORK_STATE_FREE;
        } else {
            LogUtil.d(TAG, "delImages delImageInfos = null");
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * Wraps the path in a bare ImageInfo so deleteImageFromDisk can be used without a cache entry;
     * no cache or DB row is changed.
     */
    public boolean deleteImageFile(String path) {
        ImageInfo info = new ImageInfo();
        info.path = path;
        return deleteImageFromDisk(info);
    }

    /**
     * 从文件夹中删除图
     *
     * @param delImageInfo ImageInfo
     */
    private boolean deleteImageFromDisk(ImageInfo delImageInfo) {
        // Returns false for a null entry, an empty path or a missing file, and when the second
        // delete attempt fails. Otherwise it returns true and also removes the file's MediaStore
        // image row.
        boolean deleted = false;
        if (delImageInfo == null || TextUtils.isEmpty(delImageInfo.path)) {
            LogUtil.d("ImagesDB", " delImageImp null");
        } else {
            File file = new File(delImageInfo.path);
            if (file.exists()) {
                deleted = true;
                // The first attempt goes through FileUtils with type 4; its result only feeds the
                // log, and success is judged by file.exists() below.
                boolean del = FileUtils.deleteFileWithType(mContext, delImageInfo.path, 4);
                LogUtil.d("ImagesDB", " delImageImp delImageInfo.mPath = %s,  del 1 file del = %b", delImageInfo.path, del);
                if (file.exists()) {
                    // Falls back to a plain File.delete; if that fails too the method returns
                    // false at once and the MediaStore row is left.
                    boolean ret = file.delete();
                    LogUtil.d("ImagesDB", " delImageImp delImageInfo.mPath = %s,  del 2 file del = %b", delImageInfo.path, del);
                    if (!ret) {
                        return false;
                    }
                }
                // Asks for a media rescan of the path; if the file exists again afterwards it is
                // deleted once more, with the result ignored.
                FileUtils.refreshMediaFile(mContext, delImageInfo.path);
                if (file.exists()) {
                    file.delete();
                }

                String selection;
                String[] selectionArgs;
                String[] projection;
                Uri queryUri;
                // Only the Images table is queried, so a video's MediaStore row is not removed by
                // this step.
                projection = new String[]{
                        MediaStore.Images.Media._ID
                };
                selection = MediaStore.Images.Media.DATA + " = ?";
                selectionArgs = new String[]{
                        delImageInfo.path
                };
                queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                ContentResolver contentResolver = mContext.getContentResolver();
                if (contentResolver != null) {
                    Cursor cursor = null;
                    try {
                        cursor = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            Uri deleteUri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            int ret = contentResolver.delete(deleteUri, null, null);
                            LogUtil.d("ImagesDB", " delImageImp contentResolver del ret = %d", ret);
                        }
                    } catch (Exception e) {
                        LogUtil.e("ImagesDB", " delImageImp contentResolver del e = ", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            } else {
                LogUtil.d("ImagesDB", " delImageImp delImageInfo.mPath = %s, no exist", delImageInfo.path);
            }
        }
        return deleted;
    }

    /**
     * 保存图片数据到数据库(如果是本地照片则直接更新本地照片数据，其他的则修改云备份数据库)
     *
     * @param imageInfo 照片实体类 imageInfo
     */
    public void saveImageInfo(AbsImageInfo imageInfo) {
        // Local images go to ImagesDB; any other entry is cast to CloudImageInfo and saved to the
        // per-account album DB, and only when logged in. The in-memory maps are not updated.
        if (imageInfo.isLocalImage()) {
            ImagesDB imagesDB = ImagesDB.getInstance(mContext);
            imagesDB.updateImage((ImageInfo) imageInfo);
        } else {
            if (AccountManager.getInstance().isLogin()) {
                AlbumImageDB cloudImageDB = AlbumImageDB.getInstance(mContext,
                        AccountManager.getInstance().getUin());
                cloudImageDB.saveImage((CloudImageInfo) imageInfo);
            }
        }
    }

    /**
     * 更新图片数据库
     */
    public void updateImageInfos(ArrayList<ImageInfo> imageInfos) {
        // Writes to the DB only; null or empty lists are ignored and the caches are not touched.
        if (imageInfos != null && imageInfos.size() > 0) {
            ImagesDB imagesDB = ImagesDB.getInstance(mContext);
            imagesDB.updateImages(imageInfos);
        }
    }

    /**
     * Passes both arguments straight to ImagesDB.updateImagesByKeys without any check.
     */
    public void updateImagesByKeys(List<ImageInfo> imageInfos, Set<String> keys) {
        ImagesDB imagesDB = ImagesDB.getInstance(mContext);
        imagesDB.updateImagesByKeys(imageInfos, keys);
    }

    /**
     * 修改图片名称
     */
    public void renameImageInfo(ImageInfo imageInfo, String oldPath) {
        // The caller must already have set imageInfo's new path. The old upper-cased key is
        // dropped from the path and timeline maps and the entry is stored under its new key. The
        // sha map and the DB are not changed here.
        if (imageInfo != null && !TextUtils.isEmpty(oldPath)) {
            if (mPathImages.containsKey(oldPath.toUpperCase())) {
                mPathImages.remove(oldPath.toUpperCase());
            }
            mPathImages.put(imageInfo.getKey(), imageInfo);
            if (mTimelineImages.containsKey(oldPath.toUpperCase())) {
                mTimelineImages.remove(oldPath.toUpperCase());
            }
            // The renamed entry joins the timeline only if its new location qualifies, so moving
            // out of the scan dirs removes it.
            if (ImageInfoUtils.isTimelineImage(imageInfo, mScanDirs)) {
                mTimelineImages.put(imageInfo.getKey(), imageInfo);
            }

            ArrayList<ImageInfo> list = new ArrayList<>();
            // The event carries a stub ImageInfo holding only the old path, so listeners can drop
            // the old entry by path.
            ImageInfo oldImageInfo = new ImageInfo();
            oldImageInfo.path = oldPath;
            list.add(oldImageInfo);
            EventBus.getDefault().post(new ImageEvent(4, list));
        }
    }

    /**
     * 替换一批图片的imageInfo
     * 该函数内不会对imageInfos进行深拷贝，如方法需在子线程执行，需注意对@param imageInfos操作的时序
     */
    public void replaceImageInfos(ArrayList<ImageInfo> imageInfos) {
        // Updates the DB only; the cache maps keep whatever objects they already held.
        ImagesDB.getInstance(mContext).updateImages(imageInfos);
    }

    /**
     * Puts a changed image into the caches in place of its old entry.
     */
    private void replaceCachedImage(ImageInfo imageInfo) {
        mPathImages.put(imageInfo.getKey(), imageInfo);
        // The timeline entry is replaced only when the key is already there; an image that newly
        // qualifies is not added. A changed sha adds a new sha key, and any old sha key stays.
        if (mTimelineImages.containsKey(imageInfo.getKey())) {
            mTimelineImages.put(imageInfo.getKey(), imageInfo);
        }
        if (!TextUtils.isEmpty(imageInfo.sha)) {
            mShaImages.put(imageInfo.sha, imageInfo);
        }
    }

    /**
     * 增加单张图片信息
     * 该函数内不会对imageInfo进行深拷贝，如方法需在子线程执行，需注意对@param imageInfo操作的时序
     */
    public void addImage(final ImageInfo imageInfo) {
        // A known key counts as changed only when modifiedTime differs. An unchanged known image
        // is neither stored nor re-cached, but ImageEvent(7) is posted in every case, with upload
        // states already set.
        boolean exist = false;
        ImagesDB imagesDB = ImagesDB.getInstance(mContext);
        ImageInfo oldInfo = mPathImages.get(imageInfo.getKey());
        if (oldInfo != null) {
            exist = true;
            if (oldInfo.modifiedTime != imageInfo.modifiedTime) {
                // The second argument is true only when the image already has a sha.
                ImageInfoUtils.updateDateInfo(imageInfo, !TextUtils.isEmpty(imageInfo.sha));
                imagesDB.updateImage(imageInfo);
                replaceCachedImage(imageInfo);
            }
        }
        if (!exist) {
            mPathImages.put(imageInfo.getKey(), imageInfo);
            if (ImageInfoUtils.isTimelineImage(imageInfo, mScanDirs)) {
                mTimelineImages.put(imageInfo.getKey(), imageInfo);
            }
            if (!TextUtils.isEmpty(imageInfo.sha)) {
                mShaImages.put(imageInfo.sha, imageInfo);
            }
            // A new image is inserted into the DB after it enters the caches, and then a media
            // rescan of its path is requested.
            imagesDB.insertImage(imageInfo);
            FileUtils.refreshMediaFile(mContext, imageInfo.path);
        }
        ImageEvent event = new ImageEvent(7);
        event.images = new ArrayList<>();
        event.images.add(imageInfo);
        updateUploadStates(event.images);
        EventBus.getDefault().post(event);
    }

    /**
     * 新增单张图片，已存在且修改时间有变化时按修改处理
     */
    public void addNewImage(ImageInfo imageInfo) {
        // Unlike addImage, the event depends on the case: ImageEvent(3) for a changed known image,
        // ImageEvent(2) for a new one, and none when the modified time is the same. Upload states
        // are set only for new images.
        boolean exist = false;
        ImagesDB imagesDB = ImagesDB.getInstance(mContext);
        ImageInfo oldInfo = mPathImages.get(imageInfo.getKey());
        if (oldInfo != null) {
            exist = true;
            if (oldInfo.modifiedTime != imageInfo.modifiedTime) {
                ImageInfoUtils.updateDateInfo(imageInfo, true);
                imagesDB.updateImage(imageInfo);
                replaceCachedImage(imageInfo);
                ImageEvent event = new ImageEvent(3);
                event.images = new ArrayList<>();
                event.images.add(imageInfo);
                EventBus.getDefault().post(event);
            }
        }
        if (!exist) {
            mPathImages.put(imageInfo.getKey(), imageInfo);
            if (ImageInfoUtils.isTimelineImage(imageInfo, mScanDirs)) {
                mTimelineImages.put(imageInfo.getKey(), imageInfo);
            }
            if (!TextUtils.isEmpty(imageInfo.sha)) {
                mShaImages.put(imageInfo.sha, imageInfo);
            }
            imagesDB.insertImage(imageInfo);
            FileUtils.refreshMediaFile(mContext, imageInfo.path);
            ImageEvent event = new ImageEvent(2);
            event.images = new ArrayList<>();
            event.images.add(imageInfo);
            updateUploadStates(event.images);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 修改单张图片信息
     */
    public void modifyImage(ImageInfo imageInfo) {
        // Refreshes date info, writes the DB row and requests a media rescan. The caches are not
        // updated here; they hold this object only if the caller passed the cached instance.
        if (imageInfo != null) {
            ImageInfoUtils.updateDateInfo(imageInfo, true);
            ImagesDB imagesDB = ImagesDB.getInstance(mContext);
            imagesDB.updateImage(imageInfo);
            FileUtils.refreshMediaFile(mContext, imageInfo.path);
            ImageEvent event = new ImageEvent(3);
            event.images = new ArrayList<>();
            event.images.add(imageInfo);
            updateUploadStates(event.images);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 同步图片，可以进行如下操作
     * 1.找出无效文件，并将其从DB和缓存中删除
     * 2.扫描图片保存到数据库
     * 3.将扫描到的图片数据加到mPathImages、mTimelineImages中
     */
    private int syncImages() {
        // Runs on the worker thread in two phases. It first prunes the cache copy and live maps of
        // bad entries, then scans every scan dir to find new and modified files. The main thread
        // merges the copy and frees the state.
        long startTime = System.currentTimeMillis();
        // Phase two reads and extends this copy; the live map only gains its entries on the main
        // thread.
        final HashMap<String, ImageInfo> imageInfoHashMap = new HashMap<>(mPathImages);
        ImagesDB imagesDB = ImagesDB.getInstance(mContext);
        Iterator<String> it = imageInfoHashMap.keySet().iterator();
        ArrayList<ImageInfo> removeImageInfos = new ArrayList<>();
        while (it.hasNext()) {
            String path = it.next();
            final ImageInfo imageInfo = imageInfoHashMap.get(path);
            // An entry whose key no longer equals its path in upper case is dropped from the copy
            // and from the path and timeline maps. Its sha entry and DB row stay. For example, key
            // "/A/B.JPG" with path "/a/c.jpg" gives "/A/C.JPG", which differs, so the entry is
            // dropped.
            if (imageInfo != null && imageInfo.path != null && path != null && !path.equals(imageInfo.path.toUpperCase())) {
                it.remove();
                mPathImages.remove(path);
                mTimelineImages.remove(path);
                continue;
            } else if (imageInfo != null && !ImageInfoUtils.isFileValid(imageInfo)) {
                it.remove();
                imagesDB.deleteImage(imageInfo);
                removeImageInfos.add(imageInfo);
                LogUtil.d(TAG, "syncImages remove path = %s", path);
                mPathImages.remove(path.toUpperCase());
                mTimelineImages.remove(path.toUpperCase());
                if (!TextUtils.isEmpty(imageInfo.sha)) {
                    mShaImages.remove(imageInfo.sha);
                }

                continue;
            }
        }
        // The removal event is posted from the worker thread, before any scanning starts.
        if (removeImageInfos.size() > 0) {
            ImageEvent event = new ImageEvent(4);
            event.images = removeImageInfos;
            EventBus.getDefault().post(event);
        }

        boolean changed = false;
        final ArrayList<ImageInfo> addImageInfos = new ArrayList<>();
        final ArrayList<ImageInfo> modifyImageInfos = new ArrayList<>();
        // Uses the list read in the constructor, unlike scanImagesIntoMap, which fetches it again.
        ArrayList<String> scanDirectorys = mScanDirs;
        if (scanDirectorys != null && scanDirectorys.size() > 0) {
            for (int i = 0; i < scanDirectorys.size(); i++) {
                startTime = System.currentTimeMillis();
                ArrayList<ScanObjectInfo> scanImageInfos = JniUtil.scanFolderEx(scanDirectorys.get(i), 1, 17);
                LogUtil.d(TAG, "syncImages xxtime elapse = %d;%s", (System.currentTimeMillis() - startTime), changed);
                if (scanImageInfos != null && scanImageInfos.size() > 0) {
                    LogUtil.d(TAG, "syncImages image count = %d", scanImageInfos.size());
                    for (int j = 0; j < scanImageInfos.size(); j++) {
                        ScanObjectInfo scanImageInfo = scanImageInfos.get(j);
                        // Zero-byte files are ignored, as in syncFolderImages.
                        if (scanImageInfo.mFileSize > 0) {
                            ImageInfo oldInfo = imageInfoHashMap.get(scanImageInfo.mFilePath.toUpperCase());
                            if (oldInfo != null) {
                                // Seconds from the scanner times 1000 are compared with the stored
                                // milliseconds; any difference counts as a modification and is
                                // reported in ImageEvent(3).
                                if (oldInfo.modifiedTime != scanImageInfo.mModifyDate * 1000L) {
                                    ImageInfoUtils.updateDateInfo(oldInfo, true);
                                    imagesDB.updateImage(oldInfo);
                                    modifyImageInfos.add(oldInfo);
                                    changed = true;
                                }
                            } else {
                                oldInfo = imagesDB.getImageByPath(scanImageInfo.mFilePath);
                                if (oldInfo != null) {
                                    // DB rows flagged deleted are left out, so files the user
                                    // deleted are not brought back to the cache.
                                    if (!oldInfo.deleted) {
                                        if (oldInfo.modifiedTime != scanImageInfo.mModifyDate * 1000L) {
                                            ImageInfoUtils.updateDateInfo(oldInfo, true);
                                            imagesDB.updateImage(oldInfo);
                                            changed = true;
                                        }
                                        // A restored DB row is listed as added even when its time
                                        // is unchanged, yet only a time difference sets changed.
                                        // So such rows are published only if something else also
                                        // changed.
                                        imageInfoHashMap.put(oldInfo.getKey(), oldInfo);
                                        addImageInfos.add(oldInfo);
                                    }
                                } else {
                                    ImageInfo imageInfo = new ImageInfo();
                                    imageInfo.path = scanImageInfo.mFilePath;
                                    imageInfo.modifiedTime = scanImageInfo.mModifyDate * 1000L;
                                    // New files get their date info with the second argument
                                    // false, unlike the modified paths above, which pass true.
                                    ImageInfoUtils.updateDateInfo(imageInfo, false);
                                    imagesDB.insertImage(imageInfo);
                                    imageInfoHashMap.put(imageInfo.getKey(), imageInfo);
                                    changed = true;
                                    addImageInfos.add(imageInfo);
                                }
                            }

                        }
                    }
                }
            }
        }
        LogUtil.d(TAG, "syncImages xxtime elapse = %d;%s", (System.currentTimeMillis() - startTime), changed);
        final boolean isDataChanged = changed;
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isDataChanged) {
                        // putAll only adds and overwrites; entries pruned in phase one were
                        // already removed from the live maps directly.
                        mPathImages.putAll(imageInfoHashMap);
                        Iterator<ImageInfo> it = imageInfoHashMap.values().iterator();
                        while (it.hasNext()) {
                            ImageInfo tmpInfo = it.next();
                            if (ImageInfoUtils.isTimelineImage(tmpInfo, mScanDirs)) {
                                mTimelineImages.put(tmpInfo.getKey(), tmpInfo);
                            }
                        }
                        if (addImageInfos.size() > 0) {
                            ImageEvent event = new ImageEvent(2);
                            event.images = addImageInfos;
                            EventBus.getDefault().post(event);
                        }
                        if (modifyImageInfos.size() > 0) {
                            ImageEvent event = new ImageEvent(3);
                            event.images = modifyImageInfos;
                            EventBus.getDefault().post(event);
                        }
                        // Stores the merged cache size under "U_T_P_C"; the load paths store the
                        // size of their list instead.
                        PrefStore.getInstance().putInt("U_T_P_C", mPathImages.size());
                    }
                    if(isDataChanged){
                        EventBus.getDefault().post(new ImageEvent(1));
                        updateShaAndCloud(true);
                    }
                    // The state is freed here even when nothing changed, which ends the SYNC set
                    // by postSyncImagesMessage.
                    mWorkState = WORK_STATE_FREE;
                }
            });
        }
        // Returns the copy's size after pruning and scanning. It is counted before the main thread
        // merges, so it may differ from mPathImages afterwards.
        return imageInfoHashMap.size();
    }


    /**
     * Fills the given map in place. The match on cache, DB or new entry is the same as in
     * syncImages, without change tracking or events. DB rows are added whatever their deleted
     * flag; getLocalImages filters flagged ones out.
     */
    private void scanImagesIntoMap(HashMap<String, ImageInfo> imageInfoHashMap) {
        ArrayList<String> scanDirectorys = ImageScannerConfig.getScanPaths();
        if (scanDirectorys != null && scanDirectorys.size() > 0) {
            ImagesDB imagesDB = ImagesDB.getInstance(mContext);
            for (int i = 0; i < scanDirectorys.size(); i++) {
                ArrayList<ScanObjectInfo> scanObjectInfos = JniUtil.scanFolderEx(scanDirectorys.get(i), 1, 17);
                if (scanObjectInfos != null && scanObjectInfos.size() > 0) {
                    for (int j = 0; j < scanObjectInfos.size(); j++) {
                        ScanObjectInfo scanObjectInfo = scanObjectInfos.get(j);
                        if (scanObjectInfo.mFileSize > 0) {
                            ImageInfo oldInfo = imageInfoHashMap.get(scanObjectInfo.mFilePath.toUpperCase());
                            if (oldInfo != null) {
                                if (oldInfo.modifiedTime != scanObjectInfo.mModifyDate * 1000L) {
                                    ImageInfoUtils.updateDateInfo(oldInfo, false);
                                    imagesDB.updateImage(oldInfo);
                                }
                            } else {
                                oldInfo = imagesDB.getImageByPath(scanObjectInfo.mFilePath);
                                if (oldInfo != null) {
                                    if (oldInfo.modifiedTime != scanObjectInfo.mModifyDate * 1000L) {
                                        ImageInfoUtils.updateDateInfo(oldInfo, false);
                                        imagesDB.updateImage(oldInfo);
                                    }
                                    imageInfoHashMap.put(oldInfo.getKey(), oldInfo);
                                } else {
                                    ImageInfo imageInfo = new ImageInfo();
                                    imageInfo.path = scanObjectInfo.mFilePath;
                                    imageInfo.modifiedTime = scanObjectInfo.mModifyDate * 1000L;
                                    ImageInfoUtils.updateDateInfo(imageInfo, false);
                                    imagesDB.insertImage(imageInfo);
                                    imageInfoHashMap.put(imageInfo.getKey(), imageInfo);
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Rescans into a copy, drops invalid files (deleting their DB rows) and hands the list to
     * postModifyResult, which posts ImageEvent(9) carrying the tag.
     */
    private void reloadAndPost(int tag) {
        HashMap<String, ImageInfo> imageInfoHashMap = new HashMap<>(mPathImages);
        scanImagesIntoMap(imageInfoHashMap);
        ArrayList<ImageInfo> imageInfos = new ArrayList<>(imageInfoHashMap.values());
        removeNonexistentImages(imageInfos);
        postModifyResult(imageInfos, tag);
    }

    /**
     * The last fallback of the load chain. It passes false for the sync flag because the scan it
     * just ran already covers what a sync would do.
     */
    private int scanAndSyncImages() {
        HashMap<String, ImageInfo> imageInfoHashMap = new HashMap<>(mPathImages);
        scanImagesIntoMap(imageInfoHashMap);
        ArrayList<ImageInfo> imageInfos = new ArrayList<>(imageInfoHashMap.values());
        removeNonexistentImages(imageInfos);
        postLoadResult(imageInfos, false);
        return imageInfos.size();
    }

    /**
     * 从DB加载图片数据，可以进行如下操作
     * 1.缓存不为空时直接发布缓存中的图片
     * 2.将DB中的图片信息抽取出来用于后续显示
     * 3.DB中没有数据时触发从mediaStore加载数据
     */
    private int loadImagesFromDb() {
        // A filled cache is republished as it is, without reading the DB, and a sync is still
        // requested afterwards.
        if (mPathImages != null && mPathImages.size() > 0) {
            postLoadResult(new ArrayList<ImageInfo>(mPathImages.values()), true);
            return mPathImages.size();
        }
        long startTime = System.currentTimeMillis();
        ImagesDB imagesDB = ImagesDB.getInstance(mContext);
        ArrayList<ImageInfo> imageInfos = imagesDB.loadAllImages();
        LogUtil.d(TAG, "loadImageDB xxtime elapse = %d", (System.currentTimeMillis() - startTime));
        if (imageInfos != null) {
            LogUtil.d(TAG, "loadImageDB count = %d", imageInfos.size());
        }
        if (imageInfos != null && imageInfos.size() > 0) {
            long start = System.currentTimeMillis();
            // postLoadResult is posted before postWxMediaList, so the main thread fills the maps
            // before it swaps the WX list.
            postLoadResult(imageInfos, true);
            postWxMediaList(imageInfos);
            LogUtil.d(TAG, "loadImageDB postLoadResult " + (System.currentTimeMillis() - start));
        } else {
            // An empty DB falls back to MediaStore. mWorkState stays at SCAN until one of the
            // later loaders publishes.
            if (mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(MSG_ID_LOAD_MEDIA_STORE);
            }
        }
        return imageInfos != null ? imageInfos.size() : 0;
    }

    /**
     * Marks each entry that WechatMediaManager.isWechatMedia reports for its path with flag
     * 268435456, then swaps the new list into mWxMediaList on the main thread under its lock.
     */
    private void postWxMediaList(ArrayList<ImageInfo> imageInfos) {
        final ArrayList<ImageInfo> wxMediaList = new ArrayList<>();
        for (ImageInfo imageInfo : imageInfos) {
            if (imageInfo != null && WechatMediaManager.isWechatMedia(imageInfo.path)) {
                ImageInfoUtils.setFlagValue(imageInfo, 268435456, true);
                wxMediaList.add(imageInfo);
            }
        }
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    synchronized (mWxMediaList) {
                        mWxMediaList.clear();
                        if (!CollectionUtils.isEmpty(wxMediaList)) {
                            mWxMediaList.addAll(wxMediaList);
                            WechatMediaManager.log("setWXMediaFromDB", mWxMediaList.size() + ", time = " + (System.currentTimeMillis() - startTime));
                        }
                    }
                }
            });
        }
    }

    /**
     * Images come first and videos are appended. Invalid files are dropped, the result is
     * published with a sync request, and only afterwards is the list saved into ImagesDB. An empty
     * result falls back to the full scan.
     */
    private int loadMediaStore() {
        long startTime = System.currentTimeMillis();
        ArrayList<ImageInfo> imageInfos = loadImagesFromMediaStore();
        ArrayList<ImageInfo> videoInfos = loadVideosFromMediaStore();
        if (imageInfos != null) {
            imageInfos.addAll(videoInfos);
        } else {
            imageInfos = videoInfos;
        }
        if (imageInfos != null && imageInfos.size() > 0) {
            removeNonexistentImages(imageInfos);
            LogUtil.d(TAG, "loadImageStore count %d , xxtime elapse = %d", imageInfos.size(), (System.currentTimeMillis() - startTime));
            postLoadResult(imageInfos, true);
            startTime = System.currentTimeMillis();
            saveImageInfos(imageInfos);
            LogUtil.d(TAG, "loadImageStore saveImageInfos xxtime elapse = %d", (System.currentTimeMillis() - startTime));
        } else {
            if (mWorkHandler != null) {
                mWorkHandler.sendEmptyMessage(MSG_ID_SCAN_ALL_FILE);
            }
        }
        return imageInfos != null ? imageInfos.size() : 0;
    }

    /**
     * Maps MediaStore image ids, read as strings, to thumbnail file paths. Query errors are
     * printed, so the map may be empty or partial and lookups then return null.
     */
    private HashMap<String, String> loadThumbnailMap() {
        ContentResolver mContentResolver = mContext.getContentResolver();
        HashMap<String, String> thumbnailHashMap = new HashMap<>();
        Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] thumbProj = {MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor thumbCursor = null;
        try {
            thumbCursor = mContentResolver.query(thumbUri,
                    thumbProj, null, null, null);

            if (thumbCursor != null) {
                int idColumnIndex = thumbCursor
                        .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataColumnIndex = thumbCursor
                        .getColumnIndex(MediaStore.Images.Thumbnails.DATA);

                while (thumbCursor.moveToNext()) {
                    String id = thumbCursor.getString(idColumnIndex);
                    String data = thumbCursor.getString(dataColumnIndex);
                    thumbnailHashMap.put(id, data);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (thumbCursor != null) {
                thumbCursor.close();
            }
        }

        return thumbnailHashMap;
    }

    private ArrayList<ImageInfo> loadImagesFromMediaStore() {
        long startTime = System.currentTimeMillis();
        HashMap<String, String> thumbnailHashMap = loadThumbnailMap();
        ContentResolver mContentResolver = mContext.getContentResolver();
        // The selection has six placeholders, which ImageScannerConfig.IMAGE_MIME_TYPES must line
        // up with one to one.
        String selection = "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?";
        String[] selectionArg = ImageScannerConfig.IMAGE_MIME_TYPES;
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        try {
            // A null projection returns every column; the needed ones are then found by name.
            cursor = mContentResolver.query(imageUri, null, selection, selectionArg, null);
            if (cursor != null) {
                int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int modify_Index = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                int taken_Index = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int latiIndex = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                int longIndex = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                int orientIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int bucketId_Index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int id_Index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                while (cursor.moveToNext()) {
                    ImageInfo info = new ImageInfo();
                    info.path = cursor.getString(pathIndex);
                    info.displayName = cursor.getString(nameIndex);
                    // Size is read from the file on disk, so a path whose file is gone gets 0 and
                    // is dropped by the final filter.
                    info.size = new File(info.path).length();
                    if (widthIndex > 0) {
                        info.width = cursor.getInt(widthIndex);
                        info.height = cursor.getInt(heightIndex);
                    }
                    // A missing dimension is read from the file header: inJustDecodeBounds fills
                    // outWidth and outHeight without allocating pixels. If decoding fails or is
                    // skipped, a non-positive value remains and the row is dropped below.
                    if (info.width == 0 || info.height == 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        if (info.size > 0) {
                            BitmapFactory.decodeFile(info.path, options);
                        }
                        info.width = options.outWidth;
                        info.height = options.outHeight;
                    }
                    // The file's own time is preferred. If lastModified gives 0, DATE_MODIFIED in
                    // seconds is used instead, so 1,600,000,000 becomes 1,600,000,000,000 ms.
                    info.modifiedTime = new File(info.path).lastModified();
                    if (info.modifiedTime == 0) {
                        info.modifiedTime = cursor.getLong(modify_Index) * 1000;
                    }
                    info.takenTime = cursor.getLong(taken_Index);
                    info.latitude = cursor.getFloat(latiIndex);
                    info.longitude = cursor.getFloat(longIndex);
                    info.bucketId = cursor.getInt(bucketId_Index);
                    info.orientation = cursor.getInt(orientIndex);
                    String imageId = cursor.getString(id_Index);
                    // Thumbnail paths are joined by image id from loadThumbnailMap; an image
                    // without a thumbnail row keeps a null path.
                    if (thumbnailHashMap != null && !TextUtils.isEmpty(imageId)) {
                        info.thumbnailPath = thumbnailHashMap.get(imageId);
                    }
                    // Only rows with a non-empty file and positive width and height are kept.
                    if (info.size > 0 && info.width > 0 && info.height > 0) {
                        imageInfos.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.d(TAG, "loadImageFromMediaStore count =%d, xxtime elapse = %d", imageInfos.size(), (System.currentTimeMillis() - startTime));
        return imageInfos;
    }

    private ArrayList<ImageInfo> loadVideosFromMediaStore() {
        long startTime = System.currentTimeMillis();
        ContentResolver mContentResolver = mContext.getContentResolver();
        // Three placeholders here, which ImageScannerConfig.VIDEO_MIME_TYPES must match one to
        // one.
        String selection = "mime_type=? or mime_type=? or mime_type=?";
        String[] selectionArg = ImageScannerConfig.VIDEO_MIME_TYPES;
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(videoUri, null, selection, selectionArg, null);
            if (cursor != null) {
                int pathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int nameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                int modify_Index = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int taken_Index = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int latiIndex = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
                int longIndex = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
                int bucketId_Index = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int duration_Index = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

                while (cursor.moveToNext()) {
                    ImageInfo info = new ImageInfo();
                    info.path = cursor.getString(pathIndex);
                    info.displayName = cursor.getString(nameIndex);
                    info.size = new File(info.path).length();
                    info.duration = cursor.getLong(duration_Index);
                    if (widthIndex > 0) {
                        info.width = cursor.getInt(widthIndex);
                        info.height = cursor.getInt(heightIndex);
                    }
                    info.modifiedTime = new File(info.path).lastModified();
                    if (info.modifiedTime == 0) {
                        info.modifiedTime = cursor.getLong(modify_Index) * 1000;
                    }
                    info.takenTime = cursor.getLong(taken_Index);
                    // Taken time is capped at the modified time: taken 5000 with modified 4000
                    // becomes 4000.
                    if (info.takenTime > info.modifiedTime) {
                        info.takenTime = info.modifiedTime;
                    }
                    info.latitude = cursor.getFloat(latiIndex);
                    info.longitude = cursor.getFloat(longIndex);
                    info.bucketId = cursor.getInt(bucketId_Index);
                    // Videos only need a non-empty file; unlike images, zero dimensions do not
                    // exclude them.
                    if (info.size > 0) {
                        imageInfos.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.d(TAG, "loadVideoFromMediaStore count =%d, xxtime elapse = %d", imageInfos.size(), (System.currentTimeMillis() - startTime));
        return imageInfos;
    }

    /**
     * @param imageInfos
     * @return 是否移除了文件
     */
    private boolean removeNonexistentImages(ArrayList<ImageInfo> imageInfos) {
        // Walks backwards so that removing index i does not shift the entries still to be visited.
        // Each invalid entry also loses its DB row, and the return value says whether anything was
        // removed.
        boolean isRemoved = false;
        if (imageInfos != null) {
            ImagesDB imagesDB = ImagesDB.getInstance(mContext);
            for (int i = imageInfos.size() - 1; i >= 0; i--) {
                ImageInfo imageInfo = imageInfos.get(i);
                if (!ImageInfoUtils.isFileValid(imageInfo)) {
                    imageInfos.remove(i);
                    imagesDB.deleteImage(imageInfo);
                    isRemoved = true;
                }
            }
        }
        return isRemoved;
    }

    /**
     * Loads the cloud cache on a pool thread while the main thread fills the three maps from the
     * list. The maps are only added to, never cleared, so stale entries from earlier loads stay
     * until a sync prunes them.
     */
    private void postLoadResult(final ArrayList<ImageInfo> imageInfos, final boolean isNeedSyncImage) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CloudPhotoMgr.getInstance().loadCloudCache();
            }
        });
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageInfos != null) {
                        long startTime = System.currentTimeMillis();
                        for (int i = 0; i < imageInfos.size(); i++) {
                            ImageInfo imageInfo = imageInfos.get(i);
                            // Entries with a non-null key go into mPathImages and mTimelineImages.
                            // Only entries that already have a sha go into mShaImages.
                            if (imageInfo != null && imageInfo.getKey() != null) {
                                mPathImages.put(imageInfo.getKey(), imageInfo);
                                if (!TextUtils.isEmpty(imageInfo.sha)) {
                                    mShaImages.put(imageInfo.sha, imageInfo);
                                }
                                if (ImageInfoUtils.isTimelineImage(imageInfo, mScanDirs)) {
                                    mTimelineImages.put(imageInfo.getKey(), imageInfo);
                                }
                            }
                        }
                        // Stores the size of this list under "U_T_P_C", not the size of the merged
                        // map.
                        PrefStore.getInstance().putInt("U_T_P_C", imageInfos.size());
                        LogUtil.d(TAG, "postLoadResult xxtime = %d", (System.currentTimeMillis() - startTime));
                    } else {
                        PrefStore.getInstance().putInt("U_T_P_C", 0);
                    }
                    // The state must be freed before postSyncImagesMessage below, which queues
                    // work only while the state is free.
                    mWorkState = WORK_STATE_FREE;
                    ImageEvent imageModifyEvent = new ImageEvent(0);
                    EventBus.getDefault().post(imageModifyEvent);
                    // Each publish starts a sha pass with cloud sync; a pass already running makes
                    // this call a no-op.
                    updateShaAndCloud(true);
                    if (isNeedSyncImage) {
                        postSyncImagesMessage();
                    }

                }
            });
        }
    }

    private void postModifyResult(final ArrayList<ImageInfo> imageInfos, final int tag) {
        // Unlike postLoadResult, the cloud cache is loaded right here on the worker thread before
        // the maps are updated.
        CloudPhotoMgr.getInstance().loadCloudCache();
        if (mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageInfos != null) {
                        long startTime = System.currentTimeMillis();
                        for (int i = 0; i < imageInfos.size(); i++) {
                            ImageInfo imageInfo = imageInfos.get(i);
                            if (imageInfo != null && imageInfo.getKey() != null) {
                                mPathImages.put(imageInfo.getKey(), imageInfo);
                                if (!TextUtils.isEmpty(imageInfo.sha)) {
                                    mShaImages.put(imageInfo.sha, imageInfo);
                                }
                                if (ImageInfoUtils.isTimelineImage(imageInfo, mScanDirs)) {
                                    mTimelineImages.put(imageInfo.getKey(), imageInfo);
                                }
                            }
                        }
                        PrefStore.getInstance().putInt("U_T_P_C", imageInfos.size());
                        LogUtil.d(TAG, "postLoadResult xxtime = %d", (System.currentTimeMillis() - startTime));
                    } else {
                        PrefStore.getInstance().putInt("U_T_P_C", 0);
                    }
                    mWorkState = WORK_STATE_FREE;
                    ImageEvent imageModifyEvent = new ImageEvent(9);
                    imageModifyEvent.tag = tag;
                    EventBus.getDefault().post(imageModifyEvent);
                    // Starts the sha pass without a cloud sync, and no follow-up sync message is
                    // queued.
                    updateShaAndCloud(false);
                }
            });
        }
    }

    /**
     * 排序规则为时间(从大到小)
     */
    public static class ImageComparator implements Serializable, Comparator<AbsImageInfo> {

        /**
         * Subtracts left from right so that later sort times come first, then maps the sign to -1,
         * 0 or 1 rather than casting the long to int. A cast could overflow for large gaps. For
         * example, left 1000 and right 3000 give 2000, so it returns 1 and left goes after right.
         */
        @Override
        public int compare(AbsImageInfo left, AbsImageInfo right) {
            long ret = ImageInfoUtils.getSortTime(right) - ImageInfoUtils.getSortTime(left);// 正数从大到小
            if (ret > 0) {
                return 1;
            } else if (ret < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 排序规则为时间(从小到大)
     */
    public static class ImageComparatorOldToNew implements Serializable, Comparator<ImageInfo> {

        /**
         * The reverse order: left 1000 and right 3000 give 2000, which returns -1, so the older
         * left comes first.
         */
        @Override
        public int compare(ImageInfo left, ImageInfo right) {
            long ret = ImageInfoUtils.getSortTime((AbsImageInfo) right) - ImageInfoUtils.getSortTime((AbsImageInfo) left);
            if (ret > 0) {
                return -1;
            } else if (ret < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Copies the WX list under its lock, then filters outside it. Type 1 keeps pictures, type 2
     * keeps videos, and other types keep everything. With isFilter set, types 0 and 1 also need a
     * width or height of at least 600, so 800x400 passes and 500x500 does not; type 2 has no size
     * limit.
     */
    public ArrayList<ImageInfo> getWxMediaImages(int type,boolean isFilter){
        Collection<ImageInfo> all;
        synchronized (mWxMediaList) {
            all = new ArrayList<>(mWxMediaList);
        }
        ArrayList<ImageInfo> result = new ArrayList<>();

        if (!CollectionUtils.isEmpty(all)) {
            long time = System.currentTimeMillis();
            for (ImageInfo imageInfo : all) {
                if (imageInfo!=null && (type!= 1 ||ImageInfoUtils.isPicture(imageInfo)) && (type!= 2 ||ImageInfoUtils.isVideo((AbsImageInfo) imageInfo))
                        &&(!isFilter || ((type!= 1 && type!= 0)|| (imageInfo.width>=600||imageInfo.height>=600)))) {
                    result.add(imageInfo);
                }
            }
            // Upload states are set only on the filtered result, not on the shared list.
            updateUploadStates(result);
            LogUtil.d(TAG,"robin:getWXMedia:time:"+(System.currentTimeMillis()-time));
        }
        return result;
    }

    public void setWxMediaImages(final Collection<ImageInfo> list) {
        // Type 0 without a filter gives the whole current WX list, and also updates its upload
        // states.
        ArrayList<ImageInfo> olds=getWxMediaImages(0,false);
        WechatMediaManager.log("setWXMedia","old:"+olds.size());
        final HashMap<String, ImageInfo> pathHashMap=new HashMap<>(mPathImages);
        final HashMap<String, ImageInfo> shaHashMap=new HashMap<>(mShaImages);
        final HashMap<String, ImageInfo> id=new HashMap<>();
        final HashMap<String, ImageInfo> sha=new HashMap<>();
        // After this loop and the next, id and sha hold the old keys and shas missing from the new
        // list. Old entries that share a sha collapse to a single key here.
        for(ImageInfo old:olds){
            String idKey=old.getKey();
            String shaKey=old.getSha();
            id.put(idKey,old);
            sha.put(shaKey,old);
        }
        // A new entry whose key or sha was in the old list is struck from id or sha. Only new keys
        // and shas are staged into the map copies.
        for(ImageInfo info:list){
            String idKey=info.getKey();
            String shaKey=info.getSha();
            if(id.containsKey(idKey)){
                id.remove(idKey);
            }else{
                pathHashMap.put(idKey,info);
            }
            if(sha.containsKey(shaKey)){
                sha.remove(shaKey);
            }else{
                shaHashMap.put(shaKey,info);
            }
        }
        // Keys that left the WX set are removed from the copies too, so these stay a consistent
        // preview of the result.
        if(id.size()>0){
            for(String key:id.keySet()){
                pathHashMap.remove(key);
            }
        }
        if(sha.size()>0){
            for(String key:sha.keySet()){
                shaHashMap.remove(key);
            }
        }
        WechatMediaManager.log("setWXMedia","new:"+list.size());
        // The DB is rewritten wholesale on the calling thread: every old row is deleted, then
        // every new one inserted.
        ImagesDB.getInstance(PhotoBackupApplication.sContext).deleteImages(olds);
        ImagesDB.getInstance(PhotoBackupApplication.sContext).insertImages(new ArrayList<ImageInfo>(list));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mWxMediaList) {
                    mWxMediaList.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        mWxMediaList.addAll(list);
                    }
                }
                // Only the entries that left or joined the WX set are applied to both maps, so
                // other changes made meanwhile are kept. mTimelineImages is not touched.
                for (String key : id.keySet()) {
                    if (key != null) {
                        mPathImages.remove(key);
                    }
                }
                for (String key : sha.keySet()) {
                    if (key != null) {
                        mShaImages.remove(key);
                    }
                }
                for (ImageInfo info : list) {
                    // The identity check is true only for entries staged into the copy above.
                    // Entries already matched among the old ones keep their existing cached
                    // object.
                    if (pathHashMap.get(info.getKey()) == info) {
                        mPathImages.put(info.getKey(), info);
                    }
                    if (shaHashMap.get(info.getSha()) == info) {
                        mShaImages.put(info.getSha(), info);
                    }
                }
            }
        });

    }


    /**
     * Bulk insert used after a MediaStore load; null or empty lists are ignored.
     */
    private void saveImageInfos(ArrayList<ImageInfo> imageInfos) {
        if (imageInfos != null && imageInfos.size() > 0) {
            ImagesDB imagesDB = ImagesDB.getInstance(mContext);
            imagesDB.insertImages(imageInfos);
        }
    }

    /**
     * 设置选中某一个图片
     */
    public void setImageChosen(ImageInfo info) {
        // Replaces the whole flag value with 1, saves it through saveImageInfo and posts
        // ImageStateEvent(0); a null info does nothing.
        if (info != null) {
            info.flag = 1;
            saveImageInfo(info);
            ImageStateEvent event = new ImageStateEvent(0);
            EventBus.getDefault().post(event);
        }
    }

}
