package com.tencent.gallerymanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 备份记录库（每个账号一个）：cloudAlbumInfoTb 记相册的备份状态，cloudImageInfoTb 记每张照片的备份状态。
 */
class CloudBackupDbHelper extends SQLiteOpenHelper {
    static final String TABLE_ALBUM = "cloudAlbumInfoTb";
    static final String TABLE_IMAGE = "cloudImageInfoTb";

    private static final Map<String, CloudBackupDbHelper> HELPERS = new HashMap<>();

    static synchronized CloudBackupDbHelper get(Context context, String accountId) {
        String key = accountId == null ? "" : accountId;
        CloudBackupDbHelper helper = HELPERS.get(key);
        if (helper == null) {
            helper = new CloudBackupDbHelper(context.getApplicationContext(), "cloud_backup_" + Integer.toHexString(key.hashCode()) + ".db");
            HELPERS.put(key, helper);
        }
        return helper;
    }

    private CloudBackupDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ALBUM + " (album_id INTEGER PRIMARY KEY, title TEXT, image_count INTEGER,"
                + " cover_path TEXT, create_time INTEGER, modify_time INTEGER, total_size INTEGER, upload_state INTEGER,"
                + " progress INTEGER, uploaded_count INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_IMAGE + " (album_id INTEGER, path TEXT, file_name TEXT, size INTEGER,"
                + " width INTEGER, height INTEGER, create_time INTEGER, modify_time INTEGER, mime_type TEXT,"
                + " upload_state INTEGER, compress_mode INTEGER, fail_reported INTEGER, quality INTEGER, remote_hash TEXT,"
                + " PRIMARY KEY (album_id, path))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
