/*
 * Stores cloud recycle-bin image records in the "cloud_recycle_image" SQLite table of a per-device
 * cloud database. It reads them back either as full CloudRecycleImageInfo rows or as lighter
 * CloudRecycleItem keys. A lazily created singleton holds the database handle. saveAll applies a
 * batch of inserts, deletes and updates in one transaction, asking RecycleDataManager which rows
 * exist and writing new row ids back into its cached items. Apart from release, each database
 * access takes CloudDatabaseHelper's read or write lock for the table and frees it in finally.
 * Paged reads group rows by file_sha with a fixed page size of 5000, and countPages turns a
 * distinct-sha count into a page count.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.model2.ListResult;
import com.tencent.gallerymanager.cloud.base.BaseBeanStore;
import com.tencent.gallerymanager.cloud.database.convert.CloudRecycleImageMapper;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.item.CloudRecycleItem;

import java.util.ArrayList;

/**
 * 云端回收站图片表的操作
 */
public class CloudRecycleDatabase extends BaseBeanStore<CloudRecycleImageInfo, ListResult<CloudRecycleImageInfo>, CloudRecycleItem> {

    // 数据库
    private SQLiteDatabase db = null;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile CloudRecycleDatabase instance;

    // ---------------------------- constructor ----------------------------

    CloudRecycleDatabase(Context context, String imei) {
        // With no context or an empty imei, db stays null; saveAll, count, queryCount and
        // updateBatch then return early through their null checks.
        if (context == null || TextUtils.isEmpty(imei)) {
            return;
        }
        this.db = CloudDatabaseHelper.getDatabase(context, imei);
    }

    /**
     * The next getInstance call builds a fresh instance and fetches the database again; this
     * method itself does not close db.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static CloudRecycleDatabase getInstance(Context context, String imei) {
        if (instance == null) {
            synchronized (CloudRecycleDatabase.class) {
                // The second null check under the class lock stops two racing threads from both
                // constructing. An empty imei leaves instance null, so callers get null back.
                if (instance == null && !TextUtils.isEmpty(imei)) {
                    instance = new CloudRecycleDatabase(context.getApplicationContext(), imei);
                }
            }
        }
        return instance;
    }

    /**
     * ----------------------------private method----------------------------
     */
    private void insertRecord(CloudRecycleImageInfo item) {

        // Records without a positive recycle time are skipped and never written.
        if (item.recycleTime <= 0) {
            return;
        }
        // Only items that RecycleDataManager already caches are inserted, because the new row id
        // must be written back into that cached item.
        CloudRecycleItem localItem = RecycleDataManager.getInstance()
                .getItem(item);
        if (localItem == null) {
            return;
        }
        ContentValues contentValues = CloudRecycleImageMapper.recycleImageInfoToValues(item);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. It is cast to int,
        // stored in item.mediaType and copied to the cached item so both point at the row.
        long id = db.insert("cloud_recycle_image", null,
                contentValues);
        item.mediaType = (int) id;
        localItem.setId(item.mediaType);
    }

    private void deleteRecord(CloudRecycleImageInfo item) {

        // A row is removed only when the manager reports the item as deleted. Rows are matched on
        // file_sha = displayName and cloud_album_id = albumType, the same key that saveRecord and
        // updateBatch use.
        if (!RecycleDataManager.getInstance().isDeleted(item)) {
            return;
        }
        String[] args = new String[]{item.displayName,
                String.valueOf(item.albumType)};
        db.delete("cloud_recycle_image", "file_sha=? AND cloud_album_id=?",
                args);
    }

    private void saveRecord(CloudRecycleImageInfo item) {

        // If the manager already holds the item, the existing row is updated in place by the sha
        // and album key. Otherwise it falls back to the same insert path as insertRecord, but
        // without the recycle-time check.
        boolean isDeleted = RecycleDataManager.getInstance()
                .containsItem(item);
        if (isDeleted) {
            ContentValues contentValues = CloudRecycleImageMapper
                    .recycleImageInfoToValues(item);
            String[] args = new String[]{item.displayName,
                    String.valueOf(item.albumType)};
            db.update("cloud_recycle_image", contentValues,
                    "file_sha=? AND cloud_album_id=?", args);
        } else {

            CloudRecycleItem localItem = RecycleDataManager.getInstance()
                    .getItem(item);
            if (localItem == null) {
                return;
            }
            ContentValues contentValues = CloudRecycleImageMapper.recycleImageInfoToValues(item);
            long id = db.insert("cloud_recycle_image", null,
                    contentValues);
            item.mediaType = (int) id;
            localItem.setId(item.mediaType);
        }
    }

