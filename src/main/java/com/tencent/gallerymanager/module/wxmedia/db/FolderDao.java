/*
 * Stores and reads folder records in the SQLite table wxfolders, mapping each FolderInfo field to
 * one column. A single shared instance keeps the database opened by FolderDbHelper. Each public
 * method runs under that helper's read or write lock, and each write runs its whole batch in one
 * transaction. Scanners insert folders they have not stored before with saveFolders and rewrite
 * known ones, matched by path, with updateFolders; getAllFolders returns every stored row.
 */
package com.tencent.gallerymanager.module.wxmedia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;

public class FolderDao {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile FolderDao instance = null;
    /**
     * Null when FolderDbHelper could not open the database; every public method checks this first.
     */
    private SQLiteDatabase database = null;

    FolderDao(Context context) {
        this.database = FolderDbHelper.getDatabase(context);
    }

    /**
     * Leaves id out, so autoincrement assigns it on insert and update keeps it. Every other column
     * comes from the object, so an update whose object only has path and date set still overwrites
     * name, thumbnail, count, pin and sort with the values that object holds.
     */
    private ContentValues toContentValues(FolderInfo folderInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("path", folderInfo.path);
        contentValues.put("name", folderInfo.name);
        contentValues.put("thumbnail", folderInfo.thumbnail);
        contentValues.put("modify_date", Long.valueOf(folderInfo.dateModified));
        contentValues.put("image_count", Integer.valueOf(folderInfo.imageCount));
        // The pin flag is stored as 1 or 0, and cursorToFolderInfo reads only 1 back as true.
        contentValues.put("fix_select", Integer.valueOf(folderInfo.isPinned ? 1 : 0));
        contentValues.put("sort_index", Integer.valueOf(folderInfo.sortIndex));
        return contentValues;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row. The column names must match the CREATE TABLE statement in FolderDbHelper.
     */
    private FolderInfo cursorToFolderInfo(Cursor cursor) {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.id = cursor.getLong(cursor.getColumnIndex("id"));
        folderInfo.path = cursor.getString(cursor.getColumnIndex("path"));
        folderInfo.name = cursor.getString(cursor.getColumnIndex("name"));
        folderInfo.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        folderInfo.dateModified = cursor.getLong(cursor.getColumnIndex("modify_date"));
        folderInfo.imageCount = cursor.getInt(cursor.getColumnIndex("image_count"));
        folderInfo.isPinned = cursor.getInt(cursor.getColumnIndex("fix_select")) == 1;
        folderInfo.sortIndex = cursor.getInt(cursor.getColumnIndex("sort_index"));
        return folderInfo;
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static FolderDao getInstance(Context context) {
        if (instance == null) {
            synchronized (FolderDao.class) {
                if (instance == null) {
                    instance = new FolderDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * These wrappers use the static locks in FolderDbHelper, so every thread shares one in-process
     * lock plus the file lock counted there.
     */
    private void readLock() {
        FolderDbHelper.acquireReadLock();
    }

    private void readUnlock() {
        FolderDbHelper.releaseReadLock();
    }

    private void writeLock() {
        FolderDbHelper.acquireWriteLock();
    }

    private void writeUnlock() {
        FolderDbHelper.releaseWriteLock();
    }

    /**
     * Returns false for a null database, a null or empty collection, a closed database or any
     * exception, and true once the transaction has ended. If anything inside the transaction
     * throws, endTransaction runs without setTransactionSuccessful, so nothing from the batch is
     * kept.
     */
    public boolean saveFolders(Collection<FolderInfo> collection) {
        boolean saved = false;
        if (!(this.database == null || CollectionUtils.isCollectionEmpty(collection))) {
            // a failure after the checks reports false
            saved = true;
            try {
                writeLock();
                if (this.database.isOpen()) {
                    this.database.beginTransaction();
                    try {
                        for (FolderInfo folderInfo : collection) {
                            ContentValues contentValues = toContentValues(folderInfo);
                            this.database.insert("wxfolders", null, contentValues);
                        }
                        this.database.setTransactionSuccessful();
                    } finally {
                        this.database.endTransaction();
                    }
                } else {
                    saved = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                saved = false;
            } finally {
                writeUnlock();
            }
        }
        return saved;
    }

    /**
     * Returns null only when there is no database. A closed database or an empty table gives an
     * empty list.
     */
    public ArrayList<FolderInfo> getAllFolders() {
        if (this.database == null) {
            return null;
        }
        ArrayList<FolderInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The format call just yields "select * from wxfolders".
            String format = String.format("select * from %s", "wxfolders");
            readLock();
            if (this.database.isOpen()) {
                cursor = this.database.rawQuery(format, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    arrayList.add(cursorToFolderInfo(cursor));
                }
            }
        } catch (Exception e) {
            // the table could not be read, so it is recreated empty
            try {
                if (this.database.isOpen()) {
                    // Uses the same schema as FolderDbHelper.onCreate, so all stored rows are
                    // lost. The returned list keeps whatever rows were read before the failure.
                    this.database.execSQL("DROP TABLE IF EXISTS wxfolders");
                    this.database.execSQL("CREATE TABLE  IF NOT EXISTS wxfolders(id INTEGER primary key autoincrement,path TEXT,name TEXT,modify_date LONG,thumbnail TEXT,image_count INTEGER,fix_select INTEGER,sort_index INTEGER);");
                }
            } catch (Exception recreateException) {
                recreateException.printStackTrace();
            }
        } finally {
            // The lock is released before the cursor is closed; the cursor is still closed on
            // every path.
            readUnlock();
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Matches rows by path. A path with no row changes nothing yet still counts as success, and
     * several rows sharing a path are all rewritten.
     */
    public boolean updateFolders(Collection<FolderInfo> collection) {
        if (this.database == null || CollectionUtils.isCollectionEmpty(collection)) {
            return false;
        }
        // The open check happens before the lock is taken, unlike saveFolders, which checks after
        // taking it.
        if (!this.database.isOpen()) {
            return false;
        }
        try {
            writeLock();
            this.database.beginTransaction();
            try {
                for (FolderInfo folderInfo : collection) {
                    String[] whereArgs = {folderInfo.path};
                    ContentValues contentValues = toContentValues(folderInfo);
                    this.database.update("wxfolders", contentValues, "path=?", whereArgs);
                }
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            writeUnlock();
        }
        return true;
    }
}
