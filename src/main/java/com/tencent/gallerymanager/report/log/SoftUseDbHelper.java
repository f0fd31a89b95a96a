/*
 * Defines the SQLite schema for feature-usage log rows: one table holding an auto-increment id,
 * feature id, network type, success flag, lc, count, timestamp and a parameter string.
 * SQLiteOpenHelper calls onCreate only when the database file is first created.
 */
package com.tencent.gallerymanager.report.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SoftUseDbHelper extends SQLiteOpenHelper {

    public SoftUseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Deletes the file with this fixed name, whatever name was passed to the constructor. Returns
     * true only when the platform reports that the file was removed.
     */
    public boolean deleteLogDatabase(Context context) {
        return context.deleteDatabase("softuseinfo_log.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS lets this statement run again without error. SQLite does not enforce
            // the VARCHAR(5000) length.
            String tableSql = "CREATE TABLE IF NOT EXISTS "
                    + "software_use_info"
                    + " "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "feature_id INTEGER,"
                    + "net_type INTEGER,"
                    + "succ INTEGER,"
                    + "lc VARCHAR(50),"
                    + "time INTEGER,"
                    + "current_time LONG,"
                    + "paramvalues VARCHAR(" + 5000 + ")"
                    + ")";
            db.execSQL(tableSql);
        } catch (Exception e) {
            String message = "onCreate(), " + e.toString();
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