    /**
     * 批量保存数据
     *
     * @param list 要保存的数据
     */
    @Override
    public void saveAll(ArrayList<CloudRecycleImageInfo> list) {
        // Nothing to do for an unavailable database or an empty batch, and no lock is taken.
        if (db == null || !db.isOpen() || list == null || list.size() <= 0) {
            return;
        }
        // The write lock is taken before the transaction starts. The finally block ends the
        // transaction first and releases the lock last.
        CloudDatabaseHelper.writeLock("cloud_recycle_image");
        try {
            db.beginTransaction();
            int status;
            for (CloudRecycleImageInfo item : list) {
                // Status values other than 1, 2 and 3 fall through every branch, so those items
                // are ignored.
                status = item.status3;

                // 1 新增，2 删除，3 更新
                if (status == 1) {
                    insertRecord(item);
                } else if (status == 2) {
                    deleteRecord(item);
                } else if (status == 3) {
                    saveRecord(item);
                }
            }
            // Reached only if no record threw. An exception skips this, so endTransaction rolls
            // back the whole batch, and the exception is only printed, so the caller gets no
            // signal.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_recycle_image");
        }
    }

    public ArrayList<CloudRecycleItem> queryGroupedRecords() {
        // GROUP BY file_sha collapses copies of one image into a single key. In SQLite the
        // non-grouped columns then come from one row of each group. Results are newest taken date
        // first.
        String queryImageAllSql = String.format("select %s,%s,%s,%s,%s from %s GROUP BY %s ORDER BY %s DESC",
                "_id", "file_sha", "image_taken_date",
                "delete_time", "cloud_album_id",
                "cloud_recycle_image", "file_sha", "image_taken_date");
        ArrayList<CloudRecycleItem> itemList = queryRecords(queryImageAllSql, null);
        // Null comes back only when queryRecords caught an exception; an empty table gives an
        // empty list.
        if (itemList != null) {
            return itemList;
        }
        return null;
    }

    protected ArrayList<CloudRecycleItem> queryRecords(String sql, String[] selectionArgs) {
        // The initial capacity matches the 5000-row page size used by queryPage.
        ArrayList<CloudRecycleItem> list = new ArrayList<>(5000);
        Cursor cursor = null;
        CloudDatabaseHelper.readLock("cloud_recycle_image");
        try {
            // The read runs inside a transaction that is marked successful only when rows came
            // back. An empty read therefore ends as a rollback, which changes nothing. On an
            // exception, finally still closes the cursor, ends the transaction and unlocks before
            // null is returned.
            db.beginTransaction();
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final CloudRecycleItem item = CloudRecycleImageMapper.cursorToRecycleImageKey(cursor);
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            CloudDatabaseHelper.readUnlock("cloud_recycle_image");
        }
        return list;
    }

