/*
 * Keeps the cloud_image SQLite table in step with an in-memory image cache held by
 * CloudImageManager, and serves reads from that table. Writers take the table's write lock from
 * CloudDatabaseHelper and open a transaction. saveAll then routes each record by its status3 code
 * to the insert, delete or update helpers, which also change the cache and copy the new row id
 * into the record and its cached item. Readers take the read lock, run raw SQL, map each cursor
 * row through CloudImageMapper, and release the cursor and the lock in finally blocks. Counts are
 * of distinct file_sha values, and paged queries use pages of 5000 rows.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.base.BaseBeanStore;
import com.tencent.gallerymanager.cloud.database.convert.CloudImageMapper;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model2.ListResult;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;

import java.util.ArrayList;

/**
 * 云相册数据库缓存表
 */

public class CloudImageDao extends BaseBeanStore<CloudImageInfo, ListResult, CloudImageItem> {

    /**
     * Single shared instance. It is volatile so that the double-checked locking in getInstance
     * hands other threads a fully built object.
     */
    private static volatile CloudImageDao instance = null;

    /**
     * Stays null when the constructor got a null context or an empty account. Methods that test
     * database for null then return false, 0 or nothing.
     */
    private SQLiteDatabase database = null;

    /**
     * Opens the per-account database through CloudDatabaseHelper only when both a context and a
     * non-empty account are given.
     */
    CloudImageDao(Context context, String account) {
        if (context != null && !TextUtils.isEmpty(account)) {
            database = CloudDatabaseHelper.getDatabase(context, account);
        }
    }

