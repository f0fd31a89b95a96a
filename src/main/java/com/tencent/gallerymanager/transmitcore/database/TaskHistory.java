/*
 * Opens and holds one SQLite connection for the transfer tables, one database file per user named
 * transmit_<userId>.db. getDatabase keeps a static helper and handle, closes both when asked for a
 * different non-empty user than the last, and opens the file through SQLiteOpenHelper at schema
 * version 9. onCreate builds six tables. onUpgrade applies column and table additions step by step
 * from the stored version; an unknown old version or any failure drops every table and recreates
 * them empty. A downgrade drops and recreates all tables.
 */
package com.tencent.gallerymanager.transmitcore.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class TaskHistory extends SQLiteOpenHelper {
    private static final String TAG = TaskHistory.class.getSimpleName();
    /**
     * The constructor passes this name to SQLiteOpenHelper, so getDatabase sets it before creating
     * a helper; changing it later does not affect a helper that already exists.
     */
    private static String dbName = "transmit.db";
    /**
     * The user whose file sHelper and sDatabase point to; getDatabase compares against it to
     * detect a switch.
     */
    private static String currentUserId;
    private static SQLiteDatabase sDatabase = null;
    private static TaskHistory sHelper = null;

    /**
     * Closes and clears both statics so the next getDatabase opens afresh; errors while closing
     * are ignored. Holders of the old handle, such as DatabaseLock, then find it closed.
     */
    public static synchronized void closeAll() {
        try {
            if (sHelper != null) {
                sHelper.close();
                sHelper = null;
            }
            if (sDatabase != null) {
                sDatabase.close();
                sDatabase = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * If listing or dropping throws partway, onCreate still runs. IF NOT EXISTS then keeps any
     * tables that survived exactly as they are.
     */
    private void dropAllAndRecreate(SQLiteDatabase db) {
        try {
            Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
        }
        onCreate(db);
    }

    /**
     * After a call for user "a", a call for user "b" closes the handles for transmit_a.db and
     * opens transmit_b.db. If opening throws SQLiteException, the error is swallowed and whatever
     * sDatabase held, possibly null, is returned.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context, String userId) {
        dbName = "transmit_" + userId + ".db";
        // Only closes when both ids are non-empty and differ, so the first call, with
        // currentUserId unset, just opens.
        if (!TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(userId) && !currentUserId.equals(userId)) {
            closeAll();
        }
        currentUserId = userId;
        try {
            if (sHelper == null) {
                sHelper = new TaskHistory(context);
            }
            if (sDatabase == null) {
                // SQLiteOpenHelper runs onCreate, onUpgrade or onDowngrade here when the file is
                // new or its stored version is not 9.
                sDatabase = sHelper.getReadableDatabase();
            }
        } catch (SQLiteException e) {
        }

        return sDatabase;
    }

    private TaskHistory(Context context) {
        // If this version were raised to 10 with no new case, a file at version 9 would reach
        // onUpgrade's default branch and be wiped.
        super(context, dbName, null, 9);
    }

    /**
     * A file at version 5 runs addAutoBackup, addClassifyIds, createPrivacyCompleteImages and
     * createUploadShareAlbumImages, then stops at the break. An ALTER that throws, for example on
     * a column that already exists, sends control to the catch, which wipes every table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        try {
            // Cases fall through so every migration after oldVersion is applied in order.
            switch (oldVersion) {
                case 1:
                    addCompressQuality(db);
                case 2:
                    addAccelerateDownloadUrl(db);
                case 3:
                    addTokenDate(db);
                case 4:
                    addMediaColumns(db);
                case 5:
                    addAutoBackup(db);
                case 6:
                    addClassifyIds(db);
                case 7:
                    createPrivacyCompleteImages(db);
                case 8:
                    createUploadShareAlbumImages(db);
                    break;
                default:
                    dropAllAndRecreate(db);
            }
        } catch (Exception e) {
            dropAllAndRecreate(db);
        }
    }

    /**
     * Moving to any lower version drops every table and recreates the current schema. Errors are
     * swallowed, so onCreate is skipped if the drop loop throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        try {
            Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor.moveToNext()) {
                db.execSQL("DROP TABLE IF EXISTS " + cursor.getString(0));
            }
            cursor.close();
            onCreate(db);
        } catch (Exception e) {
        }
    }

    /**
     * Every statement uses IF NOT EXISTS, so dropAllAndRecreate and onDowngrade can call this on a
     * partly emptied database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_upload_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_privacy_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_privacy_complete_images(sha TEXT PRIMARY KEY,relate_sha TEXT,path TEXT,size LONG,taken_date LONG,album_id INTEGER,upload_type INTEGER,upload_state INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_download_images(photo_type TEXT,download_state INTEGER,total_size LONG,downloaded_size LONG,save_path TEXT,temp_save_path TEXT,download_url TEXT,accelerate_download_url TEXT,preview_url TEXT,thumbnail_url TEXT,file_name TEXT,sha TEXT,relate_sha TEXT,error_code INTEGER,has_report INTEGER,task_create_time LONG,downloaded_time LONG,token_date LONG,media_type INTEGER,sign_flag INTEGER,is_encrypt INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_transfer_station_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_upload_share_album_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER,need_agent INTEGER,agent_type INTEGER,agent_uin LONG,groupId TEXT);");
    }

    /**
     * The DEFAULT clause gives existing rows in both tables compress_quality 60 instead of NULL.
     */
    private void addCompressQuality(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_upload_images"
                + " ADD "
                + "compress_quality"
                + " Integer"
                + " DEFAULT "
                + 60
                + ";");
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_privacy_images"
                + " ADD "
                + "compress_quality"
                + " Integer"
                + " DEFAULT "
                + 60
                + ";");
    }

    /**
     * Existing rows read the new column as NULL.
     */
    private void addAccelerateDownloadUrl(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_download_images"
                + " ADD "
                + "accelerate_download_url"
                + " TEXT;");
    }

    private void addTokenDate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_download_images"
                + " ADD "
                + "token_date"
                + " LONG;");
    }

    /**
     * Three statements because SQLite's ALTER TABLE adds one column at a time. If a later one
     * fails, the earlier columns stay added, and onUpgrade's catch then wipes all tables.
     */
    private void addMediaColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_download_images"
                + " ADD "
                + "media_type"
                + " INTEGER;");
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_download_images"
                + " ADD "
                + "sign_flag"
                + " INTEGER;");
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_download_images"
                + " ADD "
                + "is_encrypt"
                + " INTEGER;");
    }

    private void addAutoBackup(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_upload_images"
                + " ADD "
                + "auto_backup"
                + " INTEGER;");
    }

    private void addClassifyIds(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE " + "table_upload_images"
                + " ADD "
                + "classify_ids"
                + " TEXT;");
    }

    /**
     * IF NOT EXISTS makes this a no-op when the table is already there.
     */
    private void createPrivacyCompleteImages(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS table_privacy_complete_images(sha TEXT PRIMARY KEY,relate_sha TEXT,path TEXT,size LONG,taken_date LONG,album_id INTEGER,upload_type INTEGER,upload_state INTEGER);");
    }

    private void createUploadShareAlbumImages(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS table_upload_share_album_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER,need_agent INTEGER,agent_type INTEGER,agent_uin LONG,groupId TEXT);");
    }
}
