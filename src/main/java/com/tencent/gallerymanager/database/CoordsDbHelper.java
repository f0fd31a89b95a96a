/*
 * Opens and creates a local SQLite database that holds one table, coords, with text columns for an
 * id and the parts of an address. getDatabase builds a single helper and a single shared
 * SQLiteDatabase the first time it is called, then hands that same connection to every later
 * caller. The table is created on first open. A version change in either direction drops every
 * table and recreates coords, so stored rows do not survive it.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class CoordsDbHelper extends SQLiteOpenHelper {

    /**
     * 标记当前版本
     */
   private static final int INIT                           = 1;
   private static final int DB_VERSION                     = INIT;
   /**
    * The file name inside the app's database directory; every helper instance opens this same
    * file.
    */
   private static String    databaseName                   = "coords.db";
   /**
    * Shared by all callers; it stays null while opening fails, so the next getDatabase call tries
    * again.
    */
   private static SQLiteDatabase database     = null;
   private static CoordsDbHelper instance = null;  //单例


    public CoordsDbHelper(Context context) {
        super(context, databaseName, null, DB_VERSION);
    }

    /**
     * Synchronized on the class so that concurrent first calls create only one helper and open the
     * file once. The helper keeps the context from the first call. Returns null when opening
     * throws SQLiteException.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (null == instance) {
                instance = new CoordsDbHelper(context);
            }
            if (null == database) {

                // Opening the file runs onCreate, onUpgrade or onDowngrade against the version
                // stored in the file before the connection is returned.
                database = instance.getReadableDatabase();

            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();
        // The province column is spelled "proince" here, and queries must use that exact name.
        // There is no primary key or unique constraint, so the same unique_id can be stored in
        // more than one row.
        sb.append("CREATE TABLE ")
                .append("IF NOT EXISTS")
                .append(" coords(")
                .append("unique_id")
                .append(" TEXT,")
                .append("country")
                .append(" TEXT,")
                .append("proince")
                .append(" TEXT,")
                .append("city")
                .append(" TEXT,")
                .append("district")
                .append(" TEXT,")
                .append("town")
                .append(" TEXT,")
                .append("village")
                .append(" TEXT,")
                .append("street")
                .append(" TEXT,")
                .append("street_no")
                .append(" TEXT")
                .append(");");

        db.execSQL(sb.toString());
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        try {
            // Lists every table in the file and drops each one by name, so tables other than
            // coords are removed as well.
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (c.moveToNext()) {
                String table = c.getString(0);
                String sql = "DROP TABLE IF EXISTS " + table;
                db.execSQL(sql);
            }
            c.close();
            // Recreation sits inside the try, so if any drop throws, coords is not recreated on
            // this path.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVerions, int newVersion) {
        if (newVersion == oldVerions) {
            return;
        }
        try {
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (c.moveToNext()) {
                String table = c.getString(0);
                String sql = "DROP TABLE IF EXISTS " + table;
                db.execSQL(sql);
            }
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the table is recreated even when listing or dropping failed; IF
        // NOT EXISTS makes this harmless if coords survived.
        onCreate(db);
    }


}
