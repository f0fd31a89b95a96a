/*
 * Keeps a per-user SQLite table of classification records, each keyed by a classify string with a
 * type and a blob of image ids. Callers get one shared instance through getInstance, which opens
 * the user's database. execute then drops and recreates the table. insertAll, queryAll and
 * updateAll move UploadTask lists in and out through ClassifyInfoMapper. Each access holds the
 * helper's read or write lock on the table name and releases it in finally, so a failed statement
 * still frees the lock.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;
import com.tencent.gallerymanager.cloud.base.BaseTask;
import com.tencent.gallerymanager.cloud.database.convert.ClassifyInfoMapper;

import java.util.ArrayList;

/**
 * The database stays null when the context or user name is missing, and every method then does
 * nothing and returns false, 0 or null.
 */
public class CloudClassifyImageCache extends BaseTask<CloudImageInfo> {
    private SQLiteDatabase database = null;
    private static volatile CloudClassifyImageCache instance = null;

    CloudClassifyImageCache(Context context, String userName) {
        super();
        if (context == null || TextUtils.isEmpty(userName)) {
            return;
        }
        database = CloudDatabaseHelper.getDatabase(context, userName);
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Only the first call's user name is used; later calls with another name get the same instance
     * until clearInstance resets it.
     */
    public static CloudClassifyImageCache getInstance(Context context, String userName) {
        if (instance == null) {
            synchronized (CloudClassifyImageCache.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so a short-lived
                    // context is not held by the static instance.
                    instance = new CloudClassifyImageCache(context.getApplicationContext(), userName);
                }
            }
        }
        return instance;
    }

    @Override
    public void execute() {
        // Dropping before creating means every call erases all stored rows and starts with an
        // empty table.
        if (null != database && database.isOpen()) {
            StringBuffer sb = new StringBuffer();
            sb.append("DROP TABLE IF EXISTS ");
            sb.append("cloud_classify_image");
            database.execSQL(sb.toString());
            sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append("cloud_classify_image");
            sb.append("(");
            sb.append("classify_str").append(" TEXT PRIMARY KEY,");
            sb.append("classify_type").append(" INTEGER ,");
            sb.append("image_db_ids").append(" BLOB");
            sb.append(");");
            database.execSQL(sb.toString());
        }
    }


    /* 批量插入分类任务信息*/
    public boolean insertAll(ArrayList<UploadTask> classifyInfos) {
        if (null != database && database.isOpen() && null != classifyInfos && classifyInfos.size() > 0) {
            CloudDatabaseHelper.writeLock("cloud_classify_image");
            boolean resultState;
            try {
                database.beginTransaction();
                resultState = true;
                for (UploadTask classifyInfo : classifyInfos) {
                    // Tasks with null or empty photo ids are skipped and do not affect the result.
                    if (classifyInfo.getPhotoIds() != null && classifyInfo.getPhotoIds().size() > 0) {
                        ContentValues initialValues = ClassifyInfoMapper.classifyInfoToValues(classifyInfo);
                        long result = database.insert("cloud_classify_image", null, initialValues);
                        // insert returns -1 on failure, including a duplicate classify_str key;
                        // for example, if the second of three inserts fails, the flag becomes
                        // false and no row is kept.
                        resultState = resultState && (result > 0);
                    }
                }
                // Without this mark, endTransaction rolls back every insert made in the loop.
                if (resultState) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // The finally block still ends the transaction, rolling it back, and releases the
                // write lock before false is returned.
                return false;
            } finally {
                database.endTransaction();
                CloudDatabaseHelper.writeUnlock("cloud_classify_image");
            }
            return resultState;
        }
        return false;
    }

    /* 查询分类任务信息表*/
    public int count2() {
        if (null != database && database.isOpen()) {
            // count over the primary-key column counts every row; queryAll uses it to skip empty
            // tables and to size its list.
            String sCountSql = String.format("select count(%s) from %s", "classify_str", "cloud_classify_image");
            CloudDatabaseHelper.readLock("cloud_classify_image");
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sCountSql, null);
                // Both a null cursor and an exception give 0, so a failed count looks like an
                // empty table.
                if (cursor == null)
                    return 0;

                cursor.moveToFirst();
                int count = (int) cursor.getLong(0);
                return count;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 此处注意关闭游标，否则可能二次获取游标
                if (cursor != null) {
                    cursor.close();
                }
                CloudDatabaseHelper.readUnlock("cloud_classify_image");
            }
        }
        return 0;
    }

    /* 查询分类数据表全部数据 */
    public ArrayList<UploadTask> queryAll() {
        if (null != database && database.isOpen()) {
            // count2 takes and releases its own read lock before this method takes its own.
            int count = count2();
            if (count > 0) {
                String sQuerySql = String.format("select * from %s", "cloud_classify_image");
                ArrayList<UploadTask> cloudImageInfoList = new ArrayList<>(count);
                CloudDatabaseHelper.readLock("cloud_classify_image");
                Cursor cursor = null;
                try {
                    database.beginTransaction();
                    cursor = database.rawQuery(sQuerySql, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            cloudImageInfoList.add(ClassifyInfoMapper.cursorToClassifyInfo(cursor));
                        }
                    }
                    if (cloudImageInfoList.size() > 0) {
                        // The read runs inside a transaction, which is marked successful only when
                        // at least one row was read.
                        database.setTransactionSuccessful();
                    }
                    // The finally block closes the cursor, unlocks and ends the transaction before
                    // the list reaches the caller.
                    return cloudImageInfoList;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 此处注意关闭游标，否则可能二次获取游标
                    if (cursor != null) {
                        cursor.close();
                    }
                    CloudDatabaseHelper.readUnlock("cloud_classify_image");
                    database.endTransaction();
                }
            }
        }
        // null, not an empty list, comes back when the table is empty, the database is closed or
        // the read throws.
        return null;
    }

    // 批量更新，可能有风险
    public boolean updateAll(ArrayList<UploadTask> classifyInfos) {
        if (null != database && database.isOpen()) {
            if (null != classifyInfos && classifyInfos.size() >= 1) {
                CloudDatabaseHelper.writeLock("cloud_classify_image");
                boolean result = true;
                try {
                    database.beginTransaction();
                    for (int i = 0; i < classifyInfos.size(); i++) {
                        UploadTask classifyInfo = classifyInfos.get(i);
                        ContentValues cv = ClassifyInfoMapper.classifyInfoToValues(classifyInfo);
                        // The row is matched by task name as classify_str and task state as
                        // classify_type, so a task whose state differs from the stored type
                        // updates nothing.
                        final String where = "classify_str=? AND classify_type=?";
                        String classifyStr = classifyInfo.getTaskName();
                        String classifyType = String.valueOf(classifyInfo.getTaskState());
                        final String[] whereArgs = {classifyStr, classifyType};
                        int resultTemp = database.update("cloud_classify_image", cv, where, whereArgs);
                        // If any update changes zero rows, the whole batch rolls back; with two
                        // tasks where only the second has no match, the first update is undone
                        // too.
                        result = result && (resultTemp > 0);
                    }
                    if (result) {
                        database.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    return false;
                } finally {
                    database.endTransaction();
                    CloudDatabaseHelper.writeUnlock("cloud_classify_image");
                }
                return result;
            }
        }
        return false;
    }

}
