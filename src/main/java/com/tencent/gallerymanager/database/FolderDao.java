/*
 * Stores folder records in the folders table of the gallery database and offers batch insert,
 * delete and update plus a full load. Each of the four data methods returns early on a null db.
 * Each batch write runs all its rows in one transaction while holding the write lock from
 * GalleryDatabaseHelper, and the load holds the read lock. toContentValues turns a FolderInfo into
 * a row and toFolderInfo turns a row back, while updates and deletes find rows by their path
 * column. One instance is shared through getInstance and keeps the database handle its constructor
 * opened.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 相册的DAO操作
 */
public class FolderDao {
    /**
     * Lazily created single instance; volatile so the double-checked read in getInstance sees a
     * fully built object.
     */
    private static volatile FolderDao instance;
    /**
     * Each data method checks this handle for null and for being open before use.
     */
    private SQLiteDatabase db = null;

    FolderDao(Context context) {
        db = GalleryDatabaseHelper.openDatabase(context);
    }

    /**
     * Builds the row for insert and update. It sets no id column, so SQLite assigns the
     * autoincrement id on insert. isHidden is stored as 1 or 0 in fix_select.
     */
    private ContentValues toContentValues(FolderInfo mFolderInfo) {
        ContentValues cv = new ContentValues();
        cv.put("path", mFolderInfo.path);
        cv.put("name", mFolderInfo.name);
        cv.put("thumbnail", mFolderInfo.signature);
        cv.put("modify_date", mFolderInfo.totalSize);
        cv.put("image_count", mFolderInfo.imageCount);
        cv.put("fix_select", mFolderInfo.isHidden ? 1 : 0);
        cv.put("sort_index", mFolderInfo.sortIndex);
        return cv;
    }

    /**
     * Reads the current cursor row into a new FolderInfo, looking up each column by name. The
     * cursor must therefore come from a query that returns these columns, as the select * in
     * loadAllFolders does. fix_select counts as hidden only when it is exactly 1, so a stored 2
     * reads as false.
     */
    private FolderInfo toFolderInfo(Cursor cursor) {
        FolderInfo mFolderInfo = new FolderInfo();
        mFolderInfo.dateModified = cursor.getLong(cursor.getColumnIndex("id"));
        mFolderInfo.path = cursor.getString(cursor.getColumnIndex("path"));
        mFolderInfo.name = cursor.getString(cursor.getColumnIndex("name"));
        mFolderInfo.signature = cursor.getString(cursor.getColumnIndex("thumbnail"));
        mFolderInfo.totalSize = cursor.getLong(cursor.getColumnIndex("modify_date"));
        mFolderInfo.imageCount = cursor.getInt(cursor.getColumnIndex("image_count"));
        mFolderInfo.isHidden = (cursor.getInt(cursor.getColumnIndex("fix_select")) == 1);
        mFolderInfo.sortIndex = cursor.getInt(cursor.getColumnIndex("sort_index"));
        return mFolderInfo;
    }

    /**
     * The outer null test skips the lock once the instance exists, and the inner test stops two
     * threads that both saw null from each building one. Only the Context of the first successful
     * call is used; later calls ignore theirs.
     */
    public static FolderDao getInstance(Context mContext) {
        if (FolderDao.instance == null) {
            synchronized (ImageDao.class) {
                if (FolderDao.instance == null) {
                    FolderDao.instance = new FolderDao(mContext);
                }
            }
        }
        return FolderDao.instance;
    }

    /**
     * These four wrappers pass straight to GalleryDatabaseHelper; each lock taken must be released
     * in a finally block, as the data methods do.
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
     * Inserts every folder inside one transaction, so either all rows land or none do. Returns
     * false for a null db, an empty collection or a closed db. A failure inside the
     * transaction is printed, and the method returns false.
     */
    public boolean insertFolders(Collection<FolderInfo> folderInfoCollection) {
        if (db == null || CollectionUtils.isCollectionEmpty(folderInfoCollection)) {
            return false;
        }
        try {
            acquireWriteLock();
            // Checked after taking the lock; the early return still passes through the finally
            // below, so the lock is released.
            if (!db.isOpen()) {
                return false;
            }
            db.beginTransaction();
            try {
                for (FolderInfo mFolderInfo : folderInfoCollection) {
                    ContentValues cv = toContentValues(mFolderInfo);
                    db.insert("folders", null, cv);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            releaseWriteLock();
        }
        return true;
    }

    /**
     * Deletes, in one transaction, every row whose path equals each folder's path. A path with no
     * row deletes nothing, and a path shared by several rows removes all of them.
     */
    public boolean deleteFolders(Collection<FolderInfo> folderInfoCollection) {
        if (db == null || CollectionUtils.isCollectionEmpty(folderInfoCollection)) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        try {
            acquireWriteLock();
            db.beginTransaction();
            try {
                for (FolderInfo mFolderInfo : folderInfoCollection) {
                    String[] args = {mFolderInfo.path};
                    db.delete("folders", "path=?", args);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseWriteLock();
        }
        return true;
    }

    /**
     * Returns null only for a null db; a closed db gives an empty list. Rows are appended as they
     * are read, so if reading fails part way, the rows already read are still returned after the
     * table is rebuilt below.
     */
    public ArrayList<FolderInfo> loadAllFolders() {
        if (db == null) {
            return null;
        }

        Cursor cursor = null;
        ArrayList<FolderInfo> mList = new ArrayList<>();
        try {
            String sql = String.format("select * from %s", "folders");
            acquireReadLock();
            if(db.isOpen()) {
                cursor = db.rawQuery(sql, null);
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FolderInfo mFolderInfo = toFolderInfo(cursor);
                    mList.add(mFolderInfo);
                }
            }
        } catch (Exception e) {
            // Dropping and recreating the table empties it, so every stored folder record is lost
            // and later loads start from an empty table.
            try {
                if(db.isOpen()){
                    // 应对可能的数据库表单数据出错的情况
                    db.execSQL("DROP TABLE IF EXISTS folders");
                    db.execSQL("CREATE TABLE  IF NOT EXISTS folders(id INTEGER primary key autoincrement,path TEXT,name TEXT,modify_date LONG,thumbnail TEXT,image_count INTEGER,fix_select INTEGER,sort_index INTEGER);");
                }
            } catch (Exception ed){
                ed.printStackTrace();
            }
        } finally {
            releaseReadLock();
            if (cursor != null) {
                cursor.close();
            }
        }

        return mList;
    }

    /**
     * Rewrites every mapped column of each row whose path matches, using the same mapping as
     * insert. A folder with no stored row is not added, because its update matches zero rows. Any
     * exception makes the method return false.
     */
    public boolean updateFolders(Collection<FolderInfo> folderInfoCollection) {
        if (db == null || CollectionUtils.isCollectionEmpty(folderInfoCollection)) {
            return false;
        }
        if (!db.isOpen()) {
            return false;
        }
        try {
            acquireWriteLock();
            db.beginTransaction();
            try {
                for (FolderInfo mFolderInfo : folderInfoCollection) {
                    String[] args = {mFolderInfo.path};
                    ContentValues cv = toContentValues(mFolderInfo);
                    db.update("folders", cv, "path=?", args);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            releaseWriteLock();
        }
        return true;
    }
}
