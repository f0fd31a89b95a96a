/*
 * Manages a SQLite file with one table, classify_accurate, at schema version 2. Each row is keyed
 * by sha and records a removed and an added id and name, a time and an ids text. getDatabase
 * lazily makes one private helper and caches one shared handle under the class lock. A version
 * change either adds the ids column or wipes every table and rebuilds.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class ClassifyAccurateDbHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "classify_accurate.db";
    private static ClassifyAccurateDbHelper instance = null;
    private static SQLiteDatabase sharedDatabase = null;

    private ClassifyAccurateDbHelper(Context context) {
        super(context, DB_NAME, null, 2);
    }

    /**
     * Lists every table in sqlite_master and drops each one, then recreates classify_accurate
     * empty. Any error during the drops is ignored silently, but onCreate still runs afterwards.
     */
    private void dropAllTables(SQLiteDatabase db) {
        try {
            Cursor cursor = db.rawQuery("select name from sqlite_master where type=\'table\' order by name",
                    null);
            while (cursor.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
        }

        onCreate(db);
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new ClassifyAccurateDbHelper(context);
            }
            if (sharedDatabase == null) {
                sharedDatabase = instance.getReadableDatabase();
            }
            return sharedDatabase;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return sharedDatabase;
        }
    }

    /**
     * Builds "ALTER TABLE classify_accurate ADD ids TEXT;", which adds the one column a version 1
     * table lacks.
     */
    private void addIdsColumn(SQLiteDatabase db) {
        String sql = new StringBuffer().append("ALTER TABLE ").append("classify_accurate").append(" ADD ").append("ids").append(" TEXT").append(";").toString();
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE  IF NOT EXISTS classify_accurate(sha TEXT,remove_id TEXT,remove_name TEXT,add_id TEXT,add_name TEXT,time INTEGER,ids TEXT);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        // Unlike dropAllTables, an error here is printed. If the error happens before the onCreate
        // call, onCreate is skipped.
        try {
            Cursor cursor = db.rawQuery("select name from sqlite_master where type=\'table\' order by name",
                    null);
            while (cursor.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + cursor.getString(0));
            }
            cursor.close();

            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        try {
            // From version 1, rows are kept and only the ids column is added. Any other old
            // version, or a failed ALTER caught below, falls back to wiping all tables.
            switch (oldVersion) {
                case 1:
                    addIdsColumn(db);
                    break;
                default:
                    dropAllTables(db);
                    break;
            }
        } catch (Exception e) {
            dropAllTables(db);
        }
    }
}
