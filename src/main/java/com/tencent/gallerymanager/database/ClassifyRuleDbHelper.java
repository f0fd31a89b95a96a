/*
 * Keeps one shared SQLite database for the classify_rule table. openDatabase lazily builds the
 * helper and the handle under the class lock and caches both in static fields. If opening fails,
 * it logs and returns the cached value, which may be null. The schema is at version 1, and any
 * version change in either direction drops every table and recreates classify_rule empty, so
 * stored rules do not survive an upgrade.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class ClassifyRuleDbHelper extends SQLiteOpenHelper {

    private static String dbName = "classify_rule.db";

    private static ClassifyRuleDbHelper instance = null;

    private static SQLiteDatabase sharedDatabase = null;

    private ClassifyRuleDbHelper(Context context) {
        // Version 1. Raising it makes onUpgrade wipe all tables instead of migrating them.
        super(context, dbName, null, 1);
    }

    public static synchronized SQLiteDatabase openDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new ClassifyRuleDbHelper(context);
            }
            if (sharedDatabase == null) {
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
        sb.append(" classify_rule");
        sb.append("(");
        // id has no key or uniqueness constraint, so several rows may share an id.
        sb.append("id INTEGER,");
        sb.append("include TEXT,");
        sb.append("exclude TEXT,");
        sb.append("value TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }

        try {
            // Lists every table by name from sqlite_master so each can be dropped.
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (c.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + c.getString(0));
            }
            c.close();
            // onCreate sits inside the try here, so the table is rebuilt only when listing and
            // dropping all finished without an exception.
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
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (c.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + c.getString(0));
            }
            c.close();
        } catch (Exception e) {
        }
        // Unlike the downgrade path, this runs after the try, so the table is recreated even when
        // dropping failed part way.
        onCreate(db);
    }
}
