/*
 * Stores per-package install and lock flags in the album_lock table from LockDbHelper. Callers
 * insert, delete by package name, upsert, or list the packages whose is_locked column is 1.
 * LockEntry converts between a row and its fields in both directions. Every access synchronizes on
 * the shared SQLiteDatabase, batch inserts and deletes each run in one transaction, and the DAO
 * itself is a lazily created singleton.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LockDao {
    private SQLiteDatabase database = null;

    LockDao(Context context) {
        database = LockDbHelper.getDatabase(context);
    }

    private static volatile LockDao instance = null;

    /**
     * Double-checked lazy singleton; only the first caller's context is used to open the database.
     */
    public static LockDao getInstance(Context context) {
        if(instance == null) {
            synchronized (LockDao.class) {
                if(instance == null) {
                    instance = new LockDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * clear
     */
    public boolean clearAll() {
        // True only when at least one row was deleted; an empty table, a null or closed database,
        // or an error give false.
        if(database == null) {
            return false;
        }
        try {
            synchronized (database) {
                if(!database.isOpen()) {
                    return false;
                }
                return database.delete(LockDbHelper.TABLE_NAME, null, null) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 批量插入记录
     */
    public int insertEntries(List<LockEntry> entries) {
        int count = 0;
        if(database != null && entries != null && entries.size() > 0) {
            if(!database.isOpen()) {
                return count;
            }
            synchronized (database) {
                // A single transaction wraps the batch. Per-row exceptions are logged and skipped
                // and the transaction is still marked successful, so the rows that did insert are
                // committed.
                database.beginTransaction();
                try {
                    for(LockEntry entry : entries) {
                        ContentValues values = entry.toContentValues();
                        try {
                            // insert returns -1 on failure; e.g. four entries with one failing
                            // return 3.
                            if (database.insert(LockDbHelper.TABLE_NAME, null, values) != -1) {
                                count++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        }
        return count;
    }

    /**
     * Wraps one entry in a list and delegates, so the result is the number of rows deleted for its
     * package name; a null entry returns 0.
     */
    public int deletePackage (LockEntry lockEntry) {
        if (lockEntry == null) {
            return 0;
        }

        List<LockEntry> lockEntries = new ArrayList<LockEntry>();
        lockEntries.add(lockEntry);
        int count = deletePackages(lockEntries);
        return count;
    }

    public int deletePackages(List<LockEntry> entries) {
        int count = 0;
        if(database != null && entries != null && entries.size() > 0) {
            if(!database.isOpen()) {
                return count;
            }
            synchronized (database) {
                database.beginTransaction();
                try {
                    for(LockEntry entry : entries) {
                        // Each entry deletes every row whose package_name equals its name, and the
                        // counts are summed. For example, entries a and b, where a has two rows
                        // and b none, return 2; a delete that throws is logged without undoing the
                        // others.
                        String[] args = {entry.packageName};
                        try {
                            count += database.delete(LockDbHelper.TABLE_NAME,
                                    LockDbHelper.FIELD_PACKAGE_NAME + "=?",
                                    args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        }
        return count;
    }

    public void upsertEntry(LockEntry lockEntry) {
        if(database == null || lockEntry == null) {
            return;
        }
        try {
            String filter = LockDbHelper.FIELD_PACKAGE_NAME + "=?";
            // Appending "" turns a null packageName into the text "null", so the update then
            // matches only rows storing that text.
            String[] args = {lockEntry.packageName + ""};

            boolean isUpdateSuccess = false;
            //检测是否已经存在记录，如果存在则update
            synchronized (database) {
                if(!database.isOpen()) {
                    return;
                }
                // Overwrites all three columns on every row with this package name; if none
                // matched, the entry is inserted. insertEntries locks the same monitor again,
                // which Java allows because monitors are reentrant.
                isUpdateSuccess = database.update(LockDbHelper.TABLE_NAME,
                        lockEntry.toContentValues(), filter, args) > 0;

                if(!isUpdateSuccess) {
                    List<LockEntry> entryList = new ArrayList<LockEntry>();
                    entryList.add(lockEntry);
                    insertEntries(entryList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<String> queryLockedPackages() {
        // Returns null when the database is null or closed or the query fails, and an empty list
        // when no package is locked. The result has no ORDER BY, so row order is whatever SQLite
        // returns.
        if (database == null) {
            return null;
        }

        Cursor cursor = null;
        ArrayList<String> packages = null;
        try {
            String sql = String.format("select * from %s where %s=?",
                    LockDbHelper.TABLE_NAME,
                    LockDbHelper.FIELD_IS_LOCKED);

            synchronized (database) {
                if(!database.isOpen()) {
                    return null;
                }
                packages = new ArrayList<String>();
                // toContentValues stores is_locked as 1 or 0, so binding "1" selects exactly the
                // locked rows.
                cursor = database.rawQuery(sql, new String[]{"1"});
                while(cursor.moveToNext()) {
                    LockEntry lockEntry = new LockEntry();
                    lockEntry.fromCursor(cursor);
                    packages.add(lockEntry.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return packages;
    }


    public static class LockEntry {
        public String packageName;
        public boolean installed;
        public boolean locked;

        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(LockDbHelper.FIELD_PACKAGE_NAME, packageName);
            values.put(LockDbHelper.FIELD_IS_INSTALLED, installed ? 1 : 0);
            values.put(LockDbHelper.FIELD_IS_LOCKED, locked ? 1 : 0);
            return values;
        }

        /**
         * Reads the three columns from the current row, and any flag value other than 1 becomes
         * false. A null cursor leaves the fields unchanged.
         */
        public void fromCursor(Cursor cursor) {
            if (cursor == null) {
                return;
            }
            packageName = cursor.getString(cursor.getColumnIndex(LockDbHelper.FIELD_PACKAGE_NAME));
            installed = cursor.getInt(cursor.getColumnIndex(LockDbHelper.FIELD_IS_INSTALLED)) == 1;
            locked = cursor.getInt(cursor.getColumnIndex(LockDbHelper.FIELD_IS_LOCKED)) == 1;
        }
    }
}
