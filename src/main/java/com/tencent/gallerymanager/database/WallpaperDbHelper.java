/*
 * Keeps the wallpaper.db file with one table, my_wallpaper, holding one row per saved wallpaper:
 * an auto-numbered id, two image paths, a time value, a scale, two matrix strings and an
 * orientation. getDatabase shares one helper and one open connection across the process. Upgrading
 * from version 1 adds the two matrix columns in place and keeps the rows, while a downgrade
 * deletes the tables and recreates my_wallpaper.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class WallpaperDbHelper extends SQLiteOpenHelper {
    private static String databaseName = "wallpaper.db";
    /**
     * Version 2 is the schema with base_matrix_data and supp_matrix_data, and onUpgrade must add
     * any columns introduced by a later version.
     */
    private static final int DB_VERSION = 2;

    private static SQLiteDatabase database;
    private static WallpaperDbHelper instance;

    public WallpaperDbHelper(Context context) {
        super(context, databaseName, null, DB_VERSION);
    }

    /**
     * Synchronized so only one helper and one connection are made. Returns null if opening throws
     * SQLiteException, and the next call tries again.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new WallpaperDbHelper(context);
            }

            if (database == null) {
                database = instance.getReadableDatabase();

            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite keep ids in its sqlite_sequence table and never reuse an id,
        // even after rows are deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "my_wallpaper" + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "big_path TEXT," + "small_path TEXT,"
                + "order_time LONG,"
                + "scale FLOAT,"
                + "base_matrix_data TEXT,"
                + "supp_matrix_data TEXT,"
                + "orientation INTEGER" + ");");

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        // Drops every table listed in sqlite_master except SQLite's own sqlite_ tables, not only
        // my_wallpaper, then recreates my_wallpaper. All stored rows are lost. Errors are printed
        // and swallowed.
        try {
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            try {
                while (c.moveToNext()) {
                    String table = c.getString(0);
                    // Tables whose names start with sqlite_, such as sqlite_sequence, belong to
                    // SQLite and cannot be dropped; skipping them keeps the loop from throwing.
                    if (table.startsWith("sqlite_")) {
                        continue;
                    }
                    String sql = "DROP TABLE IF EXISTS " + table;
                    db.execSQL(sql);
                }
            } finally {
                // Closes the cursor even when a drop throws.
                c.close();
            }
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
        // Only stored version 1 needs changes. ALTER without a default leaves existing rows with
        // null in both new columns, and an ALTER that throws is not caught here.
        if (oldVerions < 2) {
            String newColumn = "ALTER TABLE ";
            StringBuffer sql = new StringBuffer();
            sql.append(newColumn).append("my_wallpaper").append(" ADD ").append("base_matrix_data").append(" TEXT").append(";");
            db.execSQL(sql.toString());
            sql.setLength(0);
            sql.append(newColumn).append("my_wallpaper").append(" ADD ").append("supp_matrix_data").append(" TEXT").append(";");
            db.execSQL(sql.toString());
        }
    }
}
