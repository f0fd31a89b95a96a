/*
 * Keeps a recycle bin of deleted media: files sit in the recent-delete directory and each has a
 * RecentDeleteDao record holding its bin location (filePath) and its original location (path).
 * deleteExpired picks records at least seven days old and hands them to deleteThoroughly, which
 * deletes the files and then the records. recoverItems moves files back in batches, rebuilds image
 * records through buildImageInfos, and notifies listeners over EventBus and ImageManager.
 * syncLocalFiles matches the directory listing against the records. It does nothing while the
 * shared static syncing flag is raised by deleteThoroughly or recoverItems.
 */
package com.tencent.gallerymanager.recentdelete.business;

import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.ImageManager;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.database.ImageDao;
import com.tencent.gallerymanager.database.RecentDeleteDao;
import com.tencent.gallerymanager.event.RecentDeleteResult;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static, so callers share one syncing flag and one executor.
 */
public class RecentDeleteManager {
    // 正在操作RecentDelete数据
    public static boolean syncing = false;


    /**
     * Created on first use by getExecutor and never reset or shut down within this class.
     */
    private static ExecutorService executor;

    /**
     * 清除过期的recentDelete中的照片
     */
    public static void deleteExpired() {
        // The false argument queries record type 0, while syncLocalFiles reads type 1.
        ArrayList<RecentDeleteInfo> itemList = getRecentDeleteList(false);
        if (itemList == null || itemList.size() < 1)
            return;

        ArrayList<RecentDeleteInfo> exprired_files = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (RecentDeleteInfo info : itemList) {
            // The limit is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so a record deleted 8 days
            // ago qualifies and one deleted 6 days ago does not.
            if (now - info.deleteTime >= 7 * 24 * 60 * 60 * 1000L)
                exprired_files.add(info);
        }
        // Called even with an empty list; deleteThoroughly then returns 0 at once, because the
        // callback is null.
        deleteThoroughly(exprired_files, null);

        // The event is posted only when at least one record expired.
        if (exprired_files.size() > 0) {
            RecentDeleteResult event = new RecentDeleteResult();
            event.status = 1;   // 表示删除
            event.recentItems = exprired_files;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 从recentDelete中彻底删除从本地删除的图片, 删除本地文件，然后在recentDelete数据库中删除
     */
    public static int deleteThoroughly(ArrayList<RecentDeleteInfo> delete_items, ImageManager.ImageOperationCallback mCallback) {
        // On null or empty input the callback still fires, so a caller waiting on onFinish is
        // released, and the count is 0.
        if (delete_items == null || delete_items.size() < 1) {
            if (mCallback != null)
                mCallback.onFinish();
            return 0;
        }
        // While raised, syncLocalFiles returns at once and does not touch records that are half
        // deleted.
        syncing = true;
        for (RecentDeleteInfo ri : delete_items) {
            // 不存在，则不管然后去删除
            if (new File(ri.filePath).exists()) {
                // Only files still on disk are deleted, but every record in the list is removed
                // from the database below.
                ImageManager.getInstance().deleteImagePath(ri.filePath);
            }
        }
        String.format("deleteLocalThoroughly:%s", delete_items.size());

        //删除数据库中的数据
        int count = RecentDeleteDao.getInstance().deleteByHidePath(delete_items);
        syncing = false;
        if (mCallback != null)
            mCallback.onFinish();
        return count;
    }

    /**
     * 删除留个item，并删除本地文件
     */
    public static boolean deleteSingleThoroughly(RecentDeleteInfo deleteItem, ImageManager.ImageOperationCallback mCallback) {
        if (deleteItem == null) {
            if (mCallback != null)
                mCallback.onFinish();
            return false;
        }
        ArrayList<RecentDeleteInfo> items = new ArrayList<>();
        items.add(deleteItem);
        // The callback is passed on, so onFinish fires once, inside deleteThoroughly.
        int count = deleteThoroughly(items, mCallback);
        return count > 0;
    }

    /**
     * 读取最近删除列表，open决定查询的类型
     */
    public static ArrayList<RecentDeleteInfo> getRecentDeleteList(boolean open) {
        // open = true reads type 1 and false reads type 0.
        return RecentDeleteDao.getInstance().queryByType(open ? 1 : 0);
    }

    /**
     * 单线程池
     */
    public static synchronized ExecutorService getExecutor() {
        // The method is synchronized, so two first callers cannot each create an executor.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * 是否是媒体文件(仅判断文件名即可)
     */
    private static boolean isMediaFile(File file) {
        if (file == null)
            return false;

        if (!TextUtils.isEmpty(file.getName())) {
            // Upper-casing makes the suffix test case-insensitive, so "clip.mp4" matches "MP4" and
            // "photo.webp" matches nothing.
            String name = file.getName().toUpperCase();
            if (name.endsWith("MP4") || name.endsWith("3GP") || name.endsWith("JPG") || name.endsWith("JPEG") || name.endsWith("PNG") || name.endsWith("GIF")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将图片写入最近删除表
     */
    public static void markHidden(ArrayList<ImageInfo> imageInfos, boolean isHide) {
        // A null or empty list skips the DAO call.
        if (imageInfos != null && !imageInfos.isEmpty()) {
            RecentDeleteDao.getInstance().insertImages(imageInfos, isHide);
        }
    }

    /**
     * Moves the file from its bin location (filePath) back to its original location (path). It
     * returns false when the source is gone or renameTo fails.
     */
    private static boolean restoreFile(RecentDeleteInfo di) {
        File srcFile = new File(di.filePath);
        if (srcFile.exists()) {
            String target = di.path;
            return srcFile.renameTo(new File(target));
        }
        return false;
    }

    /**
     * 功能描述:  把信息列表恢复到原始文件， 如果恢复的文件名已经存在 值会进行文件重命名
     *
     * @param imgInfo 需要恢复的文件
     * @return 列表非空时返回true
     */
    public static boolean recoverItems(ArrayList<RecentDeleteInfo> imgInfo, ImageManager.ImageOperationCallback mCallback) {
        // Unlike deleteThoroughly, empty input returns false without calling the callback.
        if (imgInfo == null || imgInfo.isEmpty()) {
            return false;
        }
        syncing = true;

        ArrayList<ImageInfo> allResult = new ArrayList<>();
        // A full batch is flushed at the top of the loop before the next item is handled. With 450
        // items, flushes come before items 201 and 401, and the last 50 go through the tail block.
        final int batch_size = 200;

        ArrayList<RecentDeleteInfo> result = new ArrayList<>();
        ArrayList<RecentDeleteInfo> error_result = new ArrayList<>();
        for (RecentDeleteInfo info : imgInfo) {
            // 一批一批的搬
            if (result.size() >= batch_size) {
                allResult.addAll(buildImageInfos(result));
                // Records are removed only for items in result; items in error_result keep their
                // database rows.
                RecentDeleteDao.getInstance().deleteByHidePath(result);

                // 构造结果后通知恢复图片
                postAddEvent(allResult);

                // Both the recovered records and the image infos built for them are handed over
                // for the same batch.
                ImageManager.getInstance().restoreRecentDeleted(result, allResult);

                result.clear();
                allResult.clear();
            }

            File temp = new File(info.path);
            File srcFile = new File(info.filePath);
            // 源文件不存在，但是目标文件已经存在, 不需要恢复
            if (!srcFile.exists()) {
                // The file is already at its original location, so the item counts as recovered
                // and its record is dropped.
                if (temp.exists()) {
                    result.add(info);

                } else {
                    //这部分文件恢复失败
                    error_result.add(info);
                    String.format("dana:RecentDeleteErr:%s", info.filePath);
                }
            }

            // 目标路径和源文件路径一致
            else if (info.path.equals(info.filePath)) {
                // 原始路径是相同的
                result.add(info);
            }

            // 源文件存在且与目标路径不同，需要搬回目标路径
            else {
                // 目标文件存在，该这个文件重新命名
                if (temp.exists()) {
                    // An existing target whose length equals the recorded size is treated as the
                    // same file. It counts as recovered without any move.
                    if (temp.length() == info.size) {
                        //都存在里面文件，一致，
                        result.add(info);
                        continue;
                    }
                    // info.path is overwritten with a non-colliding path, so restoreFile and
                    // buildImageInfos both use the new name.
                    info.path = FileUtils.getUniqueFilePath(info.path);
                    temp = new File(info.path);
                }

                File parent = new File(temp.getParent());
                // Missing parent directories are created first, because renameTo does not create
                // them.
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // 将它移动到另一个地方存储
                if (restoreFile(info))
                    result.add(info);
                else {
                    error_result.add(info);
                    String.format("dana:RecentDeleteErr:%s", info.filePath);
                }
            }
        }

        // Flushes the final partial batch, or the only batch when there are 200 items or fewer.
        if (result.size() > 0) {
            allResult.addAll(buildImageInfos(result));
            RecentDeleteDao.getInstance().deleteByHidePath(result);

            // 构造结果后通知恢复图片
            postAddEvent(allResult);

            ImageManager.getInstance().restoreRecentDeleted(result, allResult);

            result.clear();
            allResult.clear();
        }
        if (error_result.size() > 0) {
            String.format("dana:RecentDeleteErr:%s", error_result.size());
        }
        syncing = false;
        if (mCallback != null)
            mCallback.onFinish();
        // Returns true for any non-empty input, even when every item failed.
        return true;
    }

    private static void postAddEvent(ArrayList<ImageInfo> allResult) {
        // A fresh list is built here so the caller may clear allResult right after posting.
        ImageListEvent addEvent = new ImageListEvent(2);
        addEvent.imageList = new ArrayList<>();
        addEvent.imageList.addAll(allResult);
        String.format("dana:sendAddEvent:" + allResult.size());
        EventBus.getDefault().post(addEvent);
    }

    /**
     * 对回收站目录中的文件和数据库中的记录进行一次校对
     */
    public static void syncLocalFiles() {
        // 如果正在操作中, 则停止更新
        if (syncing)
            return;

        // 1 从sd卡recentDelete读取文件
        String recentDeletePath = StoragePaths.getRecentDeleteDir();
        File recentDeleteDir = new File(recentDeletePath);
        // listFiles returns null when the directory is missing or cannot be read; the null checks
        // below cover that.
        File[] recentFiles = recentDeleteDir.listFiles();

        // 2 从DB读取
        ArrayList<RecentDeleteInfo> DBlist = getRecentDeleteList(true);
        ArrayList<RecentDeleteInfo> changeDeleteFilesOut = new ArrayList<>();
        // The map is keyed by bin location, so it matches the absolute paths of the files listed
        // from the directory.
        HashMap<String, RecentDeleteInfo> DBsourceFiles = new HashMap<>();

        if (DBlist != null && DBlist.size() > 0) {
            for (RecentDeleteInfo info : DBlist) {
                DBsourceFiles.put(info.filePath, info);
            }
        } else {
            // An empty list stands in for a missing result, so the later DBlist.size() and the
            // loop are safe.
            DBlist = new ArrayList<>();
        }

        if (recentFiles != null) {
            int fileCount = recentFiles.length;
        }
        // 待添加的图片
        ArrayList<RecentDeleteInfo> deleteFilesInsert = new ArrayList<>();

        if (recentFiles != null && recentFiles.length > 0) {
            // 3 从 中 找出DB中没有的
            for (File rFile : recentFiles) {
                String path = rFile.getAbsolutePath();
                if (!isMediaFile(rFile))
                    continue;

                // 为DB缓存中内容
                if (DBsourceFiles.containsKey(path)) {
                    RecentDeleteInfo refRi = DBsourceFiles.get(path);
                    // A known file whose record has a non-zero flag is reset to 0 and queued for
                    // the batch update at the end.
                    if (refRi.deleteFlag != 0) {
                        refRi.deleteFlag = 0;
                        changeDeleteFilesOut.add(refRi);
                    }
                    // Removing matched records leaves DBlist holding only records whose file is no
                    // longer in the bin.
                    DBlist.remove(refRi);
                } else {
                    // DB中没有缓存
                    RecentDeleteInfo di = new RecentDeleteInfo(0);
                    di.filePath = rFile.getAbsolutePath();
                    // An unknown file's original location is set to the video directory plus its
                    // name. deleteTime comes from the file's modification time, so expiry counts
                    // from there.
                    di.path = StoragePaths.getVideoDir() + File.separator + rFile.getName();
                    di.deleteTime = rFile.lastModified();
                    di.size = rFile.length();
                    di.deleteFlag = 0;
                    deleteFilesInsert.add(di);
                }
            }
        }

        // 5 如果需要插入
        if (deleteFilesInsert.size() > 0) {
            String.format("RecentDelete:syncLocal:add:" + deleteFilesInsert.size());
            RecentDeleteDao.getInstance().insertAll(deleteFilesInsert);
        }

        // 6 处理所有不得当的状态
        if (DBlist.size() > 0) {
            String.format("RecentDelete:syncLocal:DB_more:" + DBlist.size());
            ArrayList<RecentDeleteInfo> deleteFilesOut = new ArrayList<>();
            // 撤销
            ArrayList<RecentDeleteInfo> undoFilesOut = new ArrayList<>();
            // For records without a file, flag 0 is dropped only when path and filePath differ.
            // Flag 1 is dropped. Flags 2 and 3 are dropped and also re-registered as images. Any
            // other flag is left alone.
            for (RecentDeleteInfo ri : DBlist) {
                switch (ri.deleteFlag) {
                    case 0:
                        // 路径不一致的记录需要从DB中删除
                        if (!ri.path.equals(ri.filePath)) {
                            deleteFilesOut.add(ri);
                        }
                        break;
                    case 1:
                        deleteFilesOut.add(ri);
                        break;
                    case 2:
                        if (ri.path.equals(ri.filePath)) {
                            undoFilesOut.add(ri);
                        } else {
                            undoFilesOut.add(ri);
                        }
                        deleteFilesOut.add(ri);
                        break;
                    case 3:
                        if (ri.path.equals(ri.filePath)) {
                            undoFilesOut.add(ri);
                        } else {
                            undoFilesOut.add(ri);
                        }
                        deleteFilesOut.add(ri);
                        break;
                    default:
                        break;
                }
            }

            if (deleteFilesOut.size() > 0) {
                String.format("RecentDelete:syncLocal:toDelete:%s", deleteFilesOut.size());
                RecentDeleteDao.getInstance().deleteByHidePath(deleteFilesOut);
            }
            boolean needSync = false;
            if (undoFilesOut.size() > 0) {
                String.format("RecentDelete:syncLocal:undoHide:%s", undoFilesOut.size());
                // Inserts image records for the original paths that exist, or clears favorite on
                // existing ones.
                buildImageInfos(undoFilesOut);
                needSync = true;
            }

            // 需要刷新内存数据
            if (needSync) {
                String.format("RecentDelete: postSyncDBToMem");
                // Asks ImageManager to refresh its in-memory data after the image table changed.
                ImageManager.getInstance().requestSync();
            }
        }

        // 批量修改表标记
        if (changeDeleteFilesOut.size() > 0) {
            String.format("RecentDelete:syncLocal:changeState:%s", changeDeleteFilesOut.size());
            // Writes the flag resets gathered in the file loop, after the inserts and deletes
            // above.
            RecentDeleteDao.getInstance().updateByHidePath(changeDeleteFilesOut);
        }
    }

    /**
     * 为恢复的文件构造图片信息：DB中已有的取消收藏状态并更新，没有的新建并插入
     */
    private static ArrayList<ImageInfo> buildImageInfos(ArrayList<RecentDeleteInfo> deleteInfo) {

        // 先查询DB中是否存在
        ImageDao instance = ImageDao.getInstance(AppContextHolder.context);
        HashMap<String, ImageInfo> imgs = new HashMap<>();
        // Every image record is loaded and indexed by path, so each lookup below is a map hit
        // rather than a query.
        ArrayList<ImageInfo> all = instance.queryAll();
        if (all != null && all.size() > 0) {
            for (ImageInfo imageInfo : all) {
                imgs.put(imageInfo.path, imageInfo);
            }
        }
        Set<String> keys = imgs.keySet();
        ArrayList<ImageInfo> dont_have = new ArrayList<>();
        ArrayList<ImageInfo> stand_by = new ArrayList<>();
        ArrayList<ImageInfo> result = new ArrayList<>();

        for (RecentDeleteInfo info : deleteInfo) {
            String path = info.path;
            // 文件不存在则跳过
            if (new File(path).exists()) {
                if (keys.contains(path)) {
                    // 存在，那么修改收藏状态为false
                    ImageInfo album = imgs.get(path);
                    // 如果已经不是收藏，则不管了
                    if (!album.favorite) {
                        // An image already present with favorite false is neither updated nor
                        // returned.
                        continue;
                    }
                    album.favorite = false;
                    album.modifyTime = System.currentTimeMillis();
                    stand_by.add(album);
                } else {
                    // 把缺失的图片进行存储
                    ImageInfo newInfo = new ImageInfo();
                    newInfo.path = path;
                    // New entries get their metadata loaded from the file before insert.
                    ImageInfoUtils.loadMetadata(newInfo, true);
                    newInfo.favorite = false;
                    newInfo.modifyTime = System.currentTimeMillis();
                    dont_have.add(newInfo);
                }
            }
        }

        if (dont_have.size() > 0) {
            ImageDao instance1 = ImageDao.getInstance(AppContextHolder.context);
            instance1.insertAll(dont_have);
            result.addAll(dont_have);
        }

        if (stand_by.size() > 0) {
            ImageDao instance2 = ImageDao.getInstance(AppContextHolder.context);
            instance2.updateBatch(stand_by);
            result.addAll(stand_by);
        }

        // The result lists the inserted images first, then the updated ones.
        return result;
    }
}
