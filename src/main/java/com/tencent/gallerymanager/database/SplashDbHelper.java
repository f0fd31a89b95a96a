/*
 * Creates and opens splash.db at schema version 2 with a single splash table, and hands out one
 * shared handle through getDatabase, which caches the helper and its database in static fields. An
 * upgrade from version 1 adds the viphide and bg_type columns and keeps existing rows. Any other
 * upgrade, a failed column addition, or any downgrade drops every table listed in sqlite_master
 * and recreates splash empty.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class SplashDbHelper extends SQLiteOpenHelper {
    private static final String TAG = SplashDbHelper.class.getSimpleName();
    private static String DB_NAME = "splash.db";
    /**
     * Cached after the first successful open. Until an open succeeds it stays null, and
     * getDatabase returns null.
     */
    private static SQLiteDatabase readableDb = null;
    private static SplashDbHelper instance = null;

    /**
     * Private, so instances are created only by getDatabase.
     */
    private SplashDbHelper(Context context) {
        super(context, DB_NAME, null, 2);
    }

    private void dropAllTables(SQLiteDatabase db) {
        try {
            // Lists every table in sqlite_master and drops each one by name. An exception is
            // swallowed and stops any further drops, but onCreate still runs, so splash exists
            // afterwards.
            Cursor cursor =
                    db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            cursor.close();

        } catch (Exception e) {
        }

        onCreate(db);

    }


    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new SplashDbHelper(context);
            }

            if (readableDb == null) {
                readableDb = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return readableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id has no primary key or unique constraint, so several rows may share an id. IF NOT
        // EXISTS lets this run after a partial wipe; a splash table that survived is kept as it
        // is.
        db.execSQL("CREATE TABLE  IF NOT EXISTS splash(" //
                + "id INTEGER," //
                + "start_time LONG," //
                + "end_time LONG," //
                + "type INTEGER," //
                + "bg_urls TEXT," //
                + "bg_files TEXT," //
                + "bg_frame INTEGER," //
                + "bg_click INTEGER," //
                + "action_url TEXT," //
                + "action_file TEXT," //
                + "action_width INTEGER," //
                + "action_hegiht INTEGER," //
                + "action_click INTEGER," //
                + "buttom_show INTEGER," //
                + "buttom_url TEXT," //
                + "buttom_file TEXT," //
                + "jump_type INTEGER," //
                + "jump_content TEXT," //
                + "duration INTEGER," //
                + "weight INTEGER," //
                + "skip INTEGER," //
                + "last_showtime LONG," //
                + "viphide INTEGER," //
                + "bg_type INTEGER);" //
        );
    }

    /**
     * 从版本1升级时添加viphide和bg_type字段
     * */
    private void addSplashColumns(SQLiteDatabase db) {
        // 进行修改表
        StringBuffer sql = new StringBuffer();
        sql.append("ALTER TABLE ");
        sql.append("splash");
        sql.append(" ADD ");
        sql.append("viphide");
        sql.append(" INTEGER");
        sql.append(";");

        // SQLite's ALTER TABLE adds one column per statement, so the two columns are added
        // separately. If a column already exists, execSQL throws.
        db.execSQL(sql.toString());
        // 清空
        sql.setLength(0);

        sql.append("ALTER TABLE ");
        sql.append("splash");
        sql.append(" ADD ");
        sql.append("bg_type");
        sql.append(" INTEGER");
        sql.append(";");
        db.execSQL(sql.toString());
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        // Any downgrade wipes every table and recreates splash empty. If a drop throws, the error
        // is only printed and splash is still recreated.
        try {
            Cursor cursor =
                    db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }

        try {
            // From version 1, existing rows are kept and only the two columns are added; an
            // upgrade from any other version loses all data.
            if (oldVersion == 1) {
                addSplashColumns(db);
            } else {
                dropAllTables(db);
            }
        } catch (Exception e) {
            // If adding a column fails, for example because it already exists, the whole database
            // is wiped and recreated instead.
            dropAllTables(db);
        }
    }
}
