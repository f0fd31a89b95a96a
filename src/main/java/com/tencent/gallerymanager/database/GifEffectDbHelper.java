/*
 * Opens and versions the gif_effect.db SQLite file at schema version 2, sharing one database
 * through static fields. getDatabase builds the helper and opens the database on first use.
 * SQLiteOpenHelper then calls onCreate for a fresh file or onUpgrade when the stored version is
 * lower. Upgrading from a version below 2 throws away every table and rebuilds the schema.
 */
package com.tencent.gallerymanager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * GIF特效数据库操作
 */
public class GifEffectDbHelper extends SQLiteOpenHelper {
    /**
     * Both fields are set by getDatabase and reused by every later caller.
     */
    public static GifEffectDbHelper instance = null;
    public static SQLiteDatabase database = null;

    public GifEffectDbHelper(Context context) {
        super(context, "gif_effect.db", null, 2);
    }

    /**
     * Synchronized so two threads cannot build two helpers or open the database twice. If opening
     * throws SQLiteException, the exception is printed and the current field is returned, which is
     * null when no database was opened before.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (instance == null) {
                instance = new GifEffectDbHelper(context);
            }
            if (database == null) {
                database = instance.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return database;
    }

    /**
     * Appends a TEXT column to gif_effect; for example, is_border_protect gives ALTER TABLE
     * gif_effect ADD is_border_protect TEXT;.
     */
    private void addTextColumn(SQLiteDatabase db, String columnName) {
        db.execSQL(new StringBuffer()
                .append("ALTER TABLE ")
                .append("gif_effect")
                .append(" ADD ")
                .append(columnName)
                .append(" TEXT;").toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS gif_effect(id INTEGER primary key autoincrement,effect_id INTEGER,effect_type INTEGER,effect_default_text TEXT,effect_name TEXT,effect_scale TEXT,effect_tips TEXT,effect_padding TEXT,effect_gravity TEXT,effect_analyst_version INTEGER,preview_url TEXT,src_url TEXT,src_path TEXT,src_sha TEXT,type TEXT,is_border_protect INTEGER,is_package INTEGER,parent INTEGER,child TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        // A schema older than 2 is not migrated. Every table named in sqlite_master is dropped and
        // the current schema recreated, so stored effects are lost.
        if (oldVersion < 2) {
            Cursor cursor = null;
            try {
                // Drop 该数据库的所有表
                cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
                while (cursor.moveToNext()) {
                    String tableName = cursor.getString(0);
                    db.execSQL("DROP TABLE IF EXISTS " + tableName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Runs even if the drop loop failed; CREATE TABLE IF NOT EXISTS leaves any table that
            // still exists untouched.
            this.onCreate(db);
            // Wrapped so a SQLiteException from the ALTER is printed instead of ending the
            // upgrade.
            try {
                addTextColumn(db, "is_border_protect");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }
}
