package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock-screen wallpapers the user picked, one row per image url, newest first. Every method
 * locks on this DAO.
 */
public class WallpaperDao {
    private static final String TABLE = "wallpaper";
    private static volatile WallpaperDao instance;

    private final SQLiteOpenHelper helper;

    private WallpaperDao(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "wallpaper.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (image_url TEXT PRIMARY KEY, source_id INTEGER,"
                        + " thumbnail_path TEXT, timestamp INTEGER, image_type INTEGER, ratio REAL,"
                        + " display_matrix TEXT, crop_matrix TEXT, author TEXT, is_online INTEGER,"
                        + " width INTEGER, height INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static WallpaperDao getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperDao.class) {
                if (instance == null) {
                    instance = new WallpaperDao(context);
                }
            }
        }
        return instance;
    }

    private static ContentValues toValues(WallpaperDBItem item) {
        ContentValues values = new ContentValues();
        values.put("image_url", item.imageUrl);
        values.put("source_id", item.sourceId);
        values.put("thumbnail_path", item.thumbnailPath);
        values.put("timestamp", item.timestamp);
        values.put("image_type", item.imageType);
        values.put("ratio", item.ratio);
        values.put("display_matrix", item.displayMatrixValues);
        values.put("crop_matrix", item.cropMatrixValues);
        values.put("author", item.author);
        values.put("is_online", item.isOnline ? 1 : 0);
        values.put("width", item.width);
        values.put("height", item.height);
        return values;
    }

    private static WallpaperDBItem fromCursor(Cursor c) {
        WallpaperDBItem item = new WallpaperDBItem();
        item.imageUrl = c.getString(c.getColumnIndexOrThrow("image_url"));
        item.sourceId = c.getInt(c.getColumnIndexOrThrow("source_id"));
        item.thumbnailPath = c.getString(c.getColumnIndexOrThrow("thumbnail_path"));
        item.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
        item.imageType = c.getInt(c.getColumnIndexOrThrow("image_type"));
        item.ratio = c.getFloat(c.getColumnIndexOrThrow("ratio"));
        item.displayMatrixValues = c.getString(c.getColumnIndexOrThrow("display_matrix"));
        item.cropMatrixValues = c.getString(c.getColumnIndexOrThrow("crop_matrix"));
        item.author = c.getString(c.getColumnIndexOrThrow("author"));
        item.isOnline = c.getInt(c.getColumnIndexOrThrow("is_online")) == 1;
        item.width = c.getInt(c.getColumnIndexOrThrow("width"));
        item.height = c.getInt(c.getColumnIndexOrThrow("height"));
        return item;
    }

    /** Inserts or replaces each item by image url; returns how many rows were written. */
    public synchronized int insert(List<WallpaperDBItem> items) {
        int count = 0;
        if (items == null) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (WallpaperDBItem item : items) {
                if (item != null && db.insertWithOnConflict(TABLE, null, toValues(item), SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** All rows, newest timestamp first. */
    public synchronized List<WallpaperDBItem> queryAll() {
        List<WallpaperDBItem> items = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "timestamp DESC");
        try {
            while (c.moveToNext()) {
                items.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** The row of one image url, or null. */
    public synchronized WallpaperDBItem query(String imageUrl) {
        Cursor c = helper.getReadableDatabase().query(TABLE, null, "image_url=?", new String[]{imageUrl}, null, null, null);
        try {
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    public synchronized int delete(WallpaperDBItem item) {
        return helper.getWritableDatabase().delete(TABLE, "image_url=?", new String[]{item.imageUrl});
    }

    public synchronized int update(WallpaperDBItem item) {
        return helper.getWritableDatabase().update(TABLE, toValues(item), "image_url=?", new String[]{item.imageUrl});
    }
}
