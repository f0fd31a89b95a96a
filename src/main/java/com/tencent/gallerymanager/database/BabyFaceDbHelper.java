/*
 * Opens and versions the SQLite file that holds face records in a BabyNewFace table, at schema
 * version 2. Callers go through the synchronized getDatabase, which builds one helper and one
 * database handle on first use and returns that same handle afterward. When the handle is first
 * opened, the platform calls onCreate for a new file, onUpgrade when the stored version is lower,
 * and onDowngrade when it is higher.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class BabyFaceDbHelper extends SQLiteOpenHelper {
    /**
     * Both static fields are set at most once each, under the class lock in getDatabase, and are
     * then shared by every caller.
     */
    private static BabyFaceDbHelper instance = null;
    private static SQLiteDatabase sharedDatabase = null;

    private static String DB_NAME = "BabyFace.db";

    public BabyFaceDbHelper(Context context) {
        super(context, DB_NAME, null, 2);
    }

    /**
     * Drops the tables named BabyFace and BabyNewFace, then runs onCreate, which creates
     * BabyNewFace again.
     */
    private void dropAndRecreate(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + "BabyFace");
        database.execSQL("DROP TABLE IF EXISTS " + "BabyNewFace");
        onCreate(database);
    }

    /**
     * If opening throws SQLiteException, the trace is printed and the cached handle is returned.
     * That handle is null when no open has yet succeeded, so callers must be ready for a null
     * result.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new BabyFaceDbHelper(context);
            }
            if (sharedDatabase == null) {
                // The first call here is where onCreate, onUpgrade or onDowngrade run. On Android
                // this normally gives a writable handle as well.
                sharedDatabase = instance.getReadableDatabase();
            }
            return sharedDatabase;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return sharedDatabase;
        }
    }

    /**
     * Creates the only table used at version 2. Paths compare case-insensitively through COLLATE
     * NOCASE. label and age_label default to -1, and the other integer columns default to 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //新的
        db.execSQL("CREATE TABLE IF NOT EXISTS BabyNewFace" + "("
                + "id INTEGER primary key autoincrement,"
                + "cloud_id TEXT DEFAULT NULL,"
                + "sha TEXT DEFAULT NULL,"
                + "label INTEGER DEFAULT -1,"
                + "baby_id INTEGER DEFAULT 0,"
                + "gender INTEGER DEFAULT 0,"
                + "is_judged INTEGER DEFAULT 0,"
                + "face_index INTEGER DEFAULT 0,"
                + "age_label INTEGER DEFAULT -1,"
                + "add_type INTEGER DEFAULT 0,"
                + "is_new INTEGER DEFAULT 0,"
                + "path TEXT COLLATE NOCASE,"
                + "clip_path TEXT,"
                + "create_time LONG DEFAULT 0,"
                + "modify_time LONG DEFAULT 0,"
                + "expand_1 INTEGER DEFAULT 0,"
                + "expand_2 TEXT,"
                + "expand_3 TEXT);");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards every stored face row, because both tables are dropped and rebuilt
        // empty. Failures are printed and swallowed, so the open still goes ahead.
        if (newVersion == oldVersion) {
            return;
        }

        try {
            dropAndRecreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }

        // The table is added only when the target is version 2. For example, an upgrade from 1 to
        // 2 creates BabyNewFace with the same columns as onCreate and leaves any BabyFace table
        // and its rows in place. IF NOT EXISTS makes this do nothing when the table already
        // exists.
        if (newVersion == 2) {
            db.execSQL("CREATE TABLE IF NOT EXISTS BabyNewFace" + "("
                    + "id INTEGER primary key autoincrement,"
                    + "cloud_id TEXT DEFAULT NULL,"
                    + "sha TEXT DEFAULT NULL,"
                    + "label INTEGER DEFAULT -1,"
                    + "baby_id INTEGER DEFAULT 0,"
                    + "gender INTEGER DEFAULT 0,"
                    + "is_judged INTEGER DEFAULT 0,"
                    + "face_index INTEGER DEFAULT 0,"
                    + "age_label INTEGER DEFAULT -1,"
                    + "add_type INTEGER DEFAULT 0,"
                    + "is_new INTEGER DEFAULT 0,"
                    + "path TEXT COLLATE NOCASE,"
                    + "clip_path TEXT,"
                    + "create_time LONG DEFAULT 0,"
                    + "modify_time LONG DEFAULT 0,"
                    + "expand_1 INTEGER DEFAULT 0,"
                    + "expand_2 TEXT,"
                    + "expand_3 TEXT);");
        }

    }
}
