/*
 * Persists ShareTarget objects in the story_ext table, keyed by the date text primary key, with a
 * flags blob and two time columns. The single instance is built from the application context held
 * by AppContextHolder. save inserts a new row or, when the key already exists, merges the old and
 * new masks through ShareTarget.or and updates that row. queryAll loads every row into a map keyed
 * by key.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareTarget;

import java.util.HashMap;

public class StoryExtDao {
    private static volatile StoryExtDao instance;
    private SQLiteDatabase database = null;

    StoryExtDao(Context context) {
        database = DatabaseManager.getDatabase(context);
    }

    /**
     * Maps fields onto differently named columns: key to date, mask to flags, createTime to
     * delete_time and updateTime to share_time. readItem applies the same mapping in reverse, so
     * the two must change together.
     */
    private ContentValues buildValues(ShareTarget target) {
        ContentValues values = new ContentValues();
        values.put("date", target.key);
        values.put("flags", target.mask);
        values.put("delete_time", target.createTime);
        values.put("share_time", target.updateTime);
        return values;
    }

    private ShareTarget readItem(Cursor cursor) {
        ShareTarget item = new ShareTarget();
        item.key = cursor.getString(cursor.getColumnIndex("date"));
        item.mask = cursor.getBlob(cursor.getColumnIndex("flags"));
        item.createTime = cursor.getLong(cursor.getColumnIndex("delete_time"));
        item.updateTime = cursor.getLong(cursor.getColumnIndex("share_time"));
        return item;
    }

    public static StoryExtDao getInstance() {
        if (instance == null) {
            synchronized (StoryExtDao.class) {
                if (instance == null) {
                    instance = new StoryExtDao(AppContextHolder.appContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the row id of a new row, or the count of rows updated when an existing key was
     * merged. Returns -1 when the database is unavailable, item is null or nothing was written.
     */
    public int save(ShareTarget item) {
        if (database == null || !database.isOpen() || item == null) {
            return -1;
        }
        boolean success = false;
        int rowId = -1;
        Cursor cursor = null;
        ContentValues values = buildValues(item);
        try {
            DatabaseManager.lockWrite();
            // A plain insert reports a conflict on the date primary key by returning -1 instead of
            // throwing. That sends control to the merge branch below.
            success = database.insert("story_ext", null, values) >= 0;
            if (success) {
                // Reads the rowid that SQLite assigned to the insert just made on this connection.
                cursor = database.rawQuery("select last_insert_rowid() from story_ext", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    rowId = cursor.getInt(0);
                }
            } else {
                String sql = String.format("select * from %s where date=?", "story_ext");
                cursor = database.rawQuery(sql, new String[]{item.key});
                ShareTarget old = null;
                if (cursor != null) {
                    // date is the primary key, so at most one row matches; the loop keeps the last
                    // row read.
                    while (cursor.moveToNext()) {
                        old = readItem(cursor);
                    }
                }
                if (old != null) {
                    // The merged mask keeps flags from both the stored and the incoming target,
                    // and it is also written back into the caller's item before the update.
                    item.mask = ShareTarget.or(old.mask, item.mask);
                    ContentValues values2 = buildValues(item);
                    String[] args = new String[1];
                    args[0] = item.key;
                    // Takes the write lock a second time while the outer one is still held and
                    // releases it in its own finally. The outer finally releases the first.
                    DatabaseManager.lockWrite();
                    try {
                        rowId = database.update("story_ext", values2, "date=?", args);
                    } finally {
                        DatabaseManager.unlockWrite();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.unlockWrite();
        }
        return rowId;
    }


    /**
     * Returns null when the database is unavailable. Otherwise it returns a map keyed by key,
     * holding one entry per row because date is unique.
     */
    public HashMap<String, ShareTarget> queryAll() {
        if (database == null || !database.isOpen()) {
            return null;
        }
        HashMap<String, ShareTarget> map = new HashMap<>();
        Cursor cursor = null;
        try {
            DatabaseManager.lockRead();
            String sql = String.format("select * from %s  ORDER BY date DESC", "story_ext");
            cursor = database.rawQuery(sql, null);
            ShareTarget item = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = readItem(cursor);
                    if (item == null) {
                        continue;
                    }
                    map.put(item.key, item);
                }
            }
        } catch (Exception e) {
            // On any read failure, the table is dropped and rebuilt with its four columns, which
            // erases stored targets. The partly filled map is still returned.
            try {
                if (database.isOpen()) {
                    database.execSQL("DROP TABLE IF EXISTS " + "story_ext");
                    database.execSQL("CREATE TABLE IF NOT EXISTS story_ext(date TEXT PRIMARY KEY,flags BLOB,delete_time LONG,share_time LONG);");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.unlockRead();
        }
        return map;
    }
}
