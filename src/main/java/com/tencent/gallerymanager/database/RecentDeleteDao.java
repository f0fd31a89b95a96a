/*
 * Keeps a record of deleted files in the recent_delete table of the gallery database. Each row
 * holds a file's original local path, its hidden storage path, size, type, delete time and an
 * operating flag. RecentDeleteInfo objects, or ImageInfo objects converted through
 * RecentDeleteInfo.fromImageInfo, become rows through toContentValues and are read back by
 * fromCursor. Batch inserts, updates and deletes each run inside one transaction under
 * GalleryDatabaseHelper's write lock, and queryByType reads under its read lock. Rows are matched
 * by hidden path or local path rather than by the id, which the table assigns itself.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.RecentDeleteInfo;

import java.util.ArrayList;

public class RecentDeleteDao {

    /******************************************* 单例化 **********************************************/
    private static volatile RecentDeleteDao instance;

    /**
     * Set once from GalleryDatabaseHelper.openDatabase; it may be null, which every public method
     * tests before touching it.
     */
    private final SQLiteDatabase database;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private RecentDeleteDao(Context context) {
        database = GalleryDatabaseHelper.openDatabase(context);
    }

    /**
     * Double-checked locking on the class with a volatile field; the instance is built from
     * AppContextHolder.context, so callers pass no context.
     */
    public static RecentDeleteDao getInstance() {
        if (instance == null) {
            synchronized (RecentDeleteDao.class) {
                if (instance == null) {
                    instance = new RecentDeleteDao(AppContextHolder.context);
                }
            }
        }
        return instance;
    }

    // 表名
    public static final String RECENT_DELETE_TABLE = "recent_delete";

    /******************************************* 列定义 **********************************************/
    // id - 整型 - 主键
    public static final String COL_ID = "id";

    // 原始文件SHA - 文本
    public static final String COL_SHA = "sha";

    // 类型 - 整型
    public static final String COL_TYPE = "type";

    // 文件大小 - 长整型
    public static final String COL_SIZE = "size";

    // 本地原始路径 - 文本
    public static final String COL_LOCAL_PATH = "local_path";

    // 游离区存储路径 - 文本
    public static final String COL_HIDE_PATH = "hide_path";

    // 删除日期 - 长整型
    public static final String COL_DELETE_DATE = "delete_date";

    // 是否正在操作 - 整型
    public static final String COL_IS_OPERATING = "is_operating";

    /******************************************* 建表语句 **********************************************/
    // 建表语句
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + RECENT_DELETE_TABLE
                    + "(" + COL_ID + " INTEGER primary key autoincrement,"
                    + COL_SHA + " TEXT,"
                    + COL_SIZE + " LONG,"
                    + COL_LOCAL_PATH + " TEXT,"
                    + COL_HIDE_PATH + " TEXT,"
                    + COL_DELETE_DATE + " LONG,"
                    + COL_IS_OPERATING + " INTEGER,"
                    + COL_TYPE + " INTEGER);";

    // OrderBy 删除时间 排序【从早到晚】
    public static final String ORDER_BY_DELETE_DATE_ASC = " ORDER BY " + COL_DELETE_DATE + " ASC";

    /**
     * The id column is left out so autoincrement assigns it. The sha column receives
     * info.displayName, and fromCursor reads it back into displayName, so the two methods stay
     * symmetric.
     */
    private ContentValues toContentValues(RecentDeleteInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(COL_SHA, info.displayName);
        cv.put(COL_LOCAL_PATH, info.path);
        cv.put(COL_HIDE_PATH, info.filePath);
        cv.put(COL_DELETE_DATE, info.deleteTime);
        cv.put(COL_TYPE, info.type);
        cv.put(COL_SIZE, info.size);
        cv.put(COL_IS_OPERATING, info.deleteFlag);
        return cv;
    }

    /**
     * Builds the info from its type column first, then fills the remaining fields from the current
     * row. Columns are located by name, so the query must select them all, as the select * queries
     * here do.
     */
    private RecentDeleteInfo fromCursor(Cursor c) {
        RecentDeleteInfo info = new RecentDeleteInfo(c.getInt(c.getColumnIndex(COL_TYPE)));
        c.getLong(c.getColumnIndex(COL_ID));
        info.path = c.getString(c.getColumnIndex(COL_LOCAL_PATH));
        info.filePath = c.getString(c.getColumnIndex(COL_HIDE_PATH));
        info.displayName = c.getString(c.getColumnIndex(COL_SHA));
        info.size = c.getLong(c.getColumnIndex(COL_SIZE));
        info.deleteTime = c.getLong(c.getColumnIndex(COL_DELETE_DATE));
        info.deleteFlag = c.getInt(c.getColumnIndex(COL_IS_OPERATING));
        return info;
    }

    /**
     * These delegate to GalleryDatabaseHelper, so the lock belongs to the helper rather than to
     * this class.
     */
    private void acquireReadLock() {
        GalleryDatabaseHelper.lockRead();
    }

    private void releaseReadLock() {
        GalleryDatabaseHelper.unlockRead();
    }

    private void acquireWriteLock() {
        GalleryDatabaseHelper.lockWrite();
    }

    private void releaseWriteLock() {
        GalleryDatabaseHelper.unlockWrite();
    }

    /**
     * Inserts the whole list in one transaction, and each row overwrites isSuc. The result
     * therefore reflects only the last insert: for three rows where only the last fails, it is
     * false. An exception skips setTransactionSuccessful, so endTransaction rolls back the batch,
     * and the catch returns the value held so far. A null list fails the same way.
     */
    public boolean insertAll(ArrayList<RecentDeleteInfo> dataList) {
        if (database == null) return false;
        if (!database.isOpen()) return false;

        boolean isSuc = false;
        try {
            acquireWriteLock();
            // The transaction begins after the lock is taken. The inner finally ends it before the
            // outer finally releases the lock, so the transaction always ends while the lock is
            // still held.
            database.beginTransaction();
            try {
                for (RecentDeleteInfo info : dataList) {
                    ContentValues cv = toContentValues(info);
                    if (!database.isOpen()) {
                        continue;
                    }
                    long rowId = database.insert(RECENT_DELETE_TABLE, null, cv);
                    isSuc = rowId > 0;
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseWriteLock();
        }

        return isSuc;
    }

    /**
     * Converts each image with RecentDeleteInfo.fromImageInfo(image, isLocal) and inserts it. A
     * failing insert is skipped by the inner catch, so the other rows still commit, and the result
     * comes from the last insert that returned without throwing. With no outer catch, an error
     * from the conversion or the transaction calls reaches the caller after the lock is released.
     */
    public boolean insertImages(ArrayList<ImageInfo> imageList, boolean isLocal) {
        if (database == null) return false;
        if (!database.isOpen()) return false;

        boolean isSuc = false;
        try {
            acquireWriteLock();
            database.beginTransaction();
            try {
                for (ImageInfo image : imageList) {
                    ContentValues cv = toContentValues(RecentDeleteInfo.fromImageInfo(image, isLocal));
                    if (!database.isOpen()) {
                        continue;
                    }
                    try {
                        long rowId = database.insert(RECENT_DELETE_TABLE, null, cv);
                        isSuc = rowId > 0;
                    } catch (Exception e1) {
                        // 单条插入异常时忽略，继续插入下一条
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            releaseWriteLock();
        }

        return isSuc;
    }

    /**
     * type为0时只查询未在操作中的记录，否则查询全部记录<br/>
     * 不返回收藏的图片；<br/>
     * 按删除时间顺序——从最早到最晚；<br/>
     * 查询出错时重建表。
     *
     * @param type - 类型
     * @return 图片列表
     */
    public ArrayList<RecentDeleteInfo> queryByType(int type) {
        if (database == null) {
            return null;
        }

        ArrayList<RecentDeleteInfo> dataList = new ArrayList<>();
        Cursor c = null;
        try {
            acquireReadLock();
            // Type 0 binds "0" against is_operating, so only rows not marked as operating come
            // back; any other type returns every row. Both queries sort by delete time, oldest
            // first.
            if (type == 0) {
                String sql = String.format("select * from %s where %s = ?" + ORDER_BY_DELETE_DATE_ASC,
                        RECENT_DELETE_TABLE, COL_IS_OPERATING);
                if (!database.isOpen()) {
                    return dataList;
                }
                c = database.rawQuery(sql, new String[]{"0"});
            } else {
                String sql = String.format("select * from %s" + ORDER_BY_DELETE_DATE_ASC,
                        RECENT_DELETE_TABLE);
                if (!database.isOpen()) {
                    return dataList;
                }
                c = database.rawQuery(sql, null);
            }
            if (c != null) {
                while (c.moveToNext()) {
                    RecentDeleteInfo deleteInfo = fromCursor(c);
                    // Entries whose favorite flag is set are dropped here after being read, not
                    // filtered in SQL.
                    if (deleteInfo != null && !deleteInfo.favorite) {
                        dataList.add(deleteInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while querying drops and recreates the table, so every stored record is
            // lost. The caller still receives the rows read before the failure, which may be none.
            try {
                if (!database.isOpen()) {
                    return dataList;
                }
                database.execSQL("DROP TABLE IF EXISTS " + RECENT_DELETE_TABLE);
                database.execSQL(CREATE_TABLE);

            } catch (Exception ee) {
            }
        } finally {
            if (c != null) {
                c.close();
            }
            releaseReadLock();
        }
        return dataList;
    }

    /**
     * Counts the list entries that matched at least one row, not the rows removed: two entries
     * that each match three rows return 2. An exception rolls the transaction back, and the count
     * is reset to 0 to match.
     */
    public int deleteByHidePath(ArrayList<RecentDeleteInfo> deleteList) {
        if (database == null) {
            return 0;
        }

        if (deleteList == null || deleteList.size() < 1) {
            return 0;
        }

        if (!database.isOpen()) {
            return 0;
        }
        int num = 0;
        try {
            acquireWriteLock();
            database.beginTransaction();
            try {
                for (RecentDeleteInfo info : deleteList) {
                    String[] whereArgs = new String[]{info.filePath};
                    int deleteCount = database.delete(RECENT_DELETE_TABLE, COL_HIDE_PATH + "=?", whereArgs);
                    if (deleteCount > 0) {
                        num += 1;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            num = 0;
        } finally {
            releaseWriteLock();
        }

        return num;
    }


    // 根据游离区路径更新游离区记录信息
    public boolean updateByHidePath(ArrayList<RecentDeleteInfo> updateList) {
        // Rewrites every column of the rows whose hide_path equals each entry's filePath.
        // Concatenating with "" turns a null filePath into the text "null". Only the last entry
        // decides the result.
        if (database == null) {
            return false;
        }

        if (null == updateList || updateList.size() <= 0) {
            return false;
        }

        if (!database.isOpen()) {
            return false;
        }

        boolean isSuc = false;
        try {
            acquireWriteLock();
            database.beginTransaction();
            try {
                for (RecentDeleteInfo info : updateList) {
                    ContentValues cv = toContentValues(info);
                    String[] whereArgs = new String[]{info.filePath + ""};
                    if (!database.isOpen()) {
                        continue;
                    }
                    int row = database.update(RECENT_DELETE_TABLE, cv, COL_HIDE_PATH + "=?", whereArgs);
                    isSuc = row > 0;
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            releaseWriteLock();
        }

        return isSuc;
    }

    // 根据本地原始路径更新游离区记录信息
    public boolean updateByLocalPath(ArrayList<ImageInfo> updateList) {
        // Converts each image with isLocal false, then rewrites all mapped columns of the rows
        // whose local_path equals the converted path, including hide_path and the operating flag.
        // As in updateByHidePath, only the last entry decides the result.
        if (database == null) {
            return false;
        }

        if (null == updateList || updateList.size() <= 0) {
            return false;
        }

        if (!database.isOpen()) {
            return false;
        }

        boolean isSuc = false;
        try {
            acquireWriteLock();
            database.beginTransaction();
            try {
                for (ImageInfo image : updateList) {
                    RecentDeleteInfo info = RecentDeleteInfo.fromImageInfo(image, false);
                    ContentValues cv = toContentValues(info);
                    String[] whereArgs = new String[]{info.path + ""};
                    if (!database.isOpen()) {
                        continue;
                    }
                    int row = database.update(RECENT_DELETE_TABLE, cv, COL_LOCAL_PATH + "=?", whereArgs);
                    isSuc = row > 0;
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            releaseWriteLock();
        }
        return isSuc;
    }
}
