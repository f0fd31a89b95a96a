/*
 * Keeps a table of completed privacy uploads in the shared task-history database, as a
 * process-wide singleton whose calls share one read-write lock. Inserts and deletes run their
 * whole batch in one transaction under the write lock, and getAllPhotos and getCount read under
 * the read lock. Rows are written from UploadPhotoInfo fields but read back into
 * PrivacyCompletePhotoInfo fields with other names. Deletes find rows by sha, or by path when the
 * name is empty, together with the album id.
 */
package com.tencent.gallerymanager.transmitcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.transmitcore.object.PrivacyCompletePhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * database used to store privacy upload complete photos
 */

public class PrivacyPhotoDatabase {

    /**
     * Comes from TaskHistory; when it is null, each method returns false, null or 0 without
     * touching the lock.
     */
    private SQLiteDatabase database = null;
    /**
     * One lock per instance; since the instance is a singleton, it serialises writers across the
     * whole process.
     */
    private final ReentrantReadWriteLock lock;

    private PrivacyPhotoDatabase(Context context, String identification) {
        database = TaskHistory.getDatabase(context, identification);
        lock = new ReentrantReadWriteLock();
    }

    /**
     * Column mapping: fileId goes to sha, status to upload_type, uploadState to upload_state and
     * remark to relate_sha.
     */
    private ContentValues toContentValues(UploadPhotoInfo info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sha", info.fileId);
        contentValues.put("path", info.path);
        contentValues.put("size", info.size);
        contentValues.put("taken_date", info.dateTaken);
        contentValues.put("album_id", info.cloudAlbumId);
        contentValues.put("upload_type", info.status);
        contentValues.put("upload_state", info.uploadState);
        contentValues.put("relate_sha", info.remark);
        return contentValues;
    }

    /**
     * Reverses the mapping into differently named fields: sha to displayName, album_id to
     * privacyType, upload_type to flags, upload_state to rotation; relate_sha is not read.
     * deletePhotos relies on displayName and privacyType holding the sha and album_id.
     */
    private PrivacyCompletePhotoInfo toPhotoInfo(Cursor cursor) {
        PrivacyCompletePhotoInfo info = new PrivacyCompletePhotoInfo();
        info.displayName = cursor.getString(cursor.getColumnIndex("sha"));
        info.filePath = cursor.getString(cursor.getColumnIndex("path"));
        info.size = cursor.getLong(cursor.getColumnIndex("size"));
        info.dateTime = cursor.getLong(cursor.getColumnIndex("taken_date"));
        info.privacyType = cursor.getInt(cursor.getColumnIndex("album_id"));
        info.flags = cursor.getInt(cursor.getColumnIndex("upload_type"));
        info.rotation = cursor.getInt(cursor.getColumnIndex("upload_state"));
        return info;
    }

    private volatile static PrivacyPhotoDatabase instance;

    /**
     * The next getInstance then builds a new instance with its arguments; references already
     * handed out keep the old one.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Double-checked locking on a volatile field; once an instance exists, later arguments are
     * ignored.
     */
    public static PrivacyPhotoDatabase getInstance(Context applicationContext, String identify) {
        if (instance == null) {
            synchronized (DatabaseLock.class) {
                if (instance == null) {
                    instance = new PrivacyPhotoDatabase(applicationContext, identify);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for a null database, an empty list or a closed database; otherwise true, which
     * means the batch ran, not that each row was stored.
     */
    public boolean insertPhotos(List<UploadPhotoInfo> photos) {
        if (database == null) {
            return false;
        }
        if (photos == null || photos.size() <= 0) {
            return false;
        }
        try {
            lockWrite();
            if (!database.isOpen()) {
                return false;
            }
            database.beginTransaction();
            try {
                for (UploadPhotoInfo uploadPhotoInfo : photos) {
                    ContentValues values = toContentValues(uploadPhotoInfo);
                    // A failed row is skipped so it does not roll back the rows inserted with it.
                    try {
                        database.insert("table_privacy_complete_images", null, values);
                    } catch (Exception ignored) {

                    }
                }
                database.setTransactionSuccessful();
            } finally {
                // Commits because setTransactionSuccessful was reached; an exception before it
                // rolls back the batch.
                database.endTransaction();
            }

        } catch (Exception e) {
            e.toString();
        } finally {
            unlockWrite();
        }
        return true;
    }

    /**
     * Returns false for a null database, empty list or closed database; rows that fail to delete
     * are skipped and the rest are committed together.
     */
    public boolean deletePhotos(List<PrivacyCompletePhotoInfo> mPrivacyManagerImageInfoList) {
        if (database == null) {
            return false;
        }
        if (mPrivacyManagerImageInfoList == null || mPrivacyManagerImageInfoList.size() <= 0) {
            return false;
        }
        if (!database.isOpen()) {
            return false;
        }
        try {
            lockWrite();
            database.beginTransaction();
            for (PrivacyCompletePhotoInfo photoInfo : mPrivacyManagerImageInfoList) {
                String whereClause = "sha=? AND album_id=?";
                // The empty-string concatenation turns a null field into the text "null" rather
                // than a null argument.
                String[] whereArgs = new String[]{"" + photoInfo.displayName, "" + photoInfo.privacyType};
                // A row with no sha is matched by its path within the same album instead.
                if (TextUtils.isEmpty(photoInfo.displayName)) {
                    whereClause = "path=? AND album_id=?";
                    whereArgs = new String[]{"" + photoInfo.filePath, "" + photoInfo.privacyType};
                }
                try {
                    database.delete("table_privacy_complete_images", whereClause, whereArgs);
                } catch (Exception ignored) {

                }
            }
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
            unlockWrite();
        }
        return true;
    }

    /**
     * Orders newest first by taken_date; returns an empty list when the database is closed or the
     * query fails, and null only when there is no database.
     */
    public List<PrivacyCompletePhotoInfo> getAllPhotos() {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        List<PrivacyCompletePhotoInfo> photos = new ArrayList();
        try {
            lockRead();
            String sql = String.format("select * from %s ORDER BY %s DESC", "table_privacy_complete_images", "taken_date");
            if (database.isOpen()) {
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    PrivacyCompletePhotoInfo aPhoto = toPhotoInfo(cursor);
                    photos.add(aPhoto);
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }
        return photos;
    }

    /**
     * count(sha) counts only rows whose sha is not null; the result is 0 when the database is
     * closed, the query fails or the cursor is null.
     */
    public int getCount(){
        if (database != null && database.isOpen()) {
            int mCount = 0;
            String sql = String.format("select count(%s) from %s", "sha", "table_privacy_complete_images");
            Cursor cursor = null;
            try {
                lockRead();
                cursor = database.rawQuery(sql, null);
                if (cursor == null) {
                    return mCount;
                }
                cursor.moveToFirst();
                mCount = (int)cursor.getLong(0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                unlockRead();
            }
            return mCount;
        }
        return 0;
    }

    /**
     * Each lock call is paired with its unlock in a finally block by the methods above.
     */
    protected void lockRead() {
        lock.readLock().lock();
    }

    protected void unlockRead() {
        lock.readLock().unlock();
    }

    protected void lockWrite() {
        lock.writeLock().lock();
    }

    protected void unlockWrite() {
        lock.writeLock().unlock();
    }
}
