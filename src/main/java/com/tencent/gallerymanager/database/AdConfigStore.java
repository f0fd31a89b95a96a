package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.model.UploadRecord;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The splash ads the cloud config sends (SplashConfigStrategy), one row of SplashDbHelper's
 * "splash" table per ad, keyed by the ad id. The record fields map to the columns as
 * SplashConfigParser fills them from the config's keys; bg_files, action_file and buttom_file hold
 * the names of the downloaded files (SplashCacheUtils).
 */
public class AdConfigStore {
    private static final String TABLE = "splash";
    private static AdConfigStore instance;
    private final Context context;

    private AdConfigStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AdConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigStore(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return SplashDbHelper.getDatabase(context);
    }

    public synchronized ArrayList<UploadRecord> queryAll() {
        ArrayList<UploadRecord> list = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        try (Cursor c = db.query(TABLE, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public synchronized void clearAll() {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete(TABLE, null, null);
        }
    }

    public synchronized void insertAll(Collection<UploadRecord> records) {
        SQLiteDatabase db = db();
        if (db == null || records == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (UploadRecord record : records) {
                db.insert(TABLE, null, toValues(record));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The ';'-joined background file names of the ad, or "" when it has none. */
    public synchronized String getBgFiles(int id) {
        SQLiteDatabase db = db();
        if (db == null) {
            return "";
        }
        try (Cursor c = db.query(TABLE, new String[]{"bg_files"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Sets one file-name column (bg_files, action_file or buttom_file) of the ad. */
    public synchronized void updateRecord(int id, String column, String value) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }

    private static ContentValues toValues(UploadRecord r) {
        ContentValues v = new ContentValues();
        v.put("id", r.sourceId);
        v.put("start_time", r.fileSize);
        v.put("end_time", r.updateTime);
        v.put("type", r.uploadState);
        v.put("bg_urls", r.remotePath);
        v.put("bg_frame", r.priority);
        v.put("bg_click", r.uploaded ? 1 : 0);
        v.put("action_url", r.localPath);
        v.put("action_width", r.retryCount);
        v.put("action_hegiht", r.maxRetry);
        v.put("action_click", r.cancelled ? 1 : 0);
        v.put("buttom_show", r.visible ? 1 : 0);
        v.put("buttom_url", r.tag);
        v.put("jump_type", r.progress);
        v.put("jump_content", r.extra);
        v.put("duration", r.position);
        v.put("weight", r.errorCode);
        v.put("skip", r.paused ? 1 : 0);
        v.put("last_showtime", r.lastModified);
        v.put("viphide", r.hidden ? 1 : 0);
        v.put("bg_type", r.flags);
        return v;
    }

    private static UploadRecord fromCursor(Cursor c) {
        UploadRecord r = new UploadRecord();
        r.sourceId = c.getInt(c.getColumnIndexOrThrow("id"));
        r.fileSize = c.getLong(c.getColumnIndexOrThrow("start_time"));
        r.updateTime = c.getLong(c.getColumnIndexOrThrow("end_time"));
        r.uploadState = c.getInt(c.getColumnIndexOrThrow("type"));
        r.remotePath = c.getString(c.getColumnIndexOrThrow("bg_urls"));
        r.priority = c.getInt(c.getColumnIndexOrThrow("bg_frame"));
        r.uploaded = c.getInt(c.getColumnIndexOrThrow("bg_click")) != 0;
        r.localPath = c.getString(c.getColumnIndexOrThrow("action_url"));
        r.retryCount = c.getInt(c.getColumnIndexOrThrow("action_width"));
        r.maxRetry = c.getInt(c.getColumnIndexOrThrow("action_hegiht"));
        r.cancelled = c.getInt(c.getColumnIndexOrThrow("action_click")) != 0;
        r.visible = c.getInt(c.getColumnIndexOrThrow("buttom_show")) != 0;
        r.tag = c.getString(c.getColumnIndexOrThrow("buttom_url"));
        r.progress = c.getInt(c.getColumnIndexOrThrow("jump_type"));
        r.extra = c.getString(c.getColumnIndexOrThrow("jump_content"));
        r.position = c.getInt(c.getColumnIndexOrThrow("duration"));
        r.errorCode = c.getInt(c.getColumnIndexOrThrow("weight"));
        r.paused = c.getInt(c.getColumnIndexOrThrow("skip")) != 0;
        r.lastModified = c.getLong(c.getColumnIndexOrThrow("last_showtime"));
        r.hidden = c.getInt(c.getColumnIndexOrThrow("viphide")) != 0;
        r.flags = c.getInt(c.getColumnIndexOrThrow("bg_type"));
        return r;
    }
}