    /**
     * 根据主键，查找具体某一项数据
     *
     * @param id 主键
     * @return 单条数据
     */
    @Override
    public CloudRecycleImageInfo findById(long id) {
        // The primary key is unique, so the list holds at most one row; null covers both not found
        // and a failed query.
        String queryImageAllSql = String.format("select * from %s where %s = ?", "cloud_recycle_image", "_id");
        String[] selectionArgs = new String[]{String.valueOf(id)};
        ArrayList<CloudRecycleImageInfo> list = queryList(queryImageAllSql, selectionArgs);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public ArrayList<CloudRecycleImageInfo> queryBySha(String sha) {
        // One sha can have rows in several albums, so every match is returned, newest taken date
        // first.
        String queryImageAllSql = String.format("select * from %s where %s = ? ORDER BY %s DESC", "cloud_recycle_image", "file_sha", "image_taken_date");
        return queryList(queryImageAllSql, new String[]{sha});
    }

    /**
     * 按文件后缀分页查询数据
     *
     * @return 数据列表
     */
    public ListResult<CloudRecycleImageInfo> queryPage(int pageIndex, String... suffixes) {
        if (suffixes == null || suffixes.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Builds one placeholder per suffix joined by OR. For "jpg","png" this gives "file_suffix
        // =?  OR file_suffix =? ", and the suffixes are bound as arguments rather than spliced
        // into the SQL.
        for (int i = 0; i < suffixes.length; i++) {
            sb.append("file_suffix").append(" =? ");
            if (i < suffixes.length - 1) {
                sb.append(" OR ");
            }
        }

        // The distinct-sha count goes through countPages, so count holds pages, not rows. For
        // example, 12001 shas becomes 3 pages.
        final String SQL1 = String.format("select count(distinct %s) from %s where %s", "file_sha", "cloud_recycle_image", sb.toString());
        int count = countPages(SQL1, suffixes);
        // When no page exists, null is returned rather than an empty ListResult, so callers must
        // handle null.
        if (count > 0) {
            String limitSQL = String.format("select * from %s where %s GROUP BY %s ORDER BY %s DESC limit ?,?",
                    "cloud_recycle_image", sb.toString(), "file_sha", "image_taken_date");
            // Arguments are the suffixes, then the LIMIT offset and size. For pageIndex 2 with
            // "jpg","png" this gives ["jpg","png","10000","5000"], which selects groups 10000 to
            // 14999.
            String[] args = new String[suffixes.length + 2];
            for (int i = 0; i < suffixes.length + 2; i++) {
                if (i < suffixes.length) {
                    args[i] = suffixes[i];
                } else if (i == suffixes.length) {
                    args[i] = String.valueOf(pageIndex * 5000);
                } else if (i == suffixes.length + 1) {
                    args[i] = String.valueOf(5000);
                }
            }
            // The page count, not the row count, becomes the result's page length.
            return queryPageResult(limitSQL, args, pageIndex, count);
        }
        return null;
    }

    /**
     * Returns the first column of the first row as an int. It returns 0 for a closed database or a
     * null cursor, and the value stays 0 when the query throws, for example when getLong runs on
     * an empty cursor.
     */
    public int queryCount(String queryCountSQL, String[] sqlArgs) {
        if (db == null || !db.isOpen()) {
            return 0;
        }

        int result = 0;
        Cursor cursor = null;
        CloudDatabaseHelper.readLock("cloud_recycle_image");
        try {
            cursor = db.rawQuery(queryCountSQL, sqlArgs);
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            result = (int) cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_recycle_image");
        }
        return result;
    }

    public ArrayList<CloudRecycleItem> queryBySuffixes(String... suffixes) {
        if (suffixes == null || suffixes.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < suffixes.length; i++) {
            sb.append("file_suffix").append(" =? ");
            if (i < suffixes.length - 1) {
                sb.append(" OR ");
            }
        }
        String[] args = new String[suffixes.length];
        // The loop bound runs two past the array, but the inner check only writes indices below
        // suffixes.length, so args holds exactly the suffixes.
        for (int i = 0; i < suffixes.length + 2; i++) {
            if (i < suffixes.length) {
                args[i] = suffixes[i];
            }
        }
        // Same grouping and order as queryGroupedRecords, filtered by suffix and without a LIMIT,
        // so every matching group is returned.
        String queryImageAllSql = String.format("select %s,%s,%s,%s,%s from %s where %s GROUP BY %s ORDER BY %s DESC",
                "_id", "file_sha", "image_taken_date",
                "delete_time", "cloud_album_id",
                "cloud_recycle_image", sb.toString(), "file_sha", "image_taken_date");
        ArrayList<CloudRecycleItem> list = queryRecords(queryImageAllSql, args);
        return list;
    }

    protected ListResult<CloudRecycleImageInfo> queryPageResult(String sql, String[] selectionArgs, int pageIndex, int pageCount) {
        ListResult<CloudRecycleImageInfo> result = new ListResult<>();
        // With pages, the offset is the page index and the length is the page count, or 1 when the
        // index is negative. Without pages, both are 0 and no items are set. Items also stay unset
        // when queryList fails.
        if (pageCount > 0) {
            result.setPageOffset(pageIndex);
            if (pageIndex < 0) {
                result.setPageLength(1);
            } else {
                result.setPageLength(pageCount);
            }
            ArrayList<CloudRecycleImageInfo> items = queryList(sql,
                    selectionArgs);
            if (items != null) {
                result.setItems(items);
            }
        } else {
            result.setPageOffset(0);
            result.setPageLength(0);
        }
        return result;
    }

    /**
     * Same transaction, locking and null-on-exception handling as queryRecords, but each row is
     * mapped to a full CloudRecycleImageInfo.
     */
    protected ArrayList<CloudRecycleImageInfo> queryList(String sql, String[] selectionArgs) {
        ArrayList<CloudRecycleImageInfo> list = new ArrayList<>(5000);
        Cursor cursor = null;
        CloudDatabaseHelper.readLock("cloud_recycle_image");
        try {
            db.beginTransaction();
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final CloudRecycleImageInfo item = CloudRecycleImageMapper.cursorToRecycleImageInfo(cursor);
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            CloudDatabaseHelper.readUnlock("cloud_recycle_image");
        }
        return list;
    }

    public int countPages(String countSql, String[] sqlArgs) {
        int count = queryCount(countSql, sqlArgs);
        // Ceiling division by the page size: 0 gives 0 pages, 5000 gives 1 and 5001 gives 2.
        double result = count * 1.0 / 5000.0;
        return (int) Math.ceil(result);
    }

    public boolean updateBatch(ArrayList<CloudRecycleImageInfo> list) {
        if (db == null || !db.isOpen() || list == null || list.size() <= 0) {
            return false;
        }
        try {
            // Taken inside the try, so the finally block releases it even if beginTransaction
            // throws.
            CloudDatabaseHelper.writeLock("cloud_recycle_image");
            db.beginTransaction();
            boolean flag = true;
            for (CloudRecycleImageInfo item : list) {
                ContentValues contentValues = CloudRecycleImageMapper.recycleImageInfoToValues(item);
                String[] args = new String[]{item.displayName,
                        String.valueOf(item.albumType)};
                // The non-short-circuit & still runs every update after a miss. A single item that
                // matches no row leaves flag false for the whole batch.
                flag = flag & (db.update("cloud_recycle_image", contentValues,
                        "file_sha=? AND cloud_album_id=?", args) > 0);
            }
            if (flag) {
                db.setTransactionSuccessful();
            } else {
                // Returning here still runs finally. endTransaction without the success mark rolls
                // back every update in the batch.
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            CloudDatabaseHelper.writeUnlock("cloud_recycle_image");
        }
        // Reaching here means the batch was committed. False comes from empty input, an
        // unavailable db, an exception or a batch that was rolled back.
        return true;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Only RecycleDataManager's cache is cleared; the table keeps its rows.
        RecycleDataManager.getInstance().clearCache();
    }

    @Override
    public void release() {
        // Drops and recreates the table with the schema below, so every stored recycle record is
        // lost and _id numbering starts over.
        if (db.isOpen()) {
            final String SQL2 = "DROP TABLE IF EXISTS cloud_recycle_image";
            db.execSQL(SQL2);
            final String SQL1 = "CREATE TABLE IF NOT EXISTS cloud_recycle_image(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "cloud_album_id INTEGER," +
                    "file_name TEXT," +
                    "file_local_path TEXT," +
                    "file_size INTEGER," +
                    "file_suffix TEXT," +
                    "file_sha TEXT," +
                    "relate_sha TEXT," +
                    "image_width INTEGER," +
                    "image_height INTEGER," +
                    "image_taken_date LONG," +
                    "image_orientation INTEGER," +
                    "origin_url TEXT," +
                    "thumbnail_url TEXT," +
                    "preview_url TEXT," +
                    "city TEXT," +
                    "latitude FLOAT," +
                    "longitude FLOAT," +
                    "delete_time LONG," +
                    "upload_time LONG," +
                    "upload_state INTEGER," +
                    "classify_ids TEXT," +
                    "festival TEXT," +
                    "festival_date TEXT," +
                    "video_duration LONG," +
                    "device_name TEXT," +
                    "sign_flag INTEGER," +
                    "is_encrypt INTEGER," +
                    "file_type INTEGER);";
            db.execSQL(SQL1);
        }
    }

    /**
     * 获取本地数据量（按 file_sha 去重）
     *
     * @return 数据总量
     */
    @Override
    public int count() {
        if (db == null || !db.isOpen()) {
            return 0;
        }
        int result = 0;
        Cursor cursor = null;
        // Counts distinct file_sha values, so copies of an image in several albums count once.
        // Failures give 0 in the same ways as queryCount.
        final String SQL = String.format("select count(distinct %s) from %s", "file_sha", "cloud_recycle_image");
        CloudDatabaseHelper.readLock("cloud_recycle_image");
        try {
            cursor = db.rawQuery(SQL, null);
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            result = (int) cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_recycle_image");
        }
        return result;
    }
}
