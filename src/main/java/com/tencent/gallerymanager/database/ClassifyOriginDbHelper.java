/*
 * Keeps one shared SQLite database for the classify_origin table and keeps its layout current
 * across schema versions. openDatabase builds the helper and opens the handle the first time it is
 * called, caching both in static fields under the class lock, so once a handle is open every later
 * call returns it. If opening throws SQLiteException, the error is logged and the cached value,
 * possibly null, is returned. onCreate builds the version 3 table, and onUpgrade adds the columns
 * that versions 1 and 2 lack. An unknown old version, a failed ALTER or any downgrade drops every
 * table and rebuilds, which loses the stored rows.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class ClassifyOriginDbHelper extends SQLiteOpenHelper {

    private static String dbName = "classify_origin.db";

    private static ClassifyOriginDbHelper instance = null;

    private static SQLiteDatabase sharedDatabase = null;

    private ClassifyOriginDbHelper(Context context) {
        // Version 3 is compared with the version stored in the file. When they differ, onUpgrade
        // or onDowngrade runs, so any change to the table layout needs a higher number and a
        // matching case in onUpgrade.
        super(context, dbName, null, 3);
    }

    public static synchronized SQLiteDatabase openDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new ClassifyOriginDbHelper(context);
            }
            if (sharedDatabase == null) {
                // The first open runs onCreate or onUpgrade/onDowngrade. The handle is usually
                // writable even though getReadableDatabase is used.
                sharedDatabase = instance.getReadableDatabase();
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return sharedDatabase;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ");
        sb.append(" IF NOT EXISTS");
        sb.append(" classify_origin");
        sb.append("(");
        // As the primary key, unique_id makes a second insert with the same id fail.
        sb.append("unique_id TEXT PRIMARY KEY,");
        sb.append("move_in TEXT,");
        sb.append("move_out TEXT,");
        sb.append("origins BLOB,");
        sb.append("human INTEGER,");
        sb.append("mace BLOB");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }

        dropAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }

        try {
            switch (oldVersion) {
                // There is no break, so case 1 falls through into case 2. From version 1 both
                // human and mace are added, and from version 2 only mace is added; either way the
                // result is the version 3 layout.
                case 1:
                    addHumanColumn(db);
                case 2:
                    addMaceColumn(db);
                    break;
                // Any other old version, for example 0 or 4, gets no column migration and is wiped
                // and rebuilt.
                default:
                    dropAllTables(db);
            }
        } catch (Exception e) {
            // 添加column失败 则删除全部表并重建
            dropAllTables(db);
        }


    }

    private void dropAllTables(SQLiteDatabase db) {
        try {
            // Lists every table in sqlite_master and drops each by name. Any exception ends the
            // loop silently, and the catch leaves the cursor unclosed.
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (c.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + c.getString(0));
            }
            c.close();
        } catch (Exception e) {
        }
        // Runs even if listing or dropping failed. IF NOT EXISTS makes it harmless when the table
        // survived.
        onCreate(db);
    }

    private void addHumanColumn(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE ");
        sb.append("classify_origin");
        sb.append(" ADD ");
        sb.append("human");
        sb.append(" INTEGER");
        sb.append(";");
        db.execSQL(sb.toString());
    }

    private void addMaceColumn(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE ");
        sb.append("classify_origin");
        sb.append(" ADD ");
        sb.append("mace");
        sb.append(" BLOB");
        sb.append(";");
        db.execSQL(sb.toString());
    }
}
