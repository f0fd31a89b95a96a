/*
 * Keeps an in-memory index of local photos and videos and keeps it in step with the app database,
 * the MediaStore and a native folder scan. Loading runs as messages on one worker HandlerThread:
 * the cached maps first, then the database, then MediaStore, then a folder scan, each step falling
 * through to the next when it yields nothing, and a successful load chains into a full sync.
 * Results are merged into three concurrent maps on the main thread, and an ImageListEvent is
 * posted on EventBus. The state field gates these requests, with 0 meaning idle. Delete, rename
 * and add methods edit the maps, the database and MediaStore directly on the caller's thread.
 */
package com.tencent.gallerymanager.cloud;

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

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.database.RecentDeleteDao;
import com.tencent.gallerymanager.event.RecentDeleteResult;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.SelectionEvent;
import com.tencent.gallerymanager.feature.chatfile.ClsInfoReader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.picscanner.JniUtil;
import com.tencent.picscanner.ScanObjectInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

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
 * A lazily built process-wide singleton; the constructor starts the worker thread right away, so
 * getInstance is the only way in.
 */
public class ImageManager {

    /**
     * Published through double-checked locking in getInstance; volatile makes a fully constructed
     * object visible to threads that read it outside the lock.
     */
    private static volatile ImageManager instance;
    /**
     * Main cache keyed by image.getKey(). Lookups such as getImageByPath use the upper-cased path,
     * so an entry is reachable by path only when its key is that upper-cased path. It is filled on
     * the main thread but read and trimmed from worker threads too, hence ConcurrentHashMap.
     */
    private final ConcurrentHashMap<String, ImageInfo> imagePathMap;
    /**
     * Guarded by the synchronized setGenerating/isGenerating pair; startGenerateSha sets it, and
     * the load, scan, folder-sync and full-sync results clear it.
     */
    private boolean generating = false;
    /**
     * Work gate: 0 is idle, 1 is set by startLoad and startScanWithTag, 2 by requestSync and 4 by
     * the delete methods. New load, scan and sync requests are dropped while it is nonzero; the
     * main-thread result handlers and the delete methods put it back to 0.
     */
    private volatile int state;
    /**
     * Set once startLoad has been asked for; until then requestSync starts a load instead of a
     * sync.
     */
    private boolean loadRequested = false;
    private Context context;
    /**
     * Bound to the main looper; every cache merge after a load, scan or sync is posted through it.
     */
    private Handler mainHandler;
    private HandlerThread imageThread;
    /**
     * Bound to imageThread's looper; message codes 0 to 4 select the database load, MediaStore
     * load, rescan, tagged scan and full sync, which run one at a time in arrival order.
     */
    private Handler workHandler;
    /**
     * Keyed by displayName. postLoadResult, startGenerateSha and the add/update methods fill it,
     * and removals go by the same displayName.
     */
    private final ConcurrentHashMap<String, ImageInfo> imageKeyMap;
    /**
     * Read once in the constructor. Timeline membership and several getLocalImages modes test
     * image paths against this list.
     */
    private ArrayList<String> scanFolders;
    /**
     * Location flag shared statically: -1 until updateFlagFromImages first sees a non-empty
     * timeline, then 1 if any photo there has a location, otherwise 0.
     */
    public static int scanStatus = -1;
    /**
     * Subset of imagePathMap under the same keys, holding only images whose paths start with one
     * of scanFolders; getTimelineImages reads it.
     */
    private final ConcurrentHashMap<String, ImageInfo> timelineMap;

