/*
 * Opens album_lock_config.db at schema version 1 and creates the album_lock_config table with an
 * autoincrement id, a package name and two integer flags. getDatabase lazily builds one helper and
 * caches one connection in static fields, so every caller shares the same SQLiteDatabase.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class LockConfigDbHelper extends SQLiteOpenHelper {
    public static final String databaseFileName = "album_lock_config.db";

    public static SQLiteDatabase database = null;

    public static LockConfigDbHelper instance = null;

    public static final String TABLE_NAME = "album_lock_config";

    public static final String FIELD_PACKAGE_NAME = "package_name";
    public static final String FIELD_IS_INSTALLED = "is_installed";
    public static final String FIELD_IS_LOCKED = "is_locked";

    public LockConfigDbHelper(Context context) {
        super(context, databaseFileName, null, 1);
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new LockConfigDbHelper(context);
            }

            if (database == null) {
                // getReadableDatabase normally hands back a writable connection. If opening throws
                // SQLiteException the error is logged and null is returned, which the DAO methods
                // check for.
                database = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }

    /**
     * Runs only when the file is first created; IF NOT EXISTS keeps it harmless on an existing
     * table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "id INTEGER primary key autoincrement," +
                FIELD_PACKAGE_NAME + " TEXT," +
                FIELD_IS_INSTALLED + " INTEGER," +
                FIELD_IS_LOCKED + " INTEGER" +
                ");";
        db.execSQL(createTableSql);
    }

    /**
     * Left empty; the constructor fixes the version at 1, so no migration step is defined.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
