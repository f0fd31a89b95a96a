/*
 * Keeps one process-wide helper and one writable database in static fields, creates them lazily on
 * the first request and releases them together in closeAll. The schema callbacks are empty, so
 * this class creates no tables in gold.db at version 3.
 */
package com.tencent.goldsystem.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class GoldDatabaseHelper extends SQLiteOpenHelper {
    public static GoldDatabaseHelper instance;
    public static SQLiteDatabase writableDb;

    public GoldDatabaseHelper(Context context) {
        super(context, "gold.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so that concurrent callers share one handle. If opening throws SQLiteException,
     * the error is only printed and null can be returned, so callers must expect null.
     */
    public static synchronized SQLiteDatabase getWritableDb(Context context) {
        try {
            if (null == instance) {
                instance = new GoldDatabaseHelper(context);
            }
            if (null == writableDb) {
                writableDb = instance.getWritableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return writableDb;

    }

    /**
     * Both fields are nulled, so the next getWritableDb call builds a new helper and reopens the
     * file.
     */
    public static synchronized void closeAll() {
        try {
            if (null != instance) {
                instance.close();
                instance = null;
            }
            if (null != writableDb) {
                writableDb.close();
                writableDb = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
