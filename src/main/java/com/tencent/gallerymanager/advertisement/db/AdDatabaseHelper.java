/*
 * Creates and upgrades the ad.db SQLite file that holds the advertisement table, and hands out one
 * database handle for the process. getDatabase builds the helper and opens the database on first
 * use, then caches both in static fields, so every caller shares one SQLiteDatabase object. The
 * create statement already lists every column; onUpgrade adds the columns that older schema
 * versions lacked.
 */
package com.tencent.gallerymanager.advertisement.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "ad.db";
    public static final String DB_TABLE_AD = "advertisement";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files. A new column needs
     * both an entry in DB_CREATE_AD and an upgrade step.
     */
    private static final int DB_VERSION = 3;

    /**
     * id is the autoincrement row key. ad_id is not unique, so one ad can occupy several rows.
     * LONG is not an SQLite type name, so by SQLite's affinity rules those columns get NUMERIC
     * affinity, which still stores whole numbers as integers.
     */
    public static final String DB_CREATE_AD = "CREATE TABLE  IF NOT EXISTS " +
            DB_TABLE_AD + "(" +
            "id INTEGER primary key " + "autoincrement," +

            "ad_id" + " INTEGER," +
            "first_pos" + " INTEGER," +
            "low_image_url" + " TEXT," +
            "high_image_url" + " TEXT," +
            "jump_type" + " INTEGER," +
            "jump_content" + " TEXT," +
            "ad_type" + " INTEGER," +
            "start_time" + " LONG," +
            "end_time" + " LONG," +
            "first_display_time" + " LONG," +
            "is_hide" + " INTEGER," +
            "orientation" + " TEXT," +


            "is_vip_visible" + " INTEGER," +
            "extend_string_data_1" + " TEXT," +
            "extend_string_data_2" + " TEXT," +
            "extend_string_data_3" + " TEXT," +
            "extend_string_data_4" + " TEXT," +
            "extend_int_data_1" + " INTEGER," +
            "extend_int_data_2" + " INTEGER," +
            "extend_int_data_3" + " INTEGER" +

            ");";


    public static SQLiteDatabase database;
    public static AdDatabaseHelper helper;

    private AdDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized on the class so two threads cannot build two helpers. On SQLiteException the
     * error is printed and null returned, and the next call tries again. getReadableDatabase
     * normally gives a writable handle and falls back to read-only only when writing fails.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {

        try {
            if (helper == null) {
                helper = new AdDatabaseHelper(context);
            }
            if (database == null) {
                database = helper.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE_AD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        // Each case prints its own failure and rethrows it, so the helper does not record the
        // new version when a column was not added.
        switch (oldVersion) {
            // A version 1 file lacks both orientation and first_display_time, so both are added; a
            // version 2 file needs only first_display_time.
            case 1:
                try {
                    addOrientationColumn(db);
                    addDisplayColumns(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            case 2:
                try {
                    addDisplayColumns(db);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            // Any other old version is left as it is.
            default:
                break;
        }
    }

    private void addOrientationColumn(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + DB_TABLE_AD + " ADD " + "orientation" + " TEXT;");
    }

    private void addDisplayColumns(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + DB_TABLE_AD + " ADD " + "first_display_time" + " LONG;");
    }
}
