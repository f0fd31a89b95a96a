/*
 * Stores classification records in the cloud_privacy_classify_image table of the per-guid database
 * that CloudDatabaseHelper opens, one row per classify_str with a classify_type and an
 * image_db_ids blob. One shared instance is created lazily by getInstance and dropped by
 * clearInstance, and execute rebuilds the table empty. Writes hold CloudDatabaseHelper's write
 * lock for the table name and reads hold its read lock, each released in a finally block.
 * ClassifyInfoDbMapper converts rows to and from UploadTask.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.base.BaseTask;
import com.tencent.gallerymanager.cloud.database.convert.ClassifyInfoDbMapper;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;

import java.util.ArrayList;

/**
 * DAO for the cloud_privacy_classify_image table, where each row is keyed by classify_str. Every
 * method returns a neutral value (false, 0 or null) when the database is missing or closed, and
 * execute then does nothing.
 */
public class PrivacyClassifyDao extends BaseTask<CloudImageInfo> {

    /**
     * Shared instance. It is volatile so the double-checked creation in getInstance publishes a
     * fully built object to other threads, and clearInstance resets it so the next getInstance
     * opens the database for a new guid.
     */
    private static volatile PrivacyClassifyDao instance = null;
    private SQLiteDatabase db = null;

    /**
     * Package-private. db stays null when context is null or guid is empty, and every method then
     * takes its closed-database branch.
     */
    PrivacyClassifyDao(Context context, String guid) {
        if (context != null && !TextUtils.isEmpty(guid)) {
            db = CloudDatabaseHelper.getDatabase(context, guid);
        }
    }


    public static void clearInstance() {
        instance = null;
    }

    /**
     * The guid only matters on the call that creates the instance, and later calls return the
     * existing one whatever guid they pass until clearInstance. context must be non-null whenever
     * no instance exists yet.
     */
    public static PrivacyClassifyDao getInstance(Context context, String guid) {

        if (instance == null) {
            synchronized (PrivacyClassifyDao.class) {
                if (instance == null) {
                    instance = new PrivacyClassifyDao(context.getApplicationContext(), guid);
                }
            }
        }
        return instance;
    }

    @Override
    public void execute() {

        if (db != null && db.isOpen()) {

            // Dropping first means execute discards every stored classification, so the table
            // always starts empty with this schema.
            db.execSQL("DROP TABLE IF EXISTS cloud_privacy_classify_image");

            db.execSQL("CREATE TABLE IF NOT EXISTS cloud_privacy_classify_image("

                    + "classify_str TEXT PRIMARY KEY,"
                    + "classify_type INTEGER ,"
                    + "image_db_ids BLOB"
                    + ");");
        }
    }

    /**
     * Returns true without writing when the task has no photo ids. Returns false when SQLite
     * rejects the row, because SQLiteDatabase.insert reports failure as -1.
     */
    public boolean insertClassify(UploadTask classifies) {

        if (db == null || !db.isOpen()) {
            return false;
        }

        if (classifies == null)
            return false;

        // Taken after the argument checks so early returns never hold it, and the finally block
        // releases it on every later path, including exceptions.
        CloudDatabaseHelper.writeLock("cloud_privacy_classify_image");

        try {
            boolean result = true;


            if (classifies.getPhotoIds() != null && classifies.getPhotoIds().size() > 0) {
                ContentValues values = ClassifyInfoDbMapper.classifyInfoToValues(classifies);
                result = result & db.insert("cloud_privacy_classify_image", null, values) > 0;
            }


            return result;
        } catch (Exception e) {

            return false;
        } finally {

            CloudDatabaseHelper.writeUnlock("cloud_privacy_classify_image");
        }
    }

    public int countClassify() {

        if (db == null || !db.isOpen()) {
            return 0;
        }

        String sql = String.format("select count(%s) from %s"

                , "classify_str"

                , "cloud_privacy_classify_image");

        Cursor cursor = null;

        CloudDatabaseHelper.readLock("cloud_privacy_classify_image");
        try {
            cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                cursor.moveToFirst();
                int count = (int) cursor.getLong(0);
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            CloudDatabaseHelper.readUnlock("cloud_privacy_classify_image");
        }
        return 0;
    }

    public ArrayList<UploadTask> getAllClassify() {
        if (db == null || !db.isOpen()) {
            return null;
        }

        // countClassify takes and releases its own read lock before this method takes one. The
        // count presizes the list, and zero rows gives null rather than an empty list.
        int count = countClassify();
        if (count <= 0) {
            return null;
        }

        String sql = String.format("select * from %s", "cloud_privacy_classify_image");

        ArrayList<UploadTask> list = new ArrayList<UploadTask>(count);
        Cursor cursor = null;

        CloudDatabaseHelper.readLock("cloud_privacy_classify_image");
        try {
            // The read runs inside a transaction marked successful only when at least one row was
            // read, and endTransaction in finally closes it either way. On an exception the method
            // returns null after finally runs.
            db.beginTransaction();
            cursor = db.rawQuery(sql, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(ClassifyInfoDbMapper.cursorToClassifyInfo(cursor));
                }
            }
            if (list.size() > 0)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            CloudDatabaseHelper.readUnlock("cloud_privacy_classify_image");
            db.endTransaction();
        }

        return list;
    }


    public boolean updateClassify(UploadTask classifyInfo) {

        if (db == null || !db.isOpen())
            return false;

        if (classifyInfo == null)
            return false;

        ContentValues values = ClassifyInfoDbMapper.classifyInfoToValues(classifyInfo);

        // The row must match both classify_str = task name and classify_type = task state, so a
        // task whose state no longer matches the stored type finds no row and the method returns
        // false.
        String[] params = {classifyInfo.getTaskName(), String.valueOf(classifyInfo.getTaskState())};

        CloudDatabaseHelper.writeLock("cloud_privacy_classify_image");

        try {
            int row_affect = db.update("cloud_privacy_classify_image", values,
                    "classify_str=? AND classify_type=?", params);
            return row_affect > 0;
        } catch (Exception e) {

            return false;
        } finally {

            CloudDatabaseHelper.writeUnlock("cloud_privacy_classify_image");
        }
    }

}
