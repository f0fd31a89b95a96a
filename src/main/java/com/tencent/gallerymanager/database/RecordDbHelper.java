/*
 * Opens olndpdc.db at version 1 and defines its single table of six text columns, whose SQL
 * ImageRecordStore also uses to rebuild the table. getDatabase lazily creates one helper and one
 * cached connection in static fields shared by all callers. On a version change in either
 * direction, every table listed in sqlite_master is dropped and the schema is recreated, so stored
 * rows are not carried over.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDbHelper extends SQLiteOpenHelper {
    private static String databaseFileName = "olndpdc.db";
    public static final String TABLE_NAME = "olndpdc";
    private static SQLiteDatabase database = null;


    public static final String FIELD_UID = "unique_id";
    public static final String FIELD_NAME = "m";
    public static final String FIELD_TITLE = "n";
    public static final String FIELD_KEY = "p";
    public static final String FIELD_PASSWORD = "u";
    public static final String FIELD_DESCRIPTION = "a";


    /**
     * Public so ImageRecordStore.resetTable can recreate the table after dropping it; IF NOT
     * EXISTS makes running it on an existing table a no-op.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            FIELD_UID + " TEXT," +
            FIELD_NAME + " TEXT," +
            FIELD_TITLE + " TEXT," +
            FIELD_KEY + " TEXT," +
            FIELD_PASSWORD + " TEXT," +
            FIELD_DESCRIPTION + " TEXT" +
            ");";

    public RecordDbHelper(Context context) {
        super(context, databaseFileName, null, 1);
    }

    private static RecordDbHelper instance = null;
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new RecordDbHelper(context);
            }

            if (database == null) {
                // On SQLiteException the error is logged and the cached value is returned, which
                // is still null when the first open fails.
                database = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        try {
            // sqlite_master lists every table in the file, so the loop drops all of them and not
            // only TABLE_NAME; onCreate then rebuilds just this one table.
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (c.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        Cursor c = null;
        try {
            // Same drop-everything sequence as onUpgrade, applied when the stored version is
            // higher than 1.
            c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (c.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + c.getString(0));
            }
            c.close();
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
