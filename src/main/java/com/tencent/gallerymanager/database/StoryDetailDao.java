/*
 * Stores and reads pairs of an integer id and a file path in the story_detail table of the handle
 * supplied by DatabaseManager. One lazily built instance holds that handle. Every write runs under
 * DatabaseManager's write lock and every read under its read lock, and each lock is released in a
 * finally block. Paths are upper-cased before insertion, so they come back upper-cased. When a
 * read fails, story_detail is dropped and recreated, losing all its rows.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryDetailDao {
    private static volatile StoryDetailDao instance;
    /**
     * Set once in the constructor. Each method checks that it is non-null and open before use, and
     * otherwise returns false, 0 or null.
     */
    private SQLiteDatabase database = null;

    StoryDetailDao(Context context) {
        database = DatabaseManager.getDatabase(context);
    }

    private ContentValues buildValues(int id, String path) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // Upper-casing makes "/sdcard/a.jpg" and "/SDCARD/A.JPG" store the same value. A null path
        // throws here, before any lock is taken.
        values.put("path", path.toUpperCase());
        return values;
    }

    private StoryDetailItem readItem(Cursor cursor) {
        StoryDetailItem item = new StoryDetailItem();
        item.id = cursor.getInt(cursor.getColumnIndex("id"));
        item.path = cursor.getString(cursor.getColumnIndex("path"));
        return item;
    }

    /**
     * Double-checked locking on the volatile field builds a single instance from the application
     * context.
     */
    public static StoryDetailDao getInstance(Context context) {
        if (instance == null) {
            synchronized (StoryDetailDao.class) {
                if (instance == null) {
                    instance = new StoryDetailDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void lockRead() {
        DatabaseManager.lockRead();
    }

    private void unlockRead() {
        DatabaseManager.unlockRead();
    }

    private void lockWrite() {
        DatabaseManager.lockWrite();
    }

    private void unlockWrite() {
        DatabaseManager.unlockWrite();
    }

    /**
     * Returns true only when insert gives a row id above 0. insert reports failure as -1, and
     * exceptions are printed and also give false.
     */
    public boolean addDetail(int id, String path) {
        if (database != null && database.isOpen()) {
            ContentValues values = buildValues(id, path);
            boolean ret = false;
            try {
                lockWrite();
                long index = database.insert("story_detail", null, values);
                ret = index > 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                unlockWrite();
            }
            return ret;
        }
        return false;
    }

    /**
     * Each path is inserted in its own locked call, so earlier rows stay even if a later one
     * fails. The result is true once any insert succeeds, and false for a null or empty list.
     */
    public boolean addPaths(int id, int type, ArrayList<String> paths) {
        boolean ret = false;
        if (paths != null && paths.size() > 0) {
            for (String path : paths) {
                boolean temp = addDetail(id, path);
                if (ret || temp) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * All inserts share one transaction held under the write lock, and empty paths are skipped. A
     * failing row is caught inside the loop, so the transaction still completes. ret is
     * overwritten on each insert, so the result is that of the last path tried; for three paths
     * where only the last fails, it returns false.
     */
    public boolean addPathsInTransaction(int id, ArrayList<String> paths) {
        if (database == null) {
            return false;
        }
        boolean ret = false;
        if (paths != null && paths.size() > 0) {
            if (!database.isOpen()) {
                return false;
            }
            try {
                lockWrite();
                database.beginTransaction();
                try {
                    for (String path : paths) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        ContentValues values = buildValues(id, path);
                        try {
                            long index = database.insert("story_detail", null, values);
                            ret = index > 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached even when some inserts failed, so the rows that did succeed are
                    // committed.
                    database.setTransactionSuccessful();
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran. An exception
                    // thrown before that rolls back every insert in the batch.
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                unlockWrite();
            }
        }
        return ret;
    }

    /**
     * Deletes every row with this id and returns true if at least one was removed. Errors are
     * swallowed and give false.
     */
    public boolean deleteDetail(int id) {
        boolean ret = false;
        if (database != null && database.isOpen()) {
            int temp = -1;
            String[] args = {id + ""};
            try {
                lockWrite();
                temp = database.delete("story_detail", "id=?", args);
                ret = temp > 0;
            } catch (Exception ignored) {
            } finally {
                unlockWrite();
            }
        }
        return ret;
    }

    /**
     * Builds a literal IN list rather than bound arguments; for ids [3, 7, 9] the clause is "id IN
     * ( 3, 7, 9)". Returns the number of rows deleted, or 0 for a null or empty list or any
     * failure.
     */
    public int deleteDetails(List<Integer> ids) {
        int rows = 0;
        if (database != null && database.isOpen()) {
            if (ids == null || ids.isEmpty()) {
                return rows;
            }
            try {
                lockWrite();
                String whereClause;
                StringBuilder idBuilder = new StringBuilder();
                int i = 0; // 参数的位置
                for (Integer id : ids) {
                    if (i > 0) {
                        idBuilder.append(", ");
                    }
                    idBuilder.append(id);
                    i++;
                }
                whereClause = "id IN ( " + idBuilder.toString() + ")";
                rows = database.delete("story_detail", whereClause, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                unlockWrite();
            }
        }
        return rows;
    }

    /**
     * Groups paths by id, skipping rows whose id is 0 or less or whose path is empty. Returns null
     * when the database is unavailable, otherwise a map that may be empty.
     */
    public HashMap<Integer, ArrayList<String>> queryAllDetails() {
        HashMap<Integer, ArrayList<String>> map = null;
        if (database != null && database.isOpen()) {
            map = new HashMap<>();
            Cursor cursor = null;
            try {
                String sql = String.format("select * from %s", "story_detail");
                lockRead();
                cursor = database.rawQuery(sql, null);
                StoryDetailItem item = null;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        item = readItem(cursor);
                        if (item != null && item.id > 0 && !TextUtils.isEmpty(item.path)) {
                            ArrayList<String> list = map.get(item.id);
                            if (list == null) {
                                list = new ArrayList<String>();
                                list.add(item.path);
                                map.put(item.id, list);
                            } else {
                                list.add(item.path);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failed read is treated as a damaged table. story_detail is dropped and
                // recreated with columns id INTEGER and path TEXT, which discards all stored
                // paths. The partly filled map is still returned.
                try {
                    if (database.isOpen()) {
                        database.execSQL("DROP TABLE IF EXISTS " + "story_detail");
                        database.execSQL("CREATE TABLE IF NOT EXISTS story_detail(id INTEGER,path TEXT);");
                    }
                } catch (Exception e2) {
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                unlockRead();
            }
        }
        return map;
    }

    /**
     * Returns the paths stored for one id in row order, or an empty list when none match. Returns
     * null when the database is unavailable. Duplicate rows give duplicate paths, and a failure
     * rebuilds the table as in queryAllDetails.
     */
    public ArrayList<String> queryPathsById(int id) {
        ArrayList<String> list = null;
        if (database != null && database.isOpen()) {
            list = new ArrayList<>();
            Cursor cursor = null;
            try {
                String sql = String.format("select * from %s where %s = ?", "story_detail", "id");
                lockRead();
                cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});
                StoryDetailItem item = null;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        item = readItem(cursor);
                        if (item != null) {
                            list.add(item.path);
                        }
                    }
                }
            } catch (Exception e) {
                try {
                    if (database.isOpen()) {
                        database.execSQL("DROP TABLE IF EXISTS " + "story_detail");
                        database.execSQL("CREATE TABLE IF NOT EXISTS story_detail(id INTEGER,path TEXT);");
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                unlockRead();
            }
        }
        return list;
    }

    /**
     * Holds one row. The defaults -1 and null apply only until readItem fills them.
     */
    private class StoryDetailItem {
        public int id = -1;
        public String path = null;
    }
}
