/*
 * Writes package-name rows into the lock-config table owned by LockConfigDbHelper, and clearAll
 * empties it. insertPackageNames wraps each name in a LockConfigEntry with both flags false and
 * hands the list to insertConfigs. insertConfigs inserts the entries in one transaction and counts
 * successes. Writes synchronize on the shared SQLiteDatabase, and callers reach the DAO through a
 * lazily created singleton.
 */
package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LockConfigDao {
    private SQLiteDatabase database = null;

    LockConfigDao(Context context) {
        database = LockConfigDbHelper.getDatabase(context);
    }

    private static volatile LockConfigDao instance = null;

    /**
     * Double-checked lazy singleton: the context is used only on the first call, and later calls
     * return the existing instance whatever context they pass.
     */
    public static LockConfigDao getInstance(Context context) {
        if(instance == null) {
            synchronized (LockConfigDao.class) {
                if(instance == null) {
                    instance = new LockConfigDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * clear
     */
    public boolean clearAll() {
        // Returns true only when at least one row was deleted, so an already empty table, a null
        // or closed database, or an error all give false.
        if(database == null) {
            return false;
        }
        try {
            synchronized (database) {
                if(!database.isOpen()) {
                    return false;
                }
                return database.delete(LockConfigDbHelper.TABLE_NAME, null, null) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 批量插入配置
     */
    public int insertConfigs(List<LockConfigEntry> configs) {
        int count = 0;
        if(database != null && configs != null && configs.size() > 0) {
            if(!database.isOpen()) {
                return count;
            }
            synchronized (database) {
                // One transaction covers the whole batch. A row whose insert throws is logged and
                // skipped, and the transaction is still marked successful, so the other rows are
                // committed.
                database.beginTransaction();
                try {
                    for(LockConfigEntry config : configs) {
                        ContentValues values = config.toContentValues();
                        try {
                            // SQLiteDatabase.insert returns -1 on failure and only other results
                            // are counted, e.g. three configs with one rejected give 2.
                            if (database.insert(LockConfigDbHelper.TABLE_NAME, null, values) != -1) {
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

    public int insertPackageNames (List<String> packageNames) {
        int count = 0;
        // A null or empty list returns 0 without touching the database.
        if (packageNames != null && packageNames.size() >= 1) {
            ArrayList<LockConfigEntry> entries = new ArrayList<LockConfigEntry>();
            for (String packageName : packageNames) {
                LockConfigEntry configEntry = new LockConfigEntry();
                configEntry.packageName = packageName;
                entries.add(configEntry);
            }
            count = insertConfigs(entries);
        }
        return count;
    }

    /**
     * One row of the lock-config table; toContentValues stores each boolean as 1 or 0 so the
     * INTEGER columns hold only those values.
     */
    public static class LockConfigEntry {
        public String packageName;
        public boolean installed = false;
        public boolean locked = false;

        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(LockConfigDbHelper.FIELD_PACKAGE_NAME, packageName);
            values.put(LockConfigDbHelper.FIELD_IS_INSTALLED, installed ? 1 : 0);
            values.put(LockConfigDbHelper.FIELD_IS_LOCKED, locked ? 1 : 0);
            return values;
        }
    }
}
