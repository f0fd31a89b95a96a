package com.tencent.gallerymanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.model.FileMeta;

import java.util.ArrayList;

/**
 * Rows of the table "classify_accurate" (ClassifyAccurateDbHelper): one classification made or
 * corrected for a cloud image, kept until ClassifyReporter uploads them. The FileMeta fields map
 * to columns with other names: name = sha, filePath / mimeType = the automatic class id / name
 * (remove_id / remove_name), md5 / thumbnail = the class set by the user (add_id / add_name),
 * size = time in seconds, extra = the comma-joined tag ids (ids).
 */
public class FileMetaDatabase {
    private static volatile FileMetaDatabase instance = null;
    private SQLiteDatabase database;

    private FileMetaDatabase(Context context) {
        database = ClassifyAccurateDbHelper.getDatabase(context);
    }

    public static FileMetaDatabase getInstance(Context context) {
        if (null == instance) {
            synchronized (FileMetaDatabase.class) {
                if (null == instance) {
                    instance = new FileMetaDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Every row, in table order. Empty when the table is empty or cannot be read.
     */
    public ArrayList<FileMeta> queryAll() {
        ArrayList<FileMeta> list = new ArrayList<>();
        if (database == null) return list;
        Cursor cursor = database.rawQuery("SELECT * FROM classify_accurate", null);
        if (cursor != null) {
            try {
                final int fieldSha = cursor.getColumnIndex("sha");
                final int fieldRemoveId = cursor.getColumnIndex("remove_id");
                final int fieldRemoveName = cursor.getColumnIndex("remove_name");
                final int fieldAddId = cursor.getColumnIndex("add_id");
                final int fieldAddName = cursor.getColumnIndex("add_name");
                final int fieldTime = cursor.getColumnIndex("time");
                final int fieldIds = cursor.getColumnIndex("ids");
                while (cursor.moveToNext()) {
                    FileMeta fileMeta = new FileMeta();
                    fileMeta.name = cursor.getString(fieldSha);
                    fileMeta.filePath = cursor.getString(fieldRemoveId);
                    fileMeta.mimeType = cursor.getString(fieldRemoveName);
                    fileMeta.md5 = cursor.getString(fieldAddId);
                    fileMeta.thumbnail = cursor.getString(fieldAddName);
                    fileMeta.size = cursor.getInt(fieldTime);
                    fileMeta.extra = cursor.getString(fieldIds);
                    list.add(fileMeta);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    public long insert(FileMeta fileMeta) {
        if (database == null || fileMeta == null) return -1;
        ContentValues values = new ContentValues();
        values.put("sha", fileMeta.name);
        values.put("remove_id", fileMeta.filePath);
        values.put("remove_name", fileMeta.mimeType);
        values.put("add_id", fileMeta.md5);
        values.put("add_name", fileMeta.thumbnail);
        values.put("time", fileMeta.size);
        values.put("ids", fileMeta.extra);
        return database.insert("classify_accurate", null, values);
    }

    public void clearAll() {
        if (database == null) return;
        database.delete("classify_accurate", null, null);
    }
}
