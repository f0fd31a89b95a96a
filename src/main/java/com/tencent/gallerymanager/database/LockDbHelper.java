/*
 * Opens album_lock.db at schema version 1 and creates the album_lock table with an autoincrement
 * id, a package name and two integer flags. getDatabase lazily builds one helper and caches one
 * connection in static fields, so LockDao and any other caller share the same SQLiteDatabase.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class LockDbHelper extends SQLiteOpenHelper {
    public static final String databaseFileName = "album_lock.db";

    public static SQLiteDatabase database = null;

    public static LockDbHelper instance = null;

    public static final String TABLE_NAME = "album_lock";

    public static final String FIELD_PACKAGE_NAME = "package_name";
    public static final String FIELD_IS_INSTALLED = "is_installed";
    public static final String FIELD_IS_LOCKED = "is_locked";

    public LockDbHelper(Context context) {
        super(context, databaseFileName, null, 1);
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new LockDbHelper(context);
            }

            if (database == null) {
                // Opened only once and then reused. If opening throws SQLiteException the error is
                // logged and null is returned, which each LockDao method checks before use.
                database = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package_name has no unique constraint, so duplicate rows for one package are possible
        // and updates or deletes by name affect all of them.
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "id INTEGER primary key autoincrement," +
                FIELD_PACKAGE_NAME + " TEXT," +
                FIELD_IS_INSTALLED + " INTEGER," +
                FIELD_IS_LOCKED + " INTEGER" +
                ");";
        db.execSQL(createTableSql);
    }

    /**
     * Left empty; with the version fixed at 1 there is no upgrade step defined.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