    /**
     * Only drops the reference, so the next getInstance call builds a new object. The database is
     * not closed here.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns null while no instance exists and the account is empty. Once an instance exists the
     * account argument is ignored, so switching accounts needs clearInstance first. Building an
     * instance calls getApplicationContext on context, so context must be non-null then.
     */
    public static CloudImageDao getInstance(Context context, String account) {
        if (instance == null) {
            synchronized (CloudImageDao.class) {
                if (instance == null) {
                    if (!TextUtils.isEmpty(account)) {
                        instance = new CloudImageDao(context.getApplicationContext(), account);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Runs inside saveAll's transaction and lock. A row is inserted only when CloudImageManager
     * supplies a shell item for the record; otherwise neither the table nor the cache changes.
     */
    private void insertImage(CloudImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        CloudImageItem cursor = CloudImageManager.getInstance().getShellFor(imageInfo);
        if (cursor != null) {
            ContentValues values = CloudImageMapper.imageInfoToValues(imageInfo);
            // SQLiteDatabase.insert returns the new _id, or -1 on failure. The value is cast to
            // int and written to both mediaType and the shell's id before caching, so the cache
            // and the table share one key.
            int key = (int) database.insert("cloud_image", null, values);
            imageInfo.mediaType = key;
            cursor.setId(key);
            CloudImageManager.getInstance().cacheImage(imageInfo);
        }
    }

    private void deleteImage(CloudImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        // When mediaType is below 1, the id is filled from the cached album item found by
        // albumType and displayName, before the cache delete runs.
        if (imageInfo.mediaType < 1) {
            CloudImageItem cursor = CloudImageManager.getInstance().getAlbumItem(imageInfo.albumType, imageInfo.displayName);
            if (cursor != null) {
                imageInfo.mediaType = cursor.getId();
            }
        }
        // The table row is removed only when the in-memory cache reports that it deleted the
        // record. Otherwise the table stays unchanged.
        if (CloudImageManager.getInstance().deleteImage(imageInfo)) {
            String where = "file_sha=? AND cloud_album_id=?";
            String[] whereArgs;
            // For albumType 9000002 the album filter is dropped, so every row whose file_sha
            // equals displayName is deleted in all albums. For example, displayName "abc" in album
            // 5 otherwise deletes only rows with file_sha 'abc' AND cloud_album_id '5'.
            if (imageInfo.albumType == 9000002) {
                where = "file_sha=?";
                whereArgs = new String[]{imageInfo.displayName};
            } else {
                whereArgs = new String[]{imageInfo.displayName, String.valueOf(imageInfo.albumType)};
            }
            database.delete("cloud_image", where, whereArgs);
        }
    }

    /**
     * Upsert used by saveAll for status 3. The branch is chosen by whether the cache already holds
     * the record, not by whether a table row exists.
     */
    private void saveImage(CloudImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }
        // An update matches on file_sha = displayName and cloud_album_id = albumType, and leaves
        // the cache entry as it is. The else branch follows the same insert-and-cache path as
        // insertImage.
        if (CloudImageManager.getInstance().containsImage(imageInfo)) {
            ContentValues cv = CloudImageMapper.imageInfoToValues(imageInfo);
            String whereClause = "file_sha=? AND cloud_album_id=?";
            String[] whereArgs = new String[]{imageInfo.displayName, String.valueOf(imageInfo.albumType)};
            database.update("cloud_image", cv, whereClause, whereArgs);
        } else {
            CloudImageItem cursor = CloudImageManager.getInstance().getShellFor(imageInfo);
            if (cursor != null) {
                ContentValues values = CloudImageMapper.imageInfoToValues(imageInfo);
                int key = (int) database.insert("cloud_image", null, values);
                imageInfo.mediaType = key;
                cursor.setId(key);
                CloudImageManager.getInstance().cacheImage(imageInfo);
            }
        }
    }

    /**
     * Updates the matching rows under the write lock, outside any transaction. It returns true
     * only when at least one row matched. Records with a size of 0 or less are rejected before the
     * table is touched. Any exception yields false after finally releases the lock. Unlike
     * saveImage, it does not touch CloudImageManager's cache.
     */
    public boolean updateImage(CloudImageInfo imageInfo) {
        if (database == null || !database.isOpen() || imageInfo == null || imageInfo.size <= 0) {
            return false;
        }
        ContentValues cv = CloudImageMapper.imageInfoToValues(imageInfo);
        String whereClause = "file_sha=? AND cloud_album_id=?";
        String[] whereArgs = new String[]{imageInfo.displayName, String.valueOf(imageInfo.albumType)};
        try {
            CloudDatabaseHelper.writeLock("cloud_image");
            int rlt = database.update("cloud_image", cv, whereClause, whereArgs);
            return rlt > 0;
        } catch (Exception exp) {

        } finally {
            CloudDatabaseHelper.writeUnlock("cloud_image");
        }
        return false;
    }

    /**
     * All updates share one transaction, which commits only if every record matched a row;
     * otherwise endTransaction rolls all of them back. A rollback or an exception returns false.
     */
    public boolean updateImages(ArrayList<CloudImageInfo> imageInfo) {
        // An empty or null list returns false, not true.
        if (database == null || !database.isOpen() || imageInfo == null || imageInfo.size() <= 0) {
            return false;
        }
        boolean allDone = true;
        try {
            CloudDatabaseHelper.writeLock("cloud_image");
            database.beginTransaction();
            for (CloudImageInfo image : imageInfo) {
                ContentValues cv = CloudImageMapper.imageInfoToValues(image);
                String whereClause = "file_sha=? AND cloud_album_id=?";
                String[] whereArgs = new String[]{image.displayName, String.valueOf(image.albumType)};
                int rlt = database.update("cloud_image", cv, whereClause, whereArgs);
                // The loop keeps going after a miss, so every update still runs before the
                // rollback. For example, if the second of three records matches no row, allDone is
                // false and all three updates are undone.
                allDone = allDone && (rlt > 0);
            }
            if (allDone) {
                database.setTransactionSuccessful();
            }
            return allDone;
        } catch (Exception exp) {

        } finally {
            if (database != null) {
                database.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_image");
        }
        return false;
    }

    /**
     * Only clears CloudImageManager's in-memory cache; rows in the table are kept.
     */
    @Override
    public void init() {
        CloudImageManager.getInstance().clearCache();
    }

    /**
     * Empties the table by dropping it and creating it again with the full column set. Dropping it
     * also removes its AUTOINCREMENT sequence, so new _id values start over. Unlike init, it
     * leaves the in-memory cache alone.
     */
    @Override
    public void release() {
        if (database.isOpen()) {
            database.execSQL("DROP TABLE IF EXISTS cloud_image");
            database.execSQL("CREATE TABLE IF NOT EXISTS cloud_image("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,cloud_album_id INTEGER," + // 云相册ID
                    "file_name TEXT,file_local_path TEXT,file_size INTEGER,file_suffix"
                    + " TEXT,file_sha TEXT," + // 文件唯一标示信息
                    "relate_sha TEXT,image_width INTEGER,image_height INTEGER," +
                    "image_taken_date LONG," + // 图片的拍摄日期
                    "image_orientation INTEGER,origin_url TEXT," +  // 自有云原图路径
                    "thumbnail_url TEXT," + // 自有云缩略图路径
                    "preview_url TEXT," + // 自有云预览图路径
                    "city TEXT," + // 图片拍摄城市
                    "latitude FLOAT,longitude FLOAT," +
                    "upload_time LONG,upload_state INTEGER," +
                    "classify_ids TEXT," + // 图片的智能分类id列表
                    "festival TEXT," + // 节日信息
                    "festival_date TEXT,video_duration LONG,device_name TEXT,sign_flag INTEGER,is_encrypt INTEGER," + // 文件是否被加密
                    "file_type INTEGER" + ");");
        }
    }

    /**
     * Counts distinct file_sha values, so one file stored in several albums counts once. For
     * example, rows (A, album 1), (A, album 2) and (B, album 1) give 2. Exceptions are printed and
     * 0 is returned.
     */
    @Override
    public int count() {
        if (database == null || !database.isOpen()) {
            return 0;
        }
        int count = 0;
        String sqlQuery = String.format("select count(distinct %s) from %s", "file_sha", "cloud_image");
        Cursor rlt = null;
        CloudDatabaseHelper.readLock("cloud_image");
        try {
            rlt = database.rawQuery(sqlQuery, null);
            if (rlt != null) {
                rlt.moveToFirst();
                count = (int) rlt.getLong(0);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (rlt != null) {
                rlt.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_image");
        }
        return count;
    }

    /**
     * Applies a batch of insert, delete and update records in one transaction under the write
     * lock. Records with any other status3 value are skipped. An exception stops the loop, and
     * setTransactionSuccessful is then skipped, so all table changes in the batch roll back. Cache
     * changes already made by the helpers stay in place.
     */
    @Override
    public void saveAll(ArrayList<CloudImageInfo> itemList) {

        if (database == null || !database.isOpen() || itemList == null || itemList.size() <= 0) {
            return;
        }
        CloudDatabaseHelper.writeLock("cloud_image");
        try {
            database.beginTransaction();
            for (CloudImageInfo imageInfo : itemList) {
                // 1 = insert, 2 = delete, 3 = update
                if (imageInfo.status3 == 1) {
                    insertImage(imageInfo);
                } else if (imageInfo.status3 == 2) {
                    deleteImage(imageInfo);
                } else if (imageInfo.status3 == 3) {
                    saveImage(imageInfo);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            // endTransaction is only called on an open database, and finally still releases the
            // write lock.
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_image");
        }
    }

    /**
     * A negative albumId returns null without a query. Rows are grouped by file_sha and SQLite
     * takes the other columns from one row per group. The single newest group by image_taken_date
     * is returned, or null when there are no rows or the query fails.
     */
    public CloudImageInfo getLatestByAlbum(int albumId) {
        if (albumId > -1) {
            String sql = String.format("select * from %s where %s = ? GROUP BY %s ORDER BY %s DESC limit 1",
                    "cloud_image", "cloud_album_id",
                    "file_sha", "image_taken_date");
            ArrayList<CloudImageInfo> itemList = queryCloudImages(sql, new String[]{String.valueOf(albumId)});
            if (itemList != null && itemList.size() > 0) {
                return itemList.get(0);
            }
        }
        return null;
    }

    /**
     * Selects only five key columns for every row, newest first and without grouping, so a file in
     * several albums appears once per album. Returns null if the query throws.
     */
    public ArrayList<CloudImageItem> getAllImages() {
        String sql = String.format("select %s,%s,%s,%s,%s from %s ORDER BY %s DESC",
                "_id", "cloud_album_id",
                "file_sha", "relate_sha",
                "image_taken_date",
                "cloud_image", "image_taken_date");
        ArrayList<CloudImageItem> itemList = queryImages(sql, null);
        return itemList;
    }

    /**
     * Wraps the read in the read lock and a transaction, which is marked successful only when rows
     * came back. Nothing is written, so ending it either way leaves the table unchanged. Returns
     * an empty list when nothing matches and null when the query throws. The capacity of 5000
     * matches the page size.
     */
    protected ArrayList<CloudImageItem> queryImages(String sql, String[] args) {
        ArrayList<CloudImageItem> result = new ArrayList<>(5000);
        Cursor rlt = null;
        CloudDatabaseHelper.readLock("cloud_image");
        try {
            database.beginTransaction();
            rlt = database.rawQuery(sql, args);
            if (rlt != null) {
                while (rlt.moveToNext()) {
                    CloudImageItem itemInfo = CloudImageMapper.cursorToImageKey(rlt);
                    result.add(itemInfo);
                }
            }
            if (result.size() > 0) {
                database.setTransactionSuccessful();
            }
            return result;
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (rlt != null) {
                rlt.close();
            }
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.readUnlock("cloud_image");
        }
        return null;
    }

    /**
     * device_name is matched with LIKE, so % and _ inside deviceName act as wildcards. An empty
     * name returns null without a query.
     */
    public CloudImageInfo getLatestByDevice(String deviceName) {
        if (!TextUtils.isEmpty(deviceName)) {
            String sql = String.format("select * from %s where %s LIKE ? GROUP BY %s ORDER BY %s DESC limit 1",
                    "cloud_image", "device_name", "file_sha",
                    "image_taken_date");
            ArrayList<CloudImageInfo> itemList = queryCloudImages(sql, new String[]{deviceName});
            if (itemList != null && itemList.size() > 0) {
                return itemList.get(0);
            }
        }
        return null;
    }

    /**
     * Collects each distinct device_name in a list, which is empty when the table is empty.
     * Returns null when the query throws.
     */
    public ArrayList<String> getDeviceNames() {
        String sql = String.format("select distinct(%s) from %s", "device_name", "cloud_image");
        Cursor rlt = null;
        ArrayList<String> result = new ArrayList<>();
        try {
            CloudDatabaseHelper.readLock("cloud_image");
            database.beginTransaction();
            rlt = database.rawQuery(sql, null);
            if (rlt != null) {
                while (rlt.moveToNext()) {
                    String key = rlt.getString(rlt.getColumnIndex("device_name"));
                    result.add(key);
                }
            }
            if (result.size() > 0) {
                database.setTransactionSuccessful();
            }
            return result;
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (rlt != null) {
                rlt.close();
            }
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.readUnlock("cloud_image");
        }
        return null;
    }

    /*
     *  通过表的ID查询缓存记录
     */
    @Override
    public CloudImageInfo findById(long cacheImageID) {
        // Reads one full row by its _id primary key, the value insertImage stores in mediaType and
        // in the shell item's id. Returns null when no row matches or the query throws.
        String sql = String.format("select * from %s where %s = ? limit 1", "cloud_image", "_id");
        Cursor rlt = null;
        CloudImageInfo cacheImageInfo = null;
        long startTime = System.currentTimeMillis();
        CloudDatabaseHelper.readLock("cloud_image");
        try {
            rlt = database.rawQuery(sql, new String[]{String.valueOf(cacheImageID)});
            if (rlt != null && rlt.moveToFirst()) {
                cacheImageInfo = CloudImageMapper.cursorToImageInfo(rlt);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (rlt != null) {
                rlt.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_image");
        }
        return cacheImageInfo;
    }

    /**
     * Returns every row whose own sha or related sha equals fileSha, across all albums, ungrouped
     * and newest first. For example, fileSha X finds the file itself and any rows whose relate_sha
     * is X.
     */
    public ArrayList<CloudImageInfo> getImagesBySha(String fileSha) {
        String sql = String.format("select * from %s where %s = ? OR %s = ? ORDER BY %s DESC",
                "cloud_image", "file_sha", "relate_sha",
                "image_taken_date");
        return queryCloudImages(sql, new String[]{fileSha, fileSha});
    }

    /**
     * Builds an OR filter with one placeholder per suffix; for example, ("jpg", "png") gives
     * "file_suffix =? OR file_suffix =?". countPages turns the distinct-file count into a number
     * of 5000-row pages. A page count of 0 returns null rather than an empty page.
     */
    public ListResult<CloudImageInfo> getPagedImagesBySuffix(int pageOffset, String... suffix) {
        if (suffix == null || suffix.length <= 0) {
            return null;
        }
        StringBuilder keySb = new StringBuilder();
        for (int i = 0; i < suffix.length; i++) {
            keySb.append("file_suffix");
            keySb.append(" =? ");
            if (i < suffix.length - 1) {
                keySb.append(" OR ");
            }
        }

        String sqlCount = String.format("select count(distinct %s) from %s where %s", "file_sha", "cloud_image", keySb.toString());
        int count = countPages(sqlCount, suffix);
        if (count > 0) {
            // suffix arguments followed by the limit offset and page size
            String[] args = new String[suffix.length + 2];
            for (int i = 0; i < args.length; i++) {
                if (i < suffix.length) {
                    args[i] = suffix[i];
                } else if (i == suffix.length) {
                    // pageOffset is a page index, so page 2 skips 10000 rows. With suffix ("jpg")
                    // the arguments become ["jpg", "10000", "5000"] for "limit ?,?".
                    args[i] = String.valueOf(pageOffset * 5000);
                } else if (i == suffix.length + 1) {
                    args[i] = String.valueOf(5000);
                }
            }
            String sql = String.format("select * from %s where %s GROUP BY %s ORDER BY %s DESC limit ?,?",
                    "cloud_image", keySb.toString(), "file_sha",
                    "image_taken_date");
            // count here is the number of pages, and buildPage stores it as the page length.
            return buildPage(sql, args, pageOffset, count);
        }
        return null;
    }

    /**
     * Runs any count statement and returns the first column of its first row, truncated to int.
     * Returns 0 when the database is null or closed, or when the query throws.
     */
    public int countQuery(String countSql, String[] args) {
        if (database == null || !database.isOpen()) {
            return 0;
        }
        Cursor mCursor = null;
        int count = 0;
        CloudDatabaseHelper.readLock("cloud_image");
        try {
            mCursor = database.rawQuery(countSql, args);
            if (mCursor != null) {
                mCursor.moveToFirst();
                count = (int) mCursor.getLong(0);
                return count;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_image");
        }
        return count;
    }

    /**
     * Counts distinct files in one album, using the same album match as getLatestByAlbum.
     */
    public int countByAlbum(int albumType) {
        String countSql = String.format("select count(distinct %s) from %s where %s = ?", "file_sha",
                "cloud_image", "cloud_album_id");
        return countQuery(countSql, new String[]{String.valueOf(albumType)});
    }

    /**
     * Uses the same LIKE match as getImagesByDevice, so the count equals the number of file_sha
     * groups that method returns.
     */
    public int countByDevice(String deviceName) {
        String countSql = String.format("select count(distinct %s) from %s where %s LIKE ?", "file_sha", "cloud_image", "device_name");
        return countQuery(countSql, new String[]{deviceName});
    }

    /**
     * Returns one item per distinct file_sha for the device, newest first. Each item is built by
     * cursorToImageKey from the full row.
     */
    public ArrayList<CloudImageItem> getImagesByDevice(String displayName) {
        String sql = String.format("select * from %s where %s LIKE ? GROUP BY %s ORDER BY %s DESC",
                "cloud_image", "device_name", "file_sha",
                "image_taken_date");
        return queryImages(sql, new String[]{displayName});
    }

    /**
     * Unpaged form of getPagedImagesBySuffix. It uses the same OR filter with the suffixes as its
     * only arguments and returns one key item per file_sha, or null for no suffixes.
     */
    public ArrayList<CloudImageItem> getImagesBySuffixes(String... suffix) {
        if (suffix == null || suffix.length <= 0) {
            return null;
        }
        StringBuilder keySb = new StringBuilder();
        for (int i = 0; i < suffix.length; i++) {
            keySb.append("file_suffix");
            keySb.append(" =? ");
            if (i < suffix.length - 1) {
                keySb.append(" OR ");
            }
        }
        String[] args = new String[suffix.length];
        for (int i = 0; i < args.length; i++) {
            if (i < suffix.length) {
                args[i] = suffix[i];
            }
        }
        String sqlAll = String.format("select %s,%s,%s,%s,%s from %s where %s GROUP BY %s ORDER BY %s DESC",
                "_id", "cloud_album_id",
                "file_sha", "relate_sha",
                "image_taken_date",
                "cloud_image", keySb.toString(),
                "file_sha", "image_taken_date");
        return queryImages(sqlAll, args);
    }

    /**
     * When count is 0 or less, the offset and length are both 0 and no query runs. A negative
     * pageOffset stores a length of 1 instead of count. Items are set only when the query did not
     * throw; otherwise they are left unset.
     */
    protected ListResult<CloudImageInfo> buildPage(String sql, String[] args, int pageOffset, int count) {
        ListResult<CloudImageInfo> pageResult = new ListResult<>();
        if (count <= 0) {
            pageResult.setPageOffset(0);
            pageResult.setPageLength(0);
        } else {
            pageResult.setPageOffset(pageOffset);
            if (pageOffset < 0) {
                pageResult.setPageLength(1);
            } else {
                pageResult.setPageLength(count);
            }
            ArrayList<CloudImageInfo> items = queryCloudImages(sql, args);
            if (items != null) {
                pageResult.setItems(items);
            }
        }
        return pageResult;
    }

    /****************************
     * Query
     ************************/
    protected ArrayList<CloudImageInfo> queryCloudImages(String sql, String[] args) {
        // Uses the same lock and transaction pattern as queryImages but maps full rows through
        // cursorToImageInfo. Returns an empty list when nothing matches and null on an exception;
        // buildPage and the getLatest methods check for that null.
        long startTime = System.currentTimeMillis();
        ArrayList<CloudImageInfo> result = new ArrayList<>(5000);
        Cursor rlt = null;
        CloudDatabaseHelper.readLock("cloud_image");
        try {
            database.beginTransaction();
            rlt = database.rawQuery(sql, args);
            if (rlt != null) {
                while (rlt.moveToNext()) {
                    CloudImageInfo itemInfo = CloudImageMapper.cursorToImageInfo(rlt);
                    result.add(itemInfo);
                }
            }
            String log1 = "dmcache getData 1-2-X getphotos convert complete:" + (System.currentTimeMillis() - startTime);
            if (result.size() > 0) {
                database.setTransactionSuccessful();
            }
            String log2 = "dmcache getData 1-2-X getphotos done:" + (System.currentTimeMillis() - startTime);
            return result;
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            if (rlt != null) {
                rlt.close();
            }
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
            CloudDatabaseHelper.readUnlock("cloud_image");
        }
        return null;
    }

    /**
     * Rounds the distinct-file count up to whole 5000-row pages: 0 gives 0, 5000 gives 1 and 5001
     * gives 2.
     */
    public int countPages(String countSql, String[] args) {
        int count = countQuery(countSql, args);
        int countPages = (int) Math.ceil(count * 1.0 / 5000.0);
        return countPages;
    }
}