    private ImageManager() {
        imagePathMap = new ConcurrentHashMap<>();
        imageKeyMap = new ConcurrentHashMap<>();
        timelineMap = new ConcurrentHashMap<>();
        context = AppContextHolder.context;
        mainHandler = new Handler(Looper.getMainLooper());
        scanFolders = MediaDirectories.getScanPaths();
        // The thread is started before getLooper is called; getLooper waits until the thread has
        // prepared its looper, so the Handler below is bound to a live looper.
        imageThread = ThreadPoolManager.getInstance().newHandlerThread("image_mgr_thread");
        imageThread.start();
        workHandler = new Handler(imageThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 0 comes from startLoad; the count and elapsed time are reported with
                // type 0.
                if (msg.what == 0) {
                    long startTime = System.currentTimeMillis();
                    int count = loadFromDatabase();
                    long time = System.currentTimeMillis() - startTime;
                    BeaconReporter.reportScanPhotos(0, count, time);
                } else if (msg.what == 1) {
                    long startTime = System.currentTimeMillis();
                    int count = loadAllImages();
                    long time = System.currentTimeMillis() - startTime;
                    BeaconReporter.reportScanPhotos(1, count, time);
                } else if (msg.what == 2) {
                    rescanImages();
                } else if (msg.what == 3) {
                    final int tag = msg.arg1;
                    scanWithTag(tag);
                } else if (msg.what == 4) {
                    long startTime = System.currentTimeMillis();
                    final int count = syncAllImages();
                    long lastReportTime = PrefStore.getInstance().getLong("T_S_I_L_TIME", 0L);
                    long updateTime = startTime - lastReportTime;
                    // Reports at most once per 12 hours (12 × 3600 × 1000 = 43,200,000 ms) since
                    // the last stored report time. A sync starting 5 hours after the last report
                    // is not reported; one starting 13 hours after is reported and stores its own
                    // start time as the new mark.
                    if (updateTime >= 12 * 3600 * 1000) {
                        PrefStore.getInstance().putLong("T_S_I_L_TIME", startTime);

                        long time = System.currentTimeMillis() - startTime;
                        BeaconReporter.reportScanPhotos(2, count, time);
                    }
                }
                // Returning false lets the Handler's own handleMessage run afterwards, which for a
                // plain Handler does nothing.
                return false;
            }
        });

        // Creates the StoryManager singleton as part of building this one.
        StoryManager.getInstance();
    }

    /**
     * Sets the favorite flag on every given image, which getLocalImages filters out and the sync
     * loops skip when they meet such a row in the database, then writes them in one batch. Returns
     * -1 for null or empty input, otherwise the DAO's batch result.
     */
    private int hideImages(final ArrayList<ImageInfo> deleteImages) {
        if (deleteImages == null || deleteImages.size() < 1) {
            return -1;
        }
        for (int i = 0; i < deleteImages.size(); i++) {
            ImageInfo image = deleteImages.get(i);
            image.favorite = true;
        }
        return ImageDao.getInstance(context).updateBatch(deleteImages);
    }

    /**
     * Double-checked locking: the unlocked check avoids taking the lock on every call, and the
     * second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static ImageManager getInstance() {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从数据库加载
     */
    private int loadFromDatabase() {
        // 使用之前缓存的
        if (imagePathMap != null && imagePathMap.size() > 0) {
            // Runs on the worker thread for message 0. A non-empty cache is reposted without
            // touching the database; the list is a snapshot copy, so later map changes don't alter
            // what postLoadResult iterates. Both this and the database branch post with doSync
            // set, so a successful load chains into a sync.
            final String L_18 = "loadImageDB mImagePathHashMap = " + imagePathMap.size();
            ArrayList<ImageInfo> tmpImages = new ArrayList<>();
            tmpImages.addAll(imagePathMap.values());
            postLoadResult(tmpImages, true);
            return imagePathMap.size();
        }
        //从数据库中读取所有图片
        long start = System.currentTimeMillis();
        ArrayList<ImageInfo> loadImages = ImageDao.getInstance(context).loadAll();
        long elapse = System.currentTimeMillis() - start;
        String msg = "loadImageDB xxtime elapse = " + elapse;
        if (loadImages != null) {
            String msg3 = "loadImageDB count = " + loadImages.size();
        }

        // Rows from the database are posted as they are; no file-existence check happens on this
        // path, that is left to the sync that follows.
        if (loadImages != null && loadImages.size() > 0) {
            start = System.currentTimeMillis();
            postLoadResult(loadImages, true);
            elapse = System.currentTimeMillis() - start;
            String msg2 = "loadImageDB postLoadResult " + elapse;
        } else {
            // 如果数据库加载为空，就发送一个消息进行加载图片
            if (workHandler != null) {
                // On an empty or null result the worker queues message 1 and state stays 1, so
                // startLoad keeps dropping new requests until the MediaStore path posts its
                // result.
                workHandler.sendEmptyMessage(1); //load all images
            }
        }
        // Returns the number read from the database, or 0 when the DAO returned null; the cache
        // branch above returned the map size instead.
        if (loadImages != null) {
            return loadImages.size();
        }
        return 0;
    }

    /**
     * 从媒体库加载所有图片
     */
    private ArrayList<ImageInfo> queryMediaStoreImages() {
        // Builds ImageInfo rows from the external images table. Thumbnail paths are read first
        // into a map keyed by image _ID and joined per row. Any exception ends the loop and
        // returns the rows gathered so far; the cursor is closed in finally either way.
        long start = System.currentTimeMillis();
        ContentResolver contentResolver = context.getContentResolver();
        HashMap<String, String> thumbMap = queryThumbnailMap();
        String[] mediaMimeTypes = MediaDirectories.imageMimeTypes;
        ArrayList<ImageInfo> imageList = new ArrayList<>();
        // 存储读取得到的图片数据。
        Cursor cursor = null;
        try {
            // The selection has seven placeholders, so MediaDirectories.imageMimeTypes must hold
            // exactly seven values; a different count makes the query throw, which the catch turns
            // into an empty list.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?",
                    mediaMimeTypes, null);
            // 将读取的数据转化成ImageInfo对象存入imageList中。
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int titleIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int modifiedIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int latitudeIndex = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                int longitudeIndex = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int searchStringIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                ImageInfo imageInfo;
                while (cursor.moveToNext()) {
                    imageInfo = new ImageInfo();

                    imageInfo.path = cursor.getString(nameIndex);
                    imageInfo.fileName = cursor.getString(titleIndex);
                    // Size comes from the file itself rather than the SIZE column, so a row whose
                    // file is gone gets length 0 and is dropped by the final check.
                    File file = new File(imageInfo.path);
                    imageInfo.size = file.length();
                    // getColumnIndex returns -1 for a missing column; width is read only for an
                    // index above 0, and height is read alongside it on the same condition.
                    if (widthIndex > 0) {
                        imageInfo.width = cursor.getInt(widthIndex);
                        imageInfo.height = cursor.getInt(heightIndex);
                    }
                    // When MediaStore has no dimensions, only the bounds are decoded from the
                    // file, without loading pixels. A file of length 0 is not decoded, leaving
                    // width and height non-positive so the row is dropped at the end.
                    if (imageInfo.width <= 0 || imageInfo.height <= 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        if (imageInfo.size > 0) {
                            BitmapFactory.decodeFile(imageInfo.path, options);
                        }
                        imageInfo.width = options.outWidth;
                        imageInfo.height = options.outHeight;
                    }
                    // File time comes first. If the file is missing, lastModified gives 0 and
                    // DATE_MODIFIED, stored in seconds, is used instead: a column value of 1,000
                    // becomes 1,000,000 ms.
                    imageInfo.modifyTime = file.lastModified();
                    if (imageInfo.modifyTime == 0) {
                        imageInfo.modifyTime = cursor.getLong(modifiedIndex) * 1000;
                    }
                    // DATE_TAKEN is already in milliseconds. When it is 0 or below and the file is
                    // a JPEG, the EXIF DateTime tag is parsed instead; any failure there is
                    // swallowed and leaves the value as it was.
                    imageInfo.createTime = cursor.getLong(dateTakenIndex);
                    String L_1 = "mTakenDate = " + imageInfo.createTime + ", path = " + imageInfo.path;
                    if (imageInfo.createTime <= 0 && ImageInfoUtils.isJpeg(imageInfo)) {
                        try {
                            ExifInterface ef = new ExifInterface(imageInfo.path);
                            String dateTime = ef.getAttribute(ExifInterface.TAG_DATETIME);
                            imageInfo.createTime = TimelineDateUtil.parseColonDateTime(dateTime);
                            String L_2 = "mTakenDate2 = " + imageInfo.createTime + ", path = " + imageInfo.path;
                        } catch (Exception e) {
                        }
                    }
                    imageInfo.latitude = cursor.getFloat(latitudeIndex);
                    imageInfo.longitude = cursor.getFloat(longitudeIndex);
                    // BUCKET_ID is stored in folderId; the folder mode of getLocalImages later
                    // checks it against the hash of the image's lower-cased parent path.
                    imageInfo.folderId = cursor.getInt(searchStringIndex);
                    imageInfo.orientation = cursor.getInt(orientationIndex);
                    // The _ID string is the join key into thumbMap; an image without a thumbnail
                    // row gets a null thumbnailPath.
                    String imageId = cursor.getString(imageIdIndex);
                    if (thumbMap != null && !TextUtils.isEmpty(imageId)) {
                        imageInfo.thumbnailPath = thumbMap.get(imageId);
                    }
                    // Only rows with a non-empty file and positive width and height are kept.
                    if (imageInfo.size > 0 && imageInfo.width > 0 && imageInfo.height > 0) {
                        imageList.add(imageInfo);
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

        String msg = "loadImageFromMediaStore count = " + imageList.size() + ", xxtime elapse = " + (System.currentTimeMillis() - start);
        return imageList;
    }

    /**
     * 从媒体库加载图片
     */
    private int loadAllImages() {
        // Runs for message 1. Photos and videos are merged into one list, entries whose files are
        // gone are dropped along with their database rows, and the rest are posted to the main
        // thread and then inserted into the database. An empty result queues message 2, a full
        // folder scan, with state still 1.
        long start = System.currentTimeMillis();
        // 读取图片媒体库数据
        ArrayList<ImageInfo> imageFromImgList = queryMediaStoreImages();
        // 读取视频媒体库数据
        ArrayList<ImageInfo> imageFromVidList = queryMediaStoreVideos();
        ArrayList<ImageInfo> allMediaImages = null;
        if (imageFromImgList != null) {
            imageFromImgList.addAll(imageFromVidList);
            allMediaImages = imageFromImgList;
        } else {
            allMediaImages = imageFromVidList;
        }
        String msg = null;
        String msg2 = null;
        if (allMediaImages != null && allMediaImages.size() > 0) {
            //加入本地数据库
            //1.校验imageinfo是否存在 剔除无效图片
            removeInvalidImages(allMediaImages);
            msg = "loadImageStore count =" + allMediaImages.size() + "xxtime elapse =" + (System.currentTimeMillis() - start);
            postLoadResult(allMediaImages, true);
            start = System.currentTimeMillis();
            // insertAll runs on the worker thread after the post is queued, so listeners can see
            // these images before their rows are stored.
            saveImageInfos(allMediaImages);
            long elapse = System.currentTimeMillis() - start;
            msg2 = "loadImageStore saveImageInfos xxtime elapse = " + elapse;
        } else {
            if (workHandler != null) {
                workHandler.sendEmptyMessage(2);//scan all
            }
        }
        if (allMediaImages != null) {
            return allMediaImages.size();
        }
        return 0;
    }

    /**
     * 读取所有缩略图路径
     */
    private HashMap<String, String> queryThumbnailMap() {
        // Maps each thumbnail's IMAGE_ID to its file path; if an image has several thumbnail rows,
        // the last one read wins. An exception returns whatever was read so far, never null.
        ContentResolver contentResolver = context.getContentResolver();
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Images.Thumbnails.IMAGE_ID,
                            MediaStore.Images.Thumbnails.DATA,
                    }, null, null, null);

            if (cursor != null) {
                int index1 = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int index3 = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(index1), cursor.getString(index3));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * 从媒体库加载视频源
     */
    private ArrayList<ImageInfo> queryMediaStoreVideos() {
        // Video counterpart of queryMediaStoreImages. The selection has three placeholders, so
        // MediaDirectories.videoMimeTypes must hold exactly three values. Videos are kept whenever
        // the file has a length; width and height are not checked and no thumbnail is attached.
        long start = System.currentTimeMillis();
        ContentResolver contentResolver = context.getContentResolver();
        String[] mediaMimeTypes = MediaDirectories.videoMimeTypes;
        ArrayList<ImageInfo> imageList = new ArrayList<>();
        // 存储读取得到的视频数据。
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    "mime_type=? or mime_type=? or mime_type=?",
                    mediaMimeTypes, null);
            // 将读取的数据转化成ImageInfo对象存入imageList中。
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                int modifiedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int dateTakenIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int latitudeIndex = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE);
                int longitudeIndex = cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE);
                int searchStringIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

                ImageInfo imageInfo;
                while (cursor.moveToNext()) {
                    imageInfo = new ImageInfo();
                    imageInfo.path = cursor.getString(nameIndex);
                    imageInfo.fileName = cursor.getString(titleIndex);
                    imageInfo.size = new File(imageInfo.path).length();
                    // The DURATION column is stored in cloudId; startGenerateSha treats a video
                    // with cloudId 0 as needing its metadata reloaded.
                    imageInfo.cloudId = cursor.getLong(durationIndex);
                    if (widthIndex > 0) {
                        imageInfo.width = cursor.getInt(widthIndex);
                        imageInfo.height = cursor.getInt(heightIndex);
                    }
                    imageInfo.modifyTime = new File(imageInfo.path).lastModified();
                    if (imageInfo.modifyTime == 0) {
                        imageInfo.modifyTime = cursor.getLong(modifiedIndex) * 1000;
                    }
                    imageInfo.createTime = cursor.getLong(dateTakenIndex);
                    // A taken time later than the modify time is clipped to it: taken 2,000 with
                    // modified 1,500 becomes 1,500.
                    if (imageInfo.createTime > imageInfo.modifyTime) {
                        imageInfo.createTime = imageInfo.modifyTime;
                    }

                    imageInfo.latitude = cursor.getFloat(latitudeIndex);
                    imageInfo.longitude = cursor.getFloat(longitudeIndex);
                    imageInfo.folderId = cursor.getInt(searchStringIndex);
                    if (imageInfo.size > 0) {
                        imageList.add(imageInfo);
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

        String msg = "loadVideoFromMediaStore count =" + imageList.size() + ", xxtime elapse = " + (System.currentTimeMillis() - start);
        return imageList;
    }

    /**
     * 将文件移动到最近删除目录
     *
     * @param image
     * @return 是否移动成功
     */
    private boolean moveToRecentDelete(ImageInfo image) {
        // Moves the file into the recent-delete folder under its own file name with File.renameTo,
        // which moves rather than copies. Returns false when the file is missing, when the rename
        // fails, or when it throws. Only the file name is kept, so images with the same name from
        // different folders target the same path.
        File imageFile = new File(image.path);
        boolean renameRet = false;
        if (imageFile.exists()) {
            String recentPath = StoragePaths.getRecentDeleteDir() + imageFile.getName();
            File recentFile = new File(recentPath);
            try {
                renameRet = imageFile.renameTo(recentFile);
            } catch (Throwable e) {
                renameRet = false;
            }
        }
        return renameRet;
    }

    /**
     * 从数据库或者媒体库加载后，先刷新到缓存的地方
     *
     * @param imageList
     */
    private void postLoadResult(final ArrayList<ImageInfo> imageList, final boolean doSync) {
        // Applies a load result on the main thread, so cache fills are ordered with other
        // main-thread updates. Images with no key or no displayName are skipped entirely, yet the
        // stored count is the full list size. Afterwards state returns to 0, event 0 is posted,
        // generating is cleared and, when doSync is set, requestSync queues a full sync; the
        // rescan path passes false.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageList != null) {
                        long startTime = System.currentTimeMillis();
                        for (int i = 0; i < imageList.size(); i++) {
                            ImageInfo image = imageList.get(i);
                            if (image == null || image.getKey() == null || image.displayName == null) {
                                continue;
                            }
                            imagePathMap.put(image.getKey(), image);
                            imageKeyMap.put(image.displayName, image);
                            // Only paths under one of scanFolders reach the timeline map.
                            if (ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                                timelineMap.put(image.getKey(), image);
                            }

                        }
                        // 保存上次成功的个数
                        PrefStore.getInstance().putInt("U_T_P_C", imageList.size());
                        long time = System.currentTimeMillis() - startTime;
                        String msg = "postLoadResult xxtime = " + time;
                    } else {
                        // A null list records a count of 0.
                        PrefStore.getInstance().putInt("U_T_P_C", 0);
                    }

                    // state must be back to 0 before requestSync runs below; requestSync drops the
                    // request while state is nonzero.
                    state = 0;
                    ImageListEvent event = new ImageListEvent(0);
                    EventBus.getDefault().post(event);
                    setGenerating(false);
                    if (doSync) {
                        requestSync();
                    }
                }
            });
        }
    }

    /**
     * Same cache merge as postLoadResult, but the event is type 9 carrying the caller's tag in
     * count, and no sync is queued afterwards. Entries are only added or overwritten here; nothing
     * is removed from the maps.
     */
    private void postScanResult(final ArrayList<ImageInfo> imageList, final int tag) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageList != null) {
                        long startTime = System.currentTimeMillis();
                        for (int i = 0; i < imageList.size(); i++) {
                            ImageInfo image = imageList.get(i);
                            if (image == null || image.getKey() == null || image.displayName == null) {
                                continue;
                            }
                            imagePathMap.put(image.getKey(), image);
                            imageKeyMap.put(image.displayName, image);
                            if (ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                                timelineMap.put(image.getKey(), image);
                            }
                        }
                        // 保存上次成功的个数
                        PrefStore.getInstance().putInt("U_T_P_C", imageList.size());
                        long time = System.currentTimeMillis() - startTime;
                        String msg = "postLoadResult xxtime = " + time;
                    } else {
                        PrefStore.getInstance().putInt("U_T_P_C", 0);
                    }
                    state = 0;
                    ImageListEvent event = new ImageListEvent(9);
                    event.count = tag;
                    EventBus.getDefault().post(event);
                    setGenerating(false);
                }
            });
        }
    }

    /**
     * 保存数据到数据库中
     *
     * @param imageInfos 数据列表
     */
    private void saveImageInfos(ArrayList<ImageInfo> imageInfos) {
        // Null or empty lists are ignored; otherwise all rows go to the database in one insertAll
        // call.
        if (imageInfos != null && imageInfos.size() > 0) {
            ImageDao.getInstance(context).insertAll(imageInfos);
        }
    }

    /**
     * Reconciles every scan path, read fresh from MediaDirectories, with ht, a copy of the path
     * cache keyed by upper-cased path. A known file with a changed modify time has its metadata
     * reloaded and saved; an unknown one is looked up in the database and added to ht unless it
     * carries the favorite flag; a file in neither is inserted as new. ht is filled in place and
     * the live caches are untouched.
     */
    private void syncScannedFiles(HashMap<String, ImageInfo> ht) {
        // 扫描目录后，与缓存和数据库比对文件变化
        ArrayList<String> paths = MediaDirectories.getScanPaths();
        if (paths == null || paths.size() <= 0) {
            return;
        }

        ImageDao imageDao =  ImageDao.getInstance(context);
        for (int index = 0; index < paths.size(); index++) {
            ArrayList<ScanObjectInfo> scannedFiles = JniUtil.scanFolderEx(paths.get(index), 1, 17);
            ScanObjectInfo scannedFile;
            if (scannedFiles != null && scannedFiles.size() > 0) {
                for (int i = 0; i < scannedFiles.size(); i++) {
                    scannedFile = scannedFiles.get(i);
                    // Zero-length entries are skipped before any lookup.
                    if (scannedFile.mFileSize <= 0) {
                        continue;
                    }

                    ImageInfo imageInfo = ht.get(scannedFile.mFilePath.toUpperCase());
                    if (imageInfo != null) {
                        // 修改时间变化时重新读取信息并更新数据库
                        if (imageInfo.modifyTime != (scannedFile.mModifyDate * 1000L)) {
                            ImageInfoUtils.loadMetadata(imageInfo, false);
                            imageDao.update(imageInfo);
                        }
                        continue;
                    }

                    // 在Map中没有找到，然后查数据库
                    boolean isInDB = false;
                    imageInfo = imageDao.queryByPath(scannedFile.mFilePath);
                    //在数据库中找到了
                    if (imageInfo != null) {
                        isInDB = true;
                    }
                    if (imageInfo != null) {
                        // A favorite row stays out of ht and, being in the database, is not
                        // inserted again either.
                        if (imageInfo.favorite) {
                            continue;
                        }
                        if (imageInfo.modifyTime != (scannedFile.mModifyDate * 1000L)) {
                            ImageInfoUtils.loadMetadata(imageInfo, false);
                            imageDao.update(imageInfo);
                        }
                        ht.put(imageInfo.getKey(), imageInfo);
                    }

                    // 缓存与数据库中都没有，作为新文件加入
                    if (!isInDB) {
                        ImageInfo image = new ImageInfo();
                        image.path = scannedFile.mFilePath;
                        // modify_date
                        image.modifyTime = scannedFile.mModifyDate * 1000L;
                        ImageInfoUtils.loadMetadata(image, false);

                        ht.put(image.getKey(), image);

                        imageDao.insert(image);
                    }
                }
            }
        }
    }


    /**
     * Runs for message 3: copies the cache, reconciles it with the scanned folders, drops images
     * whose files are gone together with their database rows, then posts the rest with the tag.
     */
    private void scanWithTag(int tag) {
        String L_1 = "scanImageExt tag = " + tag;
        // Working on a copy leaves the shared cache unchanged while the worker scans; only the
        // main-thread post writes back.
        HashMap<String, ImageInfo> tmpHashMap = new HashMap<>(imagePathMap);

        syncScannedFiles(tmpHashMap);
        ArrayList<ImageInfo> imageList = new ArrayList<>();
        imageList.addAll(tmpHashMap.values());
        removeInvalidImages(imageList);
        String L_2 = "scanImageExt end tag = " + tag + ", size = " + tmpHashMap.size();
        postScanResult(imageList, tag);
    }


    /**
     * 重新扫描
     */
    private int rescanImages() {
        // Runs for message 2, the last fallback of the load chain. It posts with doSync false, so
        // the load ends without queueing another sync. Returns the number of images posted.
        HashMap<String, ImageInfo> tmpHashMap = new HashMap<>(imagePathMap);
        syncScannedFiles(tmpHashMap);
        ArrayList<ImageInfo> tmpImages = new ArrayList<>();
        tmpImages.addAll(tmpHashMap.values());
        removeInvalidImages(tmpImages);
        postLoadResult(tmpImages, false);
        return tmpImages.size();
    }

    /**
     * Event 8 is posted on the calling thread, not through mainHandler.
     */
    private void postNoChangeEvent() {
        ImageListEvent event = new ImageListEvent(8);
        EventBus.getDefault().post(event);
    }

    /**
     * synchronized on the instance, like isGenerating, so the flag is read and written under the
     * same lock.
     */
    private synchronized void setGenerating(boolean b) {
        generating = b;
    }

    /**
     * 根据文件夹同步图片信息。
     *
     * @param folderPath
     */
    private void syncFolder(final String folderPath) {
        // Reconciles one folder with the cache, as syncScannedFiles does for all scan paths, while
        // tracking whether anything changed. A null path, a null scan result or no change ends in
        // event 8; a change posts a main-thread merge followed by event 5 naming the folder. It
        // neither checks nor sets state.
        if (folderPath == null) {
            postNoChangeEvent();
            return;
        }

        long start = System.currentTimeMillis();
        // Final because the main-thread runnable below merges this copy back into the cache.
        final HashMap<String, ImageInfo> tmpHashMap = new HashMap<>(imagePathMap);
        ArrayList<ScanObjectInfo> scannedFiles = JniUtil.scanFolderEx(folderPath, 0, 17);

        if (scannedFiles != null) {
            String L_1 = "syncFolderImages image count = " + scannedFiles.size();

            boolean hasChanged = false;
            ImageInfo imageInfo;
            ScanObjectInfo scannedFile;
            ImageDao imageDao = ImageDao.getInstance(context);

            for (int i = 0; i < scannedFiles.size(); i++) {
                scannedFile = scannedFiles.get(i);
                if (scannedFile.mFileSize <= 0) {
                    continue;
                }
                imageInfo = tmpHashMap.get(scannedFile.mFilePath.toUpperCase());
                if (imageInfo != null) {
                    // 修改时间变化时重新读取信息并更新数据库
                    if (imageInfo.modifyTime != (scannedFile.mModifyDate * 1000L)) {
                        ImageInfoUtils.loadMetadata(imageInfo, false);
                        imageDao.update(imageInfo);
                        hasChanged = true;
                    }
                    continue;
                }

                // 在Map中没有找到，然后查数据库
                boolean isInDB = false;
                imageInfo = imageDao.queryByPath(scannedFile.mFilePath);
                //在数据库中找到了
                if (imageInfo != null) {
                    isInDB = true;
                }
                if (imageInfo != null) {
                    // Favorite rows found in the database are neither put in the copy nor counted
                    // as a change.
                    if (imageInfo.favorite) {
                        // 过滤掉不需要处理的文件
                        continue;
                    }

                    if (imageInfo.modifyTime != (scannedFile.mModifyDate * 1000L)) {
                        ImageInfoUtils.loadMetadata(imageInfo, false);
                        imageDao.update(imageInfo);

                        hasChanged = true;
                    }
                    tmpHashMap.put(imageInfo.getKey(), imageInfo);

                }

                // 缓存与数据库中都没有，作为新文件加入
                if (!isInDB) {

                    // A file known to neither cache nor database always counts as a change and is
                    // inserted right away.
                    hasChanged = true;
                    imageInfo = new ImageInfo();
                    imageInfo.path = scannedFile.mFilePath;
                    // modify_date
                    imageInfo.modifyTime = scannedFile.mModifyDate * 1000L;
                    ImageInfoUtils.loadMetadata(imageInfo, false);

                    tmpHashMap.put(imageInfo.getKey(), imageInfo);
                    imageDao.insert(imageInfo);

                }
            }

            long time = System.currentTimeMillis() - start;
            String L_2 = "syncFolderImages time elapse = " + time;

            if (hasChanged && mainHandler != null) {
                final boolean changedNow = hasChanged;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (changedNow) {
                            // putAll only adds and overwrites, so files gone from the folder keep
                            // their cache entries.
                            imagePathMap.putAll(tmpHashMap);

                            // The timeline is refreshed only when the synced folder lies under a
                            // scan folder; then every entry of the copy under a scan folder is put
                            // again, not only this folder's.
                            if (ImageInfoUtils.startsWithAnyOfPaths(folderPath, scanFolders)) {
                                // 遍历修改后的列表，并更新时间轴缓存。
                                ImageInfo image;
                                for (Iterator<ImageInfo> imageInfoIterator = tmpHashMap.values().iterator(); imageInfoIterator.hasNext(); ) {
                                    image = imageInfoIterator.next();
                                    if (ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                                        timelineMap.put(image.getKey(), image);
                                    }
                                }

                            }

                            // fire events
                            setGenerating(false);

                            ImageListEvent event = new ImageListEvent(5);
                            event.name = folderPath;
                            EventBus.getDefault().post(event);
                        } else {
                            postNoChangeEvent();
                        }
                    }
                });
                // Returning here skips the trailing event 8, which covers the null-scan and
                // no-change cases.
                return;
            }
        }
        postNoChangeEvent();
    }

    /**
     * 扫描所有目录并同步图片信息
     *
     * @return 同步后的图片个数
     */
    private int syncAllImages() {
        // Runs for message 4. Phase one walks a copy of the cache and drops entries whose key no
        // longer equals the upper-cased path, and entries whose file is gone, the latter also from
        // the database and key map. Phase two scans every scan folder, reloading changed or
        // dimensionless known files, reviving database rows and inserting new files. The merge,
        // events 2, 3 and 1 and the state reset happen on the main thread. Returns the copy's
        // size.
        long start = System.currentTimeMillis();
        final HashMap<String, ImageInfo> tmpHashMap = new HashMap<>(imagePathMap);

        boolean hasChanged = false;
        String L_2;
        ImageInfo imageInfo;
        ImageDao imageDao = ImageDao.getInstance(context);
        // 删除列表，所有文件均遍历一遍，找出删除图片
        Set<String> keys = tmpHashMap.keySet();
        Iterator<String> iterator = keys.iterator();
        final ArrayList<ImageInfo> deleteList = new ArrayList<>();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();

            imageInfo = tmpHashMap.get(key);
            // An entry whose key differs from its upper-cased path is removed from the copy and
            // from the path and timeline caches; its database row and key-map entry are left as
            // they are.
            if (imageInfo != null && imageInfo.path != null && key != null && !key.equals(imageInfo.path.toUpperCase())) {
                // Removing through the key-set iterator keeps the walk valid; removing from
                // tmpHashMap directly would make the next call to next() throw
                // ConcurrentModificationException.
                iterator.remove();

                imagePathMap.remove(key);
                timelineMap.remove(key);
                continue;
            }

            // Missing files lose their database row and are collected for event 4. The live maps
            // are cleared under the upper-cased key, which for entries that passed the check above
            // equals the key itself.
            if (imageInfo != null && !ImageInfoUtils.isFileExisting(imageInfo)) {
                iterator.remove();

                imageDao.delete(imageInfo);

                deleteList.add(imageInfo);

                L_2 = "syncImages remove path = " + key;

                imagePathMap.remove(key.toUpperCase());
                timelineMap.remove(key.toUpperCase());
                if (!TextUtils.isEmpty(imageInfo.displayName)) {
                    imageKeyMap.remove(imageInfo.displayName);
                }


            }
        }

        // Event 4 is posted from the worker thread, before the scan phase, so deletions reach
        // listeners before additions and updates.
        if (deleteList.size() > 0) {
            ImageListEvent event = new ImageListEvent(4);
            event.imageList = deleteList;
            EventBus.getDefault().post(event);
        }


        final ArrayList<ImageInfo> addList = new ArrayList<>();
        final ArrayList<ImageInfo> updList = new ArrayList<>();
        // *** 文件改变检查阶段 ***
        if (scanFolders != null && scanFolders.size() > 0) {
            ArrayList<ScanObjectInfo> scannedFiles;
            ScanObjectInfo scannedFile;
            for (int index = 0; index < scanFolders.size(); index++) {
                start = System.currentTimeMillis();
                scannedFiles = JniUtil.scanFolderEx(scanFolders.get(index), 1, 17);
                if (scannedFiles != null && scannedFiles.size() > 0) {
                    for (int i = 0; i < scannedFiles.size(); i++) {
                        scannedFile = scannedFiles.get(i);
                        if (scannedFile.mFileSize <= 0 || TextUtils.isEmpty(scannedFile.mFilePath)) {
                            continue;
                        }

                        // *** 步骤1.扫描结果比较，检查已存在文件的基本信息变化 ***
                        imageInfo = tmpHashMap.get(scannedFile.mFilePath.toUpperCase());
                        if (imageInfo != null) {
                            // 修改时间变化或者宽高无效时重新读取信息
                            if (imageInfo.modifyTime != (scannedFile.mModifyDate * 1000L) || imageInfo.width <= 0 || imageInfo.height <= 0) {
                                ImageInfoUtils.loadMetadata(imageInfo, true);
                                imageDao.update(imageInfo);// 存数据库
                                updList.add(imageInfo);
                                hasChanged = true;
                            }
                            continue;
                        }


                        // *** 步骤2.数据库查找阶段。在Map中没有找到，然后查数据库 ***
                        boolean isInDB = false;
                        // Cache miss: the database is queried with the path exactly as scanned,
                        // not upper-cased.
                        imageInfo = imageDao.queryByPath(scannedFile.mFilePath);
                        //在数据库中找到了
                        if (imageInfo != null) {
                            // 过滤掉不需要处理的文件
                            if (imageInfo.favorite) {
                                // Favorite rows stay out of the copy and out of addList, even
                                // though the file exists on disk.
                                continue;
                            }
                            isInDB = true;
                        }
                        if (imageInfo != null) {
                            if (imageInfo.modifyTime != (scannedFile.mModifyDate * 1000L)) {
                                ImageInfoUtils.loadMetadata(imageInfo, true);
                                imageDao.update(imageInfo);

                                hasChanged = true;
                            }

                            // A database row found here goes into the copy and addList;
                            // hasChanged, which decides whether the main thread merges and fires
                            // events, is set only when its modify time differs.
                            tmpHashMap.put(imageInfo.getKey(), imageInfo);
                            addList.add(imageInfo);
                            continue;
                        }

                        // *** 步骤3.读库没找到，状态为重命名或者新增，重新生成imageinfo ****
                        imageInfo = new ImageInfo();
                        imageInfo.path = scannedFile.mFilePath;
                        // modify_date
                        imageInfo.modifyTime = scannedFile.mModifyDate * 1000L;
                        ImageInfoUtils.loadMetadata(imageInfo, false);
                        imageDao.insert(imageInfo);

                        tmpHashMap.put(imageInfo.getKey(), imageInfo);
                        addList.add(imageInfo);

                        hasChanged = true;
                    }
                }


            }
        }

        long time = System.currentTimeMillis() - start;
        L_2 = "syncImages xxtime elapse = " + time;

        if (mainHandler != null) {
            // The runnable below resets state to 0 whether or not anything changed, which re-opens
            // startLoad, startScanWithTag and requestSync.
            final boolean changedNow = hasChanged;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a changed sync merges the copy back; phase-one removals were already
                    // applied directly to the live maps.
                    if (changedNow) {
                        // 遍历修改后的列表，并更新时间轴缓存
                        ImageInfo image;
                        imagePathMap.putAll(tmpHashMap);
                        for (Iterator<ImageInfo> imageInfoIterator = tmpHashMap.values().iterator(); imageInfoIterator.hasNext(); ) {
                            image = imageInfoIterator.next();
                            if (ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                                timelineMap.put(image.getKey(), image);
                            }
                        }

                        if (addList.size() > 0) {
                            ImageListEvent event = new ImageListEvent(2);
                            event.imageList = addList;
                            EventBus.getDefault().post(event);
                        }

                        if (updList.size() > 0) {
                            ImageListEvent event = new ImageListEvent(3);
                            event.imageList = updList;
                            EventBus.getDefault().post(event);
                        }

                        // 保存上次成功的个数
                        PrefStore.getInstance().putInt("U_T_P_C", imagePathMap.size());
                    }

                    // Event 1 and clearing generating follow the more specific events 2 and 3, and
                    // both are skipped when nothing changed.
                    if (changedNow) {
                        // fire events
                        EventBus.getDefault().post(new ImageListEvent(1));
                        setGenerating(false);
                    }

                    // 不区分请求类型，都统一重置为0
                    state = 0;

                }
            });
        }

        // The count reported for message 4 is the copy's size after both phases.
        return tmpHashMap.size();
    }

    /**
     * 更新是否有地点图片的标志
     *
     * @param timelineImages
     */

    private void updateFlagFromImages(ArrayList<ImageInfo> timelineImages) {
        // Computes scanStatus only while it is -1: after the first non-empty timeline it is 0 or 1
        // and this method does nothing more. The first photo with a location stops the search;
        // with three photos and a location only on the second, it sets 1 after two checks.
        if (scanStatus == -1 && timelineImages != null && timelineImages.size() > 0) {
            for (int i = 0; i < timelineImages.size(); i++) {
                if (ImageInfoUtils.hasLocation(timelineImages.get(i))) {
                    scanStatus = 1;
                    break;
                }
            }
            if (scanStatus == -1) {
                scanStatus = 0;
            }
        }
    }


    /**
     * 校验imageInfo 是否存在，剔除无效图片。有剔除时返回true
     *
     * @param imageList
     */
    private boolean removeInvalidImages(ArrayList<ImageInfo> imageList) {
        // Walks backwards so removing index i doesn't shift indices still to visit: with three
        // images and the last one missing, index 2 is removed and 1 and 0 are still read in place.
        // Each missing image also loses its database row. Returns whether anything was removed;
        // null input returns false.
        boolean removeFlag = false;
        if (imageList != null) {
            ImageInfo image;
            ImageDao imageDao = ImageDao.getInstance(context);
            for (int i = imageList.size() - 1; i >= 0; i--) {
                image = imageList.get(i);
                if (!ImageInfoUtils.isFileExisting(image)) {
                    imageList.remove(i);
                    imageDao.delete(image);
                    removeFlag = true;

                }
            }
        }
        return removeFlag;
    }

    /**
     * Deletes one file and its MediaStore image row. Returns false for a null image, an empty
     * path, a file already absent, or a file that survives both FileUtils.deleteMediaFile and
     * File.delete; past that point it returns true whatever the later scan and row delete do.
     */
    private boolean deleteImageFile(ImageInfo image) {
        if (image == null || TextUtils.isEmpty(image.path)) {
            return false;
        }
        File file = new File(image.path);
        if (!file.exists()) {
            return false;
        }
        FileUtils.deleteMediaFile(context, image.path, 4);
        // 文件存在，则用File#delete 方法删除文件。若返回为false，则表示删除失败。
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }
        // The path is scanned after deletion, and the file is deleted once more if it exists at
        // that point.
        FileUtils.scanMediaFile(context, image.path);
        if (file.exists()) {
            file.delete();
        }
        String[] MEDIA_PROJECTIONS = {MediaStore.Files.FileColumns._ID};
        String[] WHERE_ARGS = {image.path};
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver delContentResolver = context.getContentResolver();
        if (delContentResolver != null) {
            Cursor cursor = null;
            try {
                // The row is matched by exact DATA path in the images table only; query or delete
                // errors are swallowed and the cursor closed.
                cursor = delContentResolver.query(contentUri, MEDIA_PROJECTIONS, MediaStore.Files.FileColumns.DATA + " = ?", WHERE_ARGS, null);
                if (cursor != null && cursor.moveToFirst()) {
                    long deleteId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                    // delete image entry from database
                    int returnTo = delContentResolver.delete(ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, deleteId),
                            null,
                            null);
                    String msg = " delImageImp contentResolver del ret = " + returnTo;
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return true;
    }


    /**
     * 根据文件路径删除数据库中数据
     *
     * @param deleteImages
     * @return
     */
    private boolean deleteImagesFromDb(ArrayList<ImageInfo> deleteImages) {
        // Returns false for null or empty input, otherwise the result of one deleteBatch call.
        if (deleteImages == null || deleteImages.size() < 1) {
            return false;
        }
        return ImageDao.getInstance(context).deleteBatch(deleteImages);
    }

    /**
     * 删除媒体库信息
     */
    private void deleteMediaRecord(String filePath, boolean isVideo) {
        // Finds the MediaStore row by exact DATA path in the video or images table, chosen by
        // isVideo, and deletes it by its _ID. An empty path or no matching row does nothing, and
        // exceptions are ignored.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        final String[] MEDIA_PROJECTIONS = isVideo ? new String[]{MediaStore.Video.Media._ID} : new String[]{MediaStore.Images.Media._ID};
        String[] WHERE_ARGS = new String[]{filePath};
        Uri contentUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver delContentResolver = context.getContentResolver();
        if (delContentResolver != null) {
            Cursor cursor = null;
            try {
                cursor = delContentResolver.query(contentUri, MEDIA_PROJECTIONS, MediaStore.Files.FileColumns.DATA + " = ?", WHERE_ARGS, null);
                if (cursor != null && cursor.moveToFirst()) {
                    if(isVideo){
                        long deleteId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        // delete video entry from database
                        delContentResolver.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, deleteId), null, null);
                    }else{
                        long deleteId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                        // delete image entry from database
                        delContentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, deleteId), null, null);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 删除媒体库内容
     *
     * @param images 需要删除媒体库的元素
     */
    private void deleteMediaRecords(ArrayList<RecentDeleteInfo> images) {
        // Each entry picks the video or image table through ImageInfoUtils.isVideo; null or empty
        // input is ignored.
        if (CollectionUtils.isCollectionEmpty(images)) {
            return;
        }
        for (RecentDeleteInfo image : images) {
            deleteMediaRecord(image.path, ImageInfoUtils.isVideo(image));
        }
    }


    /**
     * Removes each image from the three caches; the key map is touched only when displayName is
     * set, since that is its key. Database rows and files are untouched.
     */
    private void removeFromCache(ArrayList<ImageInfo> deleteImages) {
        if (deleteImages == null || deleteImages.size() < 1) {
            return;
        }
        for (Iterator<ImageInfo> iterator = deleteImages.iterator(); iterator.hasNext(); ) {
            ImageInfo imageInfo = iterator.next();
            imagePathMap.remove(imageInfo.getKey());
            timelineMap.remove(imageInfo.getKey());
            //移除部分缓存
            if (!TextUtils.isEmpty(imageInfo.displayName)) {
                imageKeyMap.remove(imageInfo.displayName);
            }

        }
    }

    /**
     * Replaces a cached entry with image in the path, timeline and key caches.
     */
    private void replaceCached(ImageInfo oldImage, ImageInfo image) {
        // The two-argument remove drops the old displayName only while it still maps to oldImage,
        // so an entry another image has since claimed under that name survives. The path and
        // timeline maps are overwritten under the new image's key rather than cleared first.
        if (!TextUtils.isEmpty(oldImage.displayName)) {
            imageKeyMap.remove(oldImage.displayName, oldImage);
        }
        imagePathMap.put(image.getKey(), image);
        if (ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
            timelineMap.put(image.getKey(), image);
        }
        if (!TextUtils.isEmpty(image.displayName)) {
            imageKeyMap.put(image.displayName, image);
        }
    }

    @Nullable
    public ImageInfo getImageByPath(String path) {
        // Null or empty paths return null; the lookup upper-cases the argument, so its case does
        // not matter.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return imagePathMap.get(path.toUpperCase());
    }

    public ImageInfo getImageByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The argument is upper-cased before the lookup in the displayName-keyed map, so only
        // entries stored under an upper-case displayName are found.
        return imageKeyMap.get(key.toUpperCase());
    }

    public ArrayList<ImageInfo> getRecentImages() {
        ArrayList<ImageInfo> recentImages = new ArrayList<>();

        // The timeline mode returns a new list built from timelineMap, so the null check below
        // only guards that call.
        ArrayList<ImageInfo> localImgs = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        if (localImgs == null) {
            return null;
        }

        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // Example: at 15:00 today, 30 × 86,400,000 ms are subtracted and the clock set to
        // 00:00:00.000, so the window starts at midnight 30 days earlier and spans a little over
        // 30 days.
        calendar.setTimeInMillis(currentTime - 30L * 24 * 60 * 60 * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();

        ImageInfo imageInfo = null;
        for (Iterator<ImageInfo> iterator = localImgs.iterator(); iterator.hasNext(); ) {
            imageInfo = iterator.next();
            if (imageInfo == null) {
                continue;
            }
            // Both bounds are tested against modifyTime, not the taken date; an image dated in the
            // future is left out.
            if (imageInfo.modifyTime > currentTime || imageInfo.modifyTime < startTime) {
                continue;
            }
            recentImages.add(imageInfo);
        }

        return recentImages;
    }

    /**
     * A shallow copy: the map is new, but the ImageInfo objects are the shared cached ones.
     */
    public HashMap<String, ImageInfo> getImageMapCopy() {
        return new HashMap<>(imagePathMap);
    }

    /**
     * Orders by taken date ascending: for t1 = 100 and t2 = 200, rt = 100 > 0 gives -1, so the
     * older o1 comes first.
     */
    public static class ImageInfoDateComparator implements Comparator<ImageInfo>, Serializable {
        @Override
        public int compare(ImageInfo o1, ImageInfo o2) {
            long t1 = ImageInfoUtils.getTakenDate(o1);
            long t2 = ImageInfoUtils.getTakenDate(o2);
            long rt = t2 - t1;
            if (rt > 0) {
                return -1;
            }
            if (rt < 0) {
                return 1;
            }
            return 0;
        }
    }

    public static class AbsImageInfoDateComparator implements Comparator<AbsImageInfo>, Serializable {
        /**
         * 时间从大到小排
         *
         * @param o1
         * @param o2
         * @return
         */
        @Override
        public int compare(AbsImageInfo o1, AbsImageInfo o2) {
            // Same difference with the results swapped, giving newest first: t1 = 100 and t2 = 200
            // returns 1, placing o2 before o1. getLocalImages sorts with this one.
            long t1 = ImageInfoUtils.getTakenDate(o1);
            long t2 = ImageInfoUtils.getTakenDate(o2);
            long rt = t2 - t1;
            if (rt > 0) {
                return 1;
            }
            if (rt < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * 时间轴 根据浏览模式获取不同列表
     *  @param dir      浏览模式
     *
     */
    public ArrayList<ImageInfo> getLocalImages(String dir) {
        // Filters imagePathMap by a mode string compared case-insensitively. The timeline mode
        // returns the timeline map's values unfiltered and unsorted; every other mode drops
        // favorites and files missing on disk and returns a new list sorted newest first. Any
        // string that is not a known mode is treated as a folder path. Null or empty returns null.
        String msg = "getLocalImages dir = " + dir;
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        if (dir.equalsIgnoreCase("xx_media_type_timeline")) {
            return getTimelineImages();
        } else {
            long start = System.currentTimeMillis();
            Collection<ImageInfo> images = imagePathMap.values();
            Iterator<ImageInfo> iterator = images.iterator();
            msg = "getImageInfos11 list count = " + images.size() + " xxtime elapse = " + (System.currentTimeMillis() - start);

            start = System.currentTimeMillis();
            final ArrayList<ImageInfo> matchedImages = new ArrayList<>(images.size());
            long elapse;

            ImageInfo image;
            // Videos only, also skipping paths that ClsInfoReader.isClsFile accepts.
            if (dir.equalsIgnoreCase("xx_media_type_all_video")) {
                while (iterator.hasNext()) {
                    image = iterator.next();

                    if (!ImageInfoUtils.isVideo(image)) {
                        continue;
                    }

                    if (image.favorite) {
                        continue;
                    }

                    if (ClsInfoReader.isClsFile(image.path)) {
                        continue;
                    }

                    if (!new File(image.path).exists()) {
                        continue;
                    }

                    matchedImages.add(image);
                }
            } else if (dir.equalsIgnoreCase("xx_media_type_timeline_photo")) {
                // Photos under a scan folder; videos are excluded.
                while (iterator.hasNext()) {
                    image = iterator.next();

                    if (!ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                        continue;
                    }

                    if (ImageInfoUtils.isVideo(image)) {
                        continue;
                    }

                    if (image.favorite) {
                        continue;
                    }
                    if (!new File(image.path).exists()) {
                        continue;
                    }
                    matchedImages.add(image);
                }
            } else if (dir.equalsIgnoreCase("xx_media_type_timeline_no_screenshot")) {
                // Timeline photos without screenshots, small images or GIFs.
                while (iterator.hasNext()) {

                    image = iterator.next();

                    if (!ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                        continue;
                    }
                    if (ImageInfoUtils.isVideo(image)) {
                        continue;
                    }
                    if (ImageInfoUtils.isScreenshot(image)) {
                        continue;
                    }
                    if (ImageInfoUtils.isSmallImage(image)) {
                        continue;
                    }
                    if (ImageInfoUtils.isGif(image)) {
                        continue;
                    }
                    if (image.favorite) {
                        continue;
                    }
                    if (!new File(image.path).exists()) {
                        continue;
                    }
                    matchedImages.add(image);
                }
            } else if (dir.equalsIgnoreCase("xx_media_type_story")) {
                // Same filters as the previous mode except that videos are kept.
                while (iterator.hasNext()) {
                    image = iterator.next();
                    if (!ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                        continue;
                    }
                    if (ImageInfoUtils.isScreenshot(image)) {
                        continue;
                    }
                    if (ImageInfoUtils.isSmallImage(image)) {
                        continue;
                    }
                    if (ImageInfoUtils.isGif(image)) {
                        continue;
                    }
                    if (image.favorite) {
                        continue;
                    }
                    if (!new File(image.path).exists()) {
                        continue;
                    }
                    matchedImages.add(image);
                }
            } else if (dir.equalsIgnoreCase("xx_media_type_all_photo")) {

                // Every photo, whatever its folder.
                while (iterator.hasNext()) {
                    image = iterator.next();
                    if (ImageInfoUtils.isVideo(image)) {
                        continue;
                    }

                    if (image.favorite) {
                        continue;
                    }

                    if (!new File(image.path).exists()) {
                        continue;
                    }

                    matchedImages.add(image);
                }
            } else if (dir.equalsIgnoreCase("xx_media_type_all_gif")) {
                // GIFs from any folder.
                while (iterator.hasNext()) {
                    image = iterator.next();

                    if (!ImageInfoUtils.isGif(image)) {
                        continue;
                    }
                    if (image.favorite) {
                        continue;
                    }
                    if (!new File(image.path).exists()) {
                        continue;
                    }
                    matchedImages.add(image);
                }
            } else if (dir.equalsIgnoreCase("xx_media_type_choice")) {
                // Images whose isChoice() returns true.
                while (iterator.hasNext()) {
                    image = iterator.next();
                    if (image.isChoice()) {
                        if (image.favorite) {
                            continue;
                        }
                        if (!new File(image.path).exists()) {
                            continue;
                        }
                        matchedImages.add(image);
                    }
                }
            } else if (dir.equalsIgnoreCase("xx_media_type_screenshot")) {
                // Screenshots from any folder.
                while (iterator.hasNext()) {
                    image = iterator.next();
                    if (ImageInfoUtils.isScreenshot(image)) {
                        if (image.favorite) {
                            continue;
                        }
                        if (!new File(image.path).exists()) {
                            continue;
                        }
                        matchedImages.add(image);
                    }
                }
            } else if (dir.equalsIgnoreCase("xx_media_type_all")) {
                // Every image; startGenerateSha walks this mode.
                while (iterator.hasNext()) {
                    image = iterator.next();
                    if (image.favorite) {
                        continue;
                    }

                    if (!new File(image.path).exists()) {
                        continue;
                    }
                    matchedImages.add(image);
                }
            } else {
                // 在dir不为全部其余分类情况，进行过滤目录
                if (!dir.equalsIgnoreCase("xx_media_type_all")) {
                    // Folder mode: dirHash is the hashCode of the lower-cased folder path.
                    // hashResult remembers folder ids already confirmed to equal the hash of an
                    // image's parent path, so later images of that folder are matched by folderId
                    // alone. For an unconfirmed id the parent path is hashed; a match confirms it,
                    // and a mismatch rewrites folderId on the cached image itself.
                    SparseIntArray hashResult = new SparseIntArray();
                    int dirHash = dir.toLowerCase().hashCode();
                    while (iterator.hasNext()) {
                        image = iterator.next();
                        // A folderId of 0 never counts as confirmed, because get returns the
                        // default 0 for it, so such images recheck their parent path every time.
                        if (hashResult.get(image.folderId, 0) != 0) {
                            if (image.folderId == dirHash && !image.favorite && new File(image.path).exists()) {
                                matchedImages.add(image);
                            }
                        } else {
                            File imageFile = new File(image.path);
                            String newBucketName = imageFile.getParent();

                            if (newBucketName != null) {
                                int newHashValue = newBucketName.toLowerCase().hashCode();
                                if (newHashValue == image.folderId) {
                                    hashResult.put(newHashValue, newHashValue);
                                    // 没找到目录名改变
                                    if (image.folderId == dirHash && !image.favorite && imageFile.exists()) {
                                        matchedImages.add(image);
                                    }
                                } else {
                                    // 遇到相册名字改变的情况，记录新hash，并判断一次
                                    image.folderId = newHashValue;
                                    if (newHashValue == dirHash && !image.favorite && imageFile.exists()) {
                                        matchedImages.add(image);
                                    }
                                }

                            }
                        }
                        if (CollectionUtils.isCollectionEmpty(matchedImages)) {
                            // 扫描结果未被使用
                            ArrayList<ScanObjectInfo> scannedFiles = JniUtil.scanFolderEx(dir, 0, 17);
                            CollectionUtils.isCollectionEmpty(scannedFiles);
                        }
                    }
                }
            }
            elapse = System.currentTimeMillis() - start;
            msg = "mira:getLocalImages:" + dir + ";Time:" + elapse;
            try {

                // Sorting errors are printed and the list is returned in map order.
                Collections.sort(matchedImages, new AbsImageInfoDateComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return matchedImages;

        }
    }

    /**
     * A fresh list of the timeline map's values in map order, unsorted; building it also sets
     * scanStatus the first time the timeline is non-empty.
     */
    public ArrayList<ImageInfo> getTimelineImages() {
        long start = System.currentTimeMillis();
        ArrayList<ImageInfo> timelineImages = new ArrayList<>();
        timelineImages.addAll(timelineMap.values());

        String msg = "getTimeline list count = " + timelineImages.size() + " xxtime elapse = " + (System.currentTimeMillis() - start);

        // 更新是否有地点图片的标志
        updateFlagFromImages(timelineImages);
        long elapse = System.currentTimeMillis() - start;
        msg = "getTimeline list xxtime elapse = " + elapse;


        return timelineImages;
    }

    public boolean isLoading() {
        // True only for state 1, a pending load or tagged scan; a running sync (2) or delete (4)
        // reports false.
        return state == 1;
    }

    public synchronized boolean isGenerating() {
        return generating;
    }

    /**
     * 重新读取图片信息并通知更新
     */
    public void deleteImage(ImageInfo image) {
        // Null is ignored. The image's metadata is re-read and saved, MediaStore scans its path,
        // cloud sync starts for it and event 3 is posted with it as the only entry; the caches are
        // not touched.
        if (image == null) {
            return;
        }
        ImageInfoUtils.loadMetadata(image, true);
        ImageDao.getInstance(context).update(image);

        FileUtils.scanMediaFile(context, image.path);
        ImageListEvent event = new ImageListEvent(3);
        event.imageList = new ArrayList<>();
        event.imageList.add(image);
        CloudImageManager.getInstance().startImageSync(event.imageList, null);
        EventBus.getDefault().post(event);
    }

    /**
     * 重命名图片
     */
    public void renameImage(ImageInfo image, String oldPath) {
        // The cache entry under the upper-cased old path is replaced by the image under its new
        // key, in the path map and, without a scan-folder check, in the timeline map. imageKeyMap
        // and the database are left alone. Event 4 then lists a new ImageInfo whose only field set
        // is the old path.
        if (image == null || TextUtils.isEmpty(oldPath)) {
            return;
        }

        if (imagePathMap.containsKey(oldPath.toUpperCase())) {
            imagePathMap.remove(oldPath.toUpperCase());
        }
        imagePathMap.put(image.getKey(), image);
        if (timelineMap.containsKey(oldPath.toUpperCase())) {
            timelineMap.remove(oldPath.toUpperCase());
        }
        timelineMap.put(image.getKey(), image);

        ArrayList<ImageInfo> deleteList = new ArrayList<>();

        ImageInfo imageInfo = new ImageInfo();
        imageInfo.path = oldPath;
        deleteList.add(imageInfo);

        ImageListEvent ts = new ImageListEvent(4, deleteList);
        EventBus.getDefault().post(ts);

    }

    /**
     * 删除到回收站
     *
     * @param deleteImages
     */
    public boolean deleteImagesToRecent(final ArrayList<ImageInfo> deleteImages, final ImageOperationCallback callback) {
        // Runs synchronously on the caller's thread with state 4 and RecentDeleteManager.syncing
        // set. Each image is first recorded as a recent-delete row with flag 3, marked favorite in
        // the database, removed from the caches and announced by event 4; only then are the files
        // moved. A moved file's row gets flag 0 and its MediaStore and image rows are deleted; a
        // failed move keeps the image row and updates the recent-delete row by local path.
        if (deleteImages == null || deleteImages.size() <= 0) {
            if (callback != null) {
                callback.onFinish();
            }
            return true;
        }
        boolean success = true;
        state = 4;
        RecentDeleteManager.syncing = true;

        //移除db中相片信息，然后做回收站的置入
        final ArrayList<RecentDeleteInfo> recentDeleteInfos = new ArrayList<>();

        //本地数据库原图删除数据集合
        final ArrayList<ImageInfo> recentDeleteList = new ArrayList<>();
        final ArrayList<ImageInfo> imageFileExistsMap = new ArrayList<>();

        // Keyed by path so each moved image finds its recent-delete row; with duplicate paths the
        // later entry takes the map slot.
        HashMap<String, RecentDeleteInfo> deleteMap = new HashMap<>(deleteImages.size());

        // 构造回收站所需的数据结构
        for (int i = 0; i < deleteImages.size(); i++) {
            ImageInfo delImage = deleteImages.get(i);
            RecentDeleteInfo deleteInfo = RecentDeleteInfo.fromImageInfo(delImage, true);
            deleteInfo.deleteFlag = 3;

            recentDeleteInfos.add(deleteInfo);
            // 缓存映射入map，删除后移动用
            deleteMap.put(delImage.path, deleteInfo);
        }
        // 插入到数据库
        RecentDeleteDao.getInstance().insertAll(recentDeleteInfos);

        //将删除数据设置为不展示在图库的数据
        hideImages(deleteImages);

        removeFromCache(deleteImages);
        //更新图库数据
        ImageListEvent event = new ImageListEvent(4);
        event.imageList = deleteImages;
        EventBus.getDefault().post(event);

        //分批通知到回收站界面的数据
        ArrayList recentDeleteBatchList = new ArrayList<>();

        //通知到view的数据，用以加入到view使用
        ArrayList<RecentDeleteInfo> recentDeleteViewRefreshList = new ArrayList<>();
        ArrayList<ImageInfo> deleteFileFailImages = new ArrayList<>();

        RecentDeleteResult result = new RecentDeleteResult();
        result.status = 2;

        for (ImageInfo paramImage : deleteImages) {
            boolean renameToRecentDeleteSuccBool = moveToRecentDelete(paramImage);
            RecentDeleteInfo de = deleteMap.get(paramImage.path);
            if (renameToRecentDeleteSuccBool) {
                de.deleteFlag = 0;

                recentDeleteList.add(paramImage);
                recentDeleteViewRefreshList.add(de);
                recentDeleteBatchList.add(de);
            } else {
                deleteFileFailImages.add(paramImage);
                recentDeleteBatchList.add(de);
            }
            // Flushes every 200 items: 450 images give result events of 200, 200 and a final 50.
            if (recentDeleteBatchList.size() >= 200) {
                if (recentDeleteViewRefreshList.size() > 0) {
                    RecentDeleteDao.getInstance().updateByHidePath(recentDeleteViewRefreshList);
                    //从系统图库删除
                    deleteMediaRecords(recentDeleteViewRefreshList);
                    //从系统数据库删除
                    deleteImagesFromDb(recentDeleteList);
                    recentDeleteList.clear();
                    recentDeleteViewRefreshList.clear();
                }
                if (deleteFileFailImages.size() > 0) {
                    RecentDeleteDao.getInstance().updateByLocalPath(deleteFileFailImages);
                    deleteFileFailImages.clear();
                }
                // result is reused across posts, so each post carries a copy of the batch rather
                // than the list cleared next.
                result.recentItems = new ArrayList<>(recentDeleteBatchList);
                recentDeleteBatchList.clear();
                EventBus.getDefault().post(result);
            }
        }
        if ((recentDeleteViewRefreshList.size() > 0)) {
            RecentDeleteDao.getInstance().updateByHidePath(recentDeleteViewRefreshList);
            deleteMediaRecords(recentDeleteViewRefreshList);
            deleteImagesFromDb(recentDeleteList);
            recentDeleteList.clear();
            recentDeleteViewRefreshList.clear();
        }
        if (deleteFileFailImages.size() > 0) {
            RecentDeleteDao.getInstance().updateByLocalPath(deleteFileFailImages);
            deleteFileFailImages.clear();
        }
        // The size test always passes, so the final event is posted even with an empty batch:
        // exactly 400 images end with an event carrying no items.
        if (recentDeleteBatchList.size() >= 0) {
            result.recentItems = new ArrayList<>(recentDeleteBatchList);
            EventBus.getDefault().post(result);
            recentDeleteBatchList.clear();
        }
        if (callback != null) {
            if (!CollectionUtils.isCollectionEmpty(imageFileExistsMap)) {
                callback.onComplete(imageFileExistsMap);
                success = false;
            }
            callback.onFinish();
        }

        // state returns to 0 only after every file has been handled, which re-opens load, scan and
        // sync requests.
        state = 0;
        RecentDeleteManager.syncing = false;
        return success;
    }


    /**
     * 删除到回收站 带回调
     *
     * @param deleteImages
     */
    public void deleteImagesToRecentWithCallback(final ArrayList<ImageInfo> deleteImages,
                                                 final ImageOperationCallback callback) {
        // Per-image variant: each file is moved, marked hidden with the move result, its
        // MediaStore row deleted and it is removed from the caches before the next one, so a
        // cancel leaves already handled images fully done. A moved image's row is deleted; a
        // failed move marks it favorite instead. With a null callback every image is skipped and
        // event 4 lists none.
        if (deleteImages == null || deleteImages.size() <= 0) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        state = 4;
        RecentDeleteManager.syncing = true;


        final ArrayList<ImageInfo> imageFileDelMap = new ArrayList<>();
        final ArrayList<ImageInfo> deleteFailImages = new ArrayList<>();
        final ArrayList<ImageInfo> imageFileExistsMap = new ArrayList<>();

        for (ImageInfo delImage : deleteImages) {

            {
                // 没有回调时不处理
                if (callback == null) {
                    continue;
                }
                // Pause is polled once a second; cancelling while paused ends the wait, and the
                // break leaves the rest of the list untouched.
                while (callback.paused && !callback.cancelled) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
                if (callback.cancelled) {
                    break;
                }
            }


            // The one-element list is reused so the batch helpers below act on this image alone.
            imageFileDelMap.clear();
            imageFileDelMap.add(delImage);

            //Step1. rename file.
            boolean succ = moveToRecentDelete(delImage);

            //Step2. mark hidden with the rename result.
            RecentDeleteManager.markHidden(imageFileDelMap, succ);

            //Step3. update data in MediaStore.
            deleteMediaRecord(delImage.path, ImageInfoUtils.isVideo(delImage));


            //Step4. update to cache
            removeFromCache(imageFileDelMap);

            //Step5. update to Database
            if (succ) {
                deleteImagesFromDb(imageFileDelMap);
            } else {
                //If operation failed we should hide it for now.
                hideImages(imageFileDelMap);
            }

            //Step6. record the result for next step to process.
            imageFileExistsMap.add(delImage);

            if (callback != null) {
                callback.onItemProcessed(delImage);
            }
        }

        // Event 4 lists every image processed, whether its move succeeded or not.
        ImageListEvent event = new ImageListEvent(4);
        event.imageList = imageFileExistsMap;
        EventBus.getDefault().post(event);

        if (callback != null) {
            if ((deleteFailImages.size() > 0)) {
                callback.onComplete(deleteFailImages);
            }
            callback.onFinish();
        }

        state = 0;
        RecentDeleteManager.syncing = false;
    }


    /**
     * 更新或添加图片到缓存中
     *
     * @param image 图片数据
     */
    public void updateImage(final ImageInfo image) {
        // An unknown image is added to all caches, inserted into the database and registered with
        // MediaStore; a known image is reloaded, saved and swapped in only if its modify time
        // differs. In every case event 7 is posted and cloud sync started for the image.
        ImageDao imageDao = ImageDao.getInstance(context);

        ImageInfo imageInfo = imagePathMap.get(image.getKey());
        boolean added = false;
        if (imageInfo != null) {
            added = true;
            if (imageInfo.modifyTime != image.modifyTime) {
                // Metadata is reloaded with the flag true only when the image already has a
                // displayName.
                ImageInfoUtils.loadMetadata(image, !TextUtils.isEmpty(image.displayName));
                imageDao.update(image);
                replaceCached(imageInfo, image);
            }
        }

        if (!added) {
            imagePathMap.put(image.getKey(), image);
            if (ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                timelineMap.put(image.getKey(), image);
            }
            if (!TextUtils.isEmpty(image.displayName)) {
                imageKeyMap.put(image.displayName, image);
            }
            imageDao.insert(image);

            FileUtils.addImageToMediaStore(context, image);
            FileUtils.scanMediaFile(context, image.path);
        }

        ImageListEvent event = new ImageListEvent(7);
        event.imageList = new ArrayList<>();
        event.imageList.add(image);
        CloudImageManager.getInstance().startImageSync(event.imageList, null);
        EventBus.getDefault().post(event);
    }

    /**
     * 删除相册图片
     *
     * @param path 相册路径
     */
    public void deleteFolderImages(String path) {
        // Takes the images getLocalImages returns for this path and sends them to the
        // recent-delete flow with no callback, on the caller's thread.
        if (path == null) {
            return;
        }
        ArrayList<ImageInfo> bucketImages = getLocalImages(path);
        deleteImagesToRecent(bucketImages, null);
    }

    /**
     * 标记图片并保存
     */
    public void markFavorite(ImageInfo image) {
        // Sets the favorite flag, persists it and posts SelectionEvent 0. Null is ignored.
        if (image != null) {
            image.favoriteFlag = true;
            persistImage(image);
            SelectionEvent event = new SelectionEvent(0);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 获取图片,及上传状态
     */
    public ImageInfo getImageWithUploadState(String path) {
        // Returns the cached image with its status set: 2 when removeCacheKey returns true for its
        // displayName, otherwise the transmit upload state with any value other than 2 turned into
        // -1, so an upload state of 1 gives -1. The status is written on the shared cached object.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ImageInfo image = getImageByPath(path);
        if (image != null) {
            boolean inBackupSet = CloudImageManager.getInstance().removeCacheKey(image.getDisplayName()); // is already synced
            if (inBackupSet) {
                image.status = 2;
            } else {
                int state = TransmitStateManager.getInstance().getUploadState(image.path);
                if (state != 2) {
                    state = -1;
                }
                image.status = state;
            }
            return image;
        }
        return null;
    }

    public int getImageCount() {
        if (imagePathMap != null) {
            return imagePathMap.size();
        }
        return 0;
    }

    /**
     * If an account is logged in, a cloud sync starts at once. Unless a run is in progress,
     * generating is set and a background thread walks all images: those without a displayName get
     * metadata reloaded, and those that gain one are saved in one batch, cached in imageKeyMap and
     * given status 2 when removeCacheKey returns true for their name. Afterwards the logged-in
     * path syncs again or uploads the batch, and generating is cleared.
     */
    public void startGenerateSha(final boolean sync) {
        if (AccountInfoManager.getInstance().isLoggedIn()) {
            CloudImageManager.getInstance().syncCloudData();
        }

        if (!isGenerating()) {
            setGenerating(true);
            ThreadPoolManager.getInstance().newThreadWithPriority(new Runnable() {
                @Override
                public void run() {
                    // 扫描所有图片
                    ArrayList<ImageInfo> allImages = ImageManager.getInstance().getLocalImages("xx_media_type_all");
                    ImageInfo image = null;
                    if (allImages != null) {
                        int imageCount = allImages.size();
                        long start = System.currentTimeMillis();
                        ArrayList<ImageInfo> updateShaImages = new ArrayList<>(imageCount);
                        CloudImageManager cloudImageManager = null;
                        for (int index = 0; index < allImages.size(); index++) {
                            image = allImages.get(index);

                            if (TextUtils.isEmpty(image.displayName)) {
                                ImageInfoUtils.loadMetadata(image, true);

                                if (!TextUtils.isEmpty(image.displayName)) {
                                    updateShaImages.add(image); //for batch update

                                    if (cloudImageManager == null) {
                                        cloudImageManager = CloudImageManager.getInstance();
                                    }

                                    if (cloudImageManager != null) {
                                        if (cloudImageManager.removeCacheKey(image.displayName)) {
                                            image.status = 2;
                                        }
                                    }
                                }
                            }

                            // 把加载过的key进行缓存
                            if (!TextUtils.isEmpty(image.displayName) && imageKeyMap.get(image.displayName) == null) {
                                imageKeyMap.put(image.displayName, image);
                            }

                            // A video with cloudId 0, which queryMediaStoreVideos fills from the
                            // duration, has its metadata reloaded and saved on its own, outside
                            // the batch.
                            if (ImageInfoUtils.isVideo(image)) {// 如果是video 需要加载时间并且存储
                                if (image.cloudId == 0) {
                                    ImageInfoUtils.loadMetadata(image, false);
                                    ImageDao.getInstance(AppContextHolder.context).update(image);
                                }
                            }
                        }
                        if (updateShaImages.size() > 0) {
                            ImageDao.getInstance(AppContextHolder.context).updateShas(updateShaImages);
                        }

                        long elapse = System.currentTimeMillis() - start;
                        String L_2 = "startGenSha image count = " + allImages.size() + ", xxtime =" + elapse;

                        // With sync set, or with nothing updated, a full cloud data sync runs;
                        // otherwise only the images that gained a displayName are uploaded.
                        if (AccountInfoManager.getInstance().isLoggedIn()) {
                            if (sync) {
                                CloudImageManager.getInstance().syncCloudData();
                            } else if (updateShaImages.size() > 0) {
                                CloudImageManager.getInstance().startImageSync(updateShaImages, null);
                            } else {
                                CloudImageManager.getInstance().syncCloudData();
                            }
                        }

                        // Clears the flag set before the thread was started; the load, scan and
                        // sync results clear it too.
                        setGenerating(false);

                        elapse = System.currentTimeMillis() - start;
                        L_2 = "startGenSha CloudDataMgr xxtime =" + elapse;
                    }
                }
            }, "startGenSha", 19).start();
        }
    }

    /**
     * 从数据库或媒体库加载图片
     */
    public void startLoad() {
        String L_1 = "startLoad mCurrentState = " + state;
        // Marks the load as requested even when the request is dropped below, so later requestSync
        // calls queue a sync instead of a load. When idle it sets state 1 and queues message 0.
        this.loadRequested = true;
        // 如果当前模块正在加载中，那就不需要操作了
        if (state != 0) {
            return;
        }
        if (workHandler != null) {
            state = 1;
            Message msg = workHandler.obtainMessage();
            msg.what = 0;
            workHandler.sendMessage(msg);
        }

    }

    /**
     * Same gate as startLoad, queueing message 3 with the tag in arg1; loadRequested is not set
     * here.
     */
    public void startScanWithTag(final int tag) {
        String L_1 = "startScanExt tag = " + tag + ", mCurrentState = " + state;

        if (state != 0) {
            return;
        }
        if (workHandler != null) {
            state = 1;
            Message msg = workHandler.obtainMessage();
            msg.what = 3;
            msg.arg1 = tag;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * 扫描单个文件夹
     *
     * @param folderPath
     */
    public void syncFolderInBackground(final String folderPath) {
        // Submits syncFolder to the shared pool so the caller doesn't wait on the folder scan; the
        // state gate is neither checked nor changed.
        ThreadPoolManager.getInstance().submitDirect(new Runnable() {
            @Override
            public void run() {
                syncFolder(folderPath);
            }
        }, "sync_folder_bg");
    }

    /**
     * 同步本地图片，未加载过时先加载
     */
    public void requestSync() {
        // Before any startLoad this starts a load instead, whose result then queues the sync.
        // While busy the request is dropped, not queued. Otherwise state 2 is set and message 4
        // queued.
        if (!loadRequested) {
            startLoad();
            return;
        }
        if (state != 0) {
            return;
        }
        if (workHandler != null) {
            state = 2;
            Message msg = workHandler.obtainMessage();
            msg.what = 4;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * 添加或更新图片
     */
    public void addOrUpdateImage(ImageInfo image) {
        // A known image with a new modify time is reloaded, saved, swapped in and announced by
        // event 3; a known image with the same time causes nothing. An unknown one is cached,
        // inserted, scanned into MediaStore, handed to cloud sync and announced by event 2.
        ImageDao imageDao = ImageDao.getInstance(context);
        ImageInfo imageInfo = imagePathMap.get(image.getKey());
        boolean added = false;
        if (imageInfo != null) {
            added = true;
            if (imageInfo.modifyTime != image.modifyTime) {
                ImageInfoUtils.loadMetadata(image, true);
                imageDao.update(image);
                replaceCached(imageInfo, image);
                ImageListEvent event = new ImageListEvent(3);
                event.imageList = new ArrayList<>();
                event.imageList.add(image);
                EventBus.getDefault().post(event);
            }
        }

        // 在缓存中未找到，将图片加入缓存与数据库中
        if (!added) {
            imagePathMap.put(image.getKey(), image);
            if (ImageInfoUtils.startsWithAnyPath(image, scanFolders)) {
                timelineMap.put(image.getKey(), image);
            }
            if (!TextUtils.isEmpty(image.displayName)) {
                imageKeyMap.put(image.displayName, image);
            }
            imageDao.insert(image);

            FileUtils.scanMediaFile(context, image.path);

            ImageListEvent event = new ImageListEvent(2);
            event.imageList = new ArrayList<>();
            event.imageList.add(image);

            CloudImageManager.getInstance().startImageSync(event.imageList, null);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 持久化图片信息
     *
     * @param image
     */
    public void persistImage(AbsImageInfo image) {
        // Local images are saved to the database; the rest are cast to CloudImageInfo and their
        // details fetched only while an account is logged in.
        if (image.isLocal()) {
            ImageDao.getInstance(context).update((ImageInfo) image);
        } else {
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                CloudImageManager.getInstance().fetchImageDetail((CloudImageInfo) image, null);
            }
        }
    }

    /**
     * 图库删除图片后，将图片再添加回去
     *
     * @param delectedRecycleImage
     * @param vaildImageList
     */
    public void restoreRecentDeleted(ArrayList<RecentDeleteInfo> delectedRecycleImage,
                                     ArrayList<ImageInfo> vaildImageList) {
        // Inserts each restored path into the MediaStore files table, ignoring failures, then puts
        // each valid image back into the caches, replacing any entry under its upper-cased path,
        // and finally starts cloud sync for them. The app database is not touched here.
        for (Iterator<RecentDeleteInfo> iterator = delectedRecycleImage.iterator(); iterator.hasNext(); ) {
            RecentDeleteInfo info = iterator.next();
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Files.FileColumns.DATA, info.path);
                    Uri contentUri = MediaStore.Files.getContentUri("external");
                    contentResolver.insert(contentUri, contentValues);
                } catch (Exception e) {
                }
            }
        }
        for (Iterator<ImageInfo> iterator = vaildImageList.iterator(); iterator.hasNext(); ) {
            ImageInfo imageInfo = iterator.next();
            if (imagePathMap.containsKey(imageInfo.path.toUpperCase())) {
                imagePathMap.remove(imageInfo.path.toUpperCase());
            }
            imagePathMap.put(imageInfo.getKey(), imageInfo);
            if (ImageInfoUtils.startsWithAnyPath(imageInfo, scanFolders)) {
                if (timelineMap.containsKey(imageInfo.path.toUpperCase())) {
                    timelineMap.remove(imageInfo.path.toUpperCase());
                }
                timelineMap.put(imageInfo.getKey(), imageInfo);
            }
            //缓存key
            if (!TextUtils.isEmpty(imageInfo.displayName)) {
                imageKeyMap.put(imageInfo.displayName, imageInfo);
            }
        }
        CloudImageManager.getInstance().startImageSync(vaildImageList, null);
    }


    /**
     * Passes the list and tag set to the DAO's partial update as they are.
     */
    public void updateImageTags(List<ImageInfo> list, Set<String> tags) {
        ImageDao.getInstance(context).updatePartial(list, tags);
    }

    /**
     * 列表文件保存
     *
     * @param images 需要进行保存的文件列表
     */
    public void saveImageList(ArrayList<ImageInfo> images) {
        // Null or empty lists are ignored.
        if (images != null && images.size() > 0) {
            ImageDao.getInstance(context).updateBatch(images);
        }
    }

    public void saveImagesDirect(ArrayList<ImageInfo> images) {
        // Unlike saveImageList, the list goes to updateBatch without a null or empty check.
        ImageDao.getInstance(context).updateBatch(images);
    }

    /**
     * 永久删除文件夹中的图片及其文件
     *
     * @param path 文件夹路径
     */
    public void refreshFolder(String path) {
        // Permanently deletes the folder's cached images, then scans the folder on disk and
        // deletes every file found there. Rows of deleted files are removed; files that survive
        // are marked favorite and saved. An exception in the scan phase is printed and ends it.
        if (path == null) {
            return;
        }
        deleteImagesPermanently(getLocalImages(path), null);
        try {
            ArrayList<ScanObjectInfo> scannedFiles;
            ArrayList<ImageInfo> agList;
            ArrayList<ImageInfo> adList;
            scannedFiles = JniUtil.scanFolderEx(path, 0, 17);
            agList = new ArrayList<>();
            adList = new ArrayList<>();
            if (scannedFiles != null && scannedFiles.size() > 0) {
                ImageInfo delImage;
                for (int i = 0; i < scannedFiles.size(); i++) {
                    delImage = new ImageInfo();
                    delImage.path = scannedFiles.get(i).mFilePath;
                    if (deleteImageFile(delImage)) {
                        delImage.favorite = true;
                        agList.add(delImage);
                    } else {
                        delImage.favorite = true;
                        adList.add(delImage);
                    }
                }


                ImageDao imageDao = ImageDao.getInstance(context);
                if (agList.size() > 0) {
                    imageDao.deleteBatch(agList);
                }
                if (adList.size() > 0) {
                    imageDao.updateBatch(adList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file and its MediaStore image row only; caches and database rows stay as they
     * are.
     */
    public boolean deleteImagePath(String delPath) {
        ImageInfo delImage = new ImageInfo();
        delImage.path = delPath;
        return deleteImageFile(delImage);
    }

    /**
     * 永远从本地删除
     *
     * @param deleteImages 本地存储的图片数据
     * @param callback     删除回调是否成功回调
     */
    public void deleteImagesPermanently(final ArrayList<ImageInfo> deleteImages, final ImageOperationCallback callback) {
        // Caches are cleared and event 4 posted before any file is touched. Files are then deleted
        // one at a time, honouring pause and cancel between items; a cancel leaves the remaining
        // images out of the caches but with their files and rows in place. Deleted files lose
        // their rows; survivors are marked favorite and saved. onFinish runs even after a cancel,
        // and state stays 4 throughout.
        if (deleteImages == null || deleteImages.size() <= 0) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        state = 4;
        //先删除图库中的数据
        for (int index = 0; index < deleteImages.size(); index++) {
            ImageInfo imageInfo = deleteImages.get(index);
            imagePathMap.remove(imageInfo.getKey());
            timelineMap.remove(imageInfo.getKey());
            if (!TextUtils.isEmpty(imageInfo.displayName)) {
                imageKeyMap.remove(imageInfo.displayName);
            }
        }
        ImageListEvent event = new ImageListEvent(4);
        event.imageList = deleteImages;

        EventBus.getDefault().post(event);

        ImageDao imageDao = ImageDao.getInstance(context);
        // androidG collects the files that were deleted, androidD the ones that remained, each
        // written in one batch after the loop.
        ArrayList<ImageInfo> androidG = new ArrayList<>();
        ArrayList<ImageInfo> androidD = new ArrayList<>();

        for (int j = 0; j < deleteImages.size(); j++) {
            if (callback != null) {
                while (callback.paused && !callback.cancelled) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
                if (callback.cancelled) {
                    break;
                }
            }
            ImageInfo delImage = deleteImages.get(j);
            boolean ret = deleteImageFile(delImage);
            if (ret) {
                delImage.favorite = true;
                androidG.add(delImage);
            } else {
                delImage.favorite = true;
                androidD.add(delImage);
            }
            if (callback != null) {
                callback.onItemProcessed(delImage);
            }
        }
        if (androidG.size() > 0) {
            imageDao.deleteBatch(androidG);
        }
        if (androidD.size() > 0) {
            imageDao.updateBatch(androidD);
        }
        if (callback != null) {
            callback.onFinish();
        }
        state = 0;
    }

    /**
     * Polled state for the long delete loops: paused makes them sleep in one-second steps,
     * cancelled makes them stop before the next item. onItemProcessed runs once per handled image
     * on the deleting thread, onFinish once at the end.
     */
    public abstract static class ImageOperationCallback {
        public boolean cancelled;
        public boolean paused;

        /**
         * Receives the failed images; deleteImagesToRecent and deleteImagesToRecentWithCallback
         * call it only with a non-empty list.
         */
        public abstract void onComplete(ArrayList<ImageInfo> completedList);

        public abstract void onFinish();

        public abstract void onItemProcessed(ImageInfo item);

    }

    /**
     * How long the newest photos are kept when the cleanup screen's "keep the latest" switch is on:
     * 7 days in ms (the screen's wording says 7 days).
     */
    public static long keepLatestPeriod = 7L * 24 * 60 * 60 * 1000;

    /**
     * The photos the cleanup screen may remove from the phone: timeline photos that already have a
     * copy in the cloud (looked up by display name, as getImageWithUploadState does).
     */
    public static ArrayList<ImageInfo> getImages() {
        ArrayList<ImageInfo> backedUp = new ArrayList<>();
        for (ImageInfo image : getInstance().getTimelineImages()) {
            // The check goes through removeCacheKey, the same call that sets status 2 in
            // getImageWithUploadState and startGenerateSha.
            if (CloudImageManager.getInstance().removeCacheKey(image.getDisplayName())) {
                backedUp.add(image);
            }
        }
        return backedUp;
    }

    /**
     * Deletes the given backed-up photos from the phone on a worker thread, one by one, through
     * deleteImagesPermanently: the callback hears of each photo and of the end, and stops it once
     * cancelled is set.
     */
    public static void cleanup(final ArrayList<ImageInfo> images, final ImageOperationCallback callback) {
        ThreadPoolManager.getInstance().submitDirect(new Runnable() {
            @Override
            public void run() {
                // state is 4 while this runs, so load, scan and sync requests made meanwhile are
                // dropped.
                getInstance().deleteImagesPermanently(images, callback);
            }
        }, "image_cleanup");
    }
}
