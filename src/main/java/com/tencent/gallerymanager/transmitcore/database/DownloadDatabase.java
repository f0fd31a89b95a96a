package com.tencent.gallerymanager.transmitcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Download tasks of one account, kept in TaskHistory's table_download_images so that queued,
 * paused and finished downloads survive a restart. A row is one task, matched by sha (key) and
 * download url, the same pair DownloadPhotoInfo.equals compares.
 */
public class DownloadDatabase {
    private static final String TABLE = "table_download_images";
    private static volatile DownloadDatabase instance;

    private SQLiteDatabase database;
    private final Object lock = new Object();

    private DownloadDatabase(Context context, String accountId) {
        database = TaskHistory.getDatabase(context, accountId);
    }

    /**
     * As with the other task databases, the first call fixes the account until resetInstance.
     */
    public static DownloadDatabase getInstance(Context context, String accountId) {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase(context, accountId);
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    // photoId is the save path, cloudKey the temporary file, localPath the accelerated url,
    // downloadState is the download state and state the has-reported flag (see DownloadTask).
    private ContentValues toContentValues(DownloadPhotoInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("photo_type", String.valueOf(info.photoType));
        cv.put("download_state", info.downloadState);
        cv.put("total_size", info.totalSize);
        cv.put("downloaded_size", info.downloadedSize);
        cv.put("save_path", info.photoId);
        cv.put("temp_save_path", info.cloudKey);
        cv.put("download_url", info.downloadUrl);
        cv.put("accelerate_download_url", info.localPath);
        cv.put("preview_url", info.cosPath);
        cv.put("thumbnail_url", info.md5);
        cv.put("file_name", info.fileName);
        cv.put("sha", info.key);
        cv.put("relate_sha", info.cloudPath);
        cv.put("has_report", info.state);
        cv.put("task_create_time", info.createTime);
        cv.put("downloaded_time", info.modifyTime);
        cv.put("media_type", info.mediaType);
        cv.put("sign_flag", info.cosType);
        cv.put("is_encrypt", info.encrypted ? 1 : 0);
        return cv;
    }

    private DownloadPhotoInfo toInfo(Cursor c) {
        DownloadPhotoInfo info = new DownloadPhotoInfo();
        try {
            info.photoType = Integer.parseInt(c.getString(c.getColumnIndex("photo_type")));
        } catch (Exception ignored) {
        }
        info.downloadState = c.getInt(c.getColumnIndex("download_state"));
        info.totalSize = c.getLong(c.getColumnIndex("total_size"));
        info.downloadedSize = c.getLong(c.getColumnIndex("downloaded_size"));
        info.photoId = c.getString(c.getColumnIndex("save_path"));
        info.cloudKey = c.getString(c.getColumnIndex("temp_save_path"));
        info.downloadUrl = c.getString(c.getColumnIndex("download_url"));
        info.localPath = c.getString(c.getColumnIndex("accelerate_download_url"));
        info.cosPath = c.getString(c.getColumnIndex("preview_url"));
        info.md5 = c.getString(c.getColumnIndex("thumbnail_url"));
        info.fileName = c.getString(c.getColumnIndex("file_name"));
        info.key = c.getString(c.getColumnIndex("sha"));
        info.cloudPath = c.getString(c.getColumnIndex("relate_sha"));
        info.state = c.getInt(c.getColumnIndex("has_report"));
        info.createTime = c.getLong(c.getColumnIndex("task_create_time"));
        info.modifyTime = c.getLong(c.getColumnIndex("downloaded_time"));
        info.mediaType = c.getInt(c.getColumnIndex("media_type"));
        info.cosType = c.getInt(c.getColumnIndex("sign_flag"));
        info.encrypted = c.getInt(c.getColumnIndex("is_encrypt")) != 0;
        return info;
    }

    private static String[] whereArgs(DownloadPhotoInfo info) {
        return new String[]{String.valueOf(info.key), String.valueOf(info.downloadUrl)};
    }

    public boolean insertTasks(List<DownloadPhotoInfo> infos) {
        return write(infos, 0);
    }

    public boolean updateTasks(List<DownloadPhotoInfo> infos) {
        return write(infos, 1);
    }

    public boolean deleteTasks(List<DownloadPhotoInfo> infos) {
        return write(infos, 2);
    }

    public boolean update(DownloadPhotoInfo info) {
        List<DownloadPhotoInfo> list = new ArrayList<>(1);
        list.add(info);
        return updateTasks(list);
    }

    // op 0 inserts, 1 updates, 2 deletes, all rows in one transaction.
    private boolean write(List<DownloadPhotoInfo> infos, int op) {
        if (infos == null || infos.isEmpty()) {
            return false;
        }
        synchronized (lock) {
            if (database == null || !database.isOpen()) {
                return false;
            }
            database.beginTransaction();
            try {
                for (DownloadPhotoInfo info : infos) {
                    if (info == null) {
                        continue;
                    }
                    if (op == 0) {
                        database.insert(TABLE, null, toContentValues(info));
                    } else if (op == 1) {
                        database.update(TABLE, toContentValues(info), "sha=? AND download_url=?", whereArgs(info));
                    } else {
                        database.delete(TABLE, "sha=? AND download_url=?", whereArgs(info));
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                return false;
            } finally {
                database.endTransaction();
            }
        }
        return true;
    }

    /**
     * Oldest task first. Returns an empty list when the database is missing or closed.
     */
    public List<DownloadPhotoInfo> getAllTaskInfos() {
        List<DownloadPhotoInfo> result = new ArrayList<>();
        synchronized (lock) {
            if (database == null || !database.isOpen()) {
                return result;
            }
            Cursor cursor = null;
            try {
                cursor = database.query(TABLE, null, null, null, null, null, "task_create_time ASC");
                while (cursor.moveToNext()) {
                    result.add(toInfo(cursor));
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }
}
