package com.tencent.gallerymanager.service.similar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

/**
 * The similar-photo groups found by the similar check, kept in similar_photo.db: one row per photo
 * path with the id of the group it belongs to. The cleanup screens read the groups and drop paths
 * whose files are gone and groups left with fewer than two photos.
 */
public class SimilarPhotoDao {

    private static final String DB_NAME = "similar_photo.db";
    private static final String TABLE = "similar_photo";

    private static volatile SimilarPhotoDao instance;

    private final Helper helper;

    private SimilarPhotoDao(Context context) {
        helper = context == null ? null : new Helper(context);
    }

    public static SimilarPhotoDao getInstance() {
        if (instance == null) {
            synchronized (SimilarPhotoDao.class) {
                if (instance == null) {
                    Context context = AppContextHolder.appContext != null ? AppContextHolder.appContext : AppContextHolder.context;
                    instance = new SimilarPhotoDao(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase db() {
        try {
            return helper == null ? null : helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Group id to the paths of its photos; null when nothing is stored or the db can't be read. */
    public synchronized SparseArray<ArrayList<String>> querySimilarGroups() {
        SQLiteDatabase db = db();
        if (db == null) {
            return null;
        }
        SparseArray<ArrayList<String>> groups = new SparseArray<>();
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"path", "similar_id"}, null, null, null, null, "similar_id");
            while (c.moveToNext()) {
                int id = c.getInt(1);
                ArrayList<String> paths = groups.get(id);
                if (paths == null) {
                    paths = new ArrayList<>();
                    groups.put(id, paths);
                }
                paths.add(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return groups.size() > 0 ? groups : null;
    }

    /** Replaces every stored group: group i (from 0) is stored under id i + 1. */
    public synchronized void replaceGroups(java.util.List<? extends java.util.List<String>> groups) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (int i = 0; i < groups.size(); i++) {
                for (String path : groups.get(i)) {
                    ContentValues values = new ContentValues();
                    values.put("path", path);
                    values.put("similar_id", i + 1);
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /** The group id of a photo, or -1 when it is in no group. */
    public synchronized int querySimilarId(String path) {
        SQLiteDatabase db = db();
        if (db == null || TextUtils.isEmpty(path)) {
            return -1;
        }
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"similar_id"}, "path = ?", new String[]{path}, null, null, null);
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /** Moves a photo's row to its new path after a rename; true when a row changed. */
    public synchronized boolean updatePath(String oldPath, String newPath) {
        SQLiteDatabase db = db();
        if (db == null || TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("path", newPath);
        try {
            return db.update(TABLE, values, "path = ?", new String[]{oldPath}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void deleteByPath(String path) {
        SQLiteDatabase db = db();
        if (db == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            db.delete(TABLE, "path = ?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteBySimilarId(int similarId) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        try {
            db.delete(TABLE, "similar_id = ?", new String[]{String.valueOf(similarId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(path TEXT PRIMARY KEY, similar_id INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
