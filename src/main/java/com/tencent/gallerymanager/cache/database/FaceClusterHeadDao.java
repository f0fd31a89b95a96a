/*
 * Caches face-cluster cover rows for one account in the face_cluster_head_info table of the
 * database that CloudDatabaseHelper opens. One process-wide instance keeps that handle, and every
 * query or change takes the table's read or write lock from CloudDatabaseHelper and releases it in
 * finally. A failure in getAllHeads, replaceAll or updateRelation drops and recreates the table
 * through resetTable, so the cache starts again empty. clearInstance must be called before
 * getInstance can bind a different account.
 */
package com.tencent.gallerymanager.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.cloud.database.convert.FaceClusterHeadMapper;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHead;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸分组封面缓存数据库
 */
public class FaceClusterHeadDao {
    /**
     * Null when the instance was built without a context or with an empty account id; every method
     * except resetTable then returns its empty result. After CloudDatabaseHelper.closeDatabase
     * closes the shared handle, isOpen turns false and the methods return the same empty results.
     */
    private SQLiteDatabase database = null;
    private static volatile FaceClusterHeadDao instance;


    private FaceClusterHeadDao(Context context, String openID) {
        if (null != context && !TextUtils.isEmpty(openID)) {
            database = CloudDatabaseHelper.getDatabase(context, openID);
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Uses double-checked locking on the volatile field. The context and openId count only on the
     * first call; later calls return the existing instance whatever account they pass. A null
     * context throws NullPointerException.
     */
    public static FaceClusterHeadDao getInstance(Context context, String openId) {
        if (instance == null) {
            synchronized (FaceClusterHeadDao.class) {
                if (instance == null) {
                    instance = new FaceClusterHeadDao(context.getApplicationContext(), openId);
                }
            }
        }
        return instance;
    }


    /**
     * Drops and recreates the table, losing every cached row. It takes no lock and swallows any
     * exception, including the one a null database raises.
     */
    public void resetTable() {
        try {
            if (database.isOpen()) {
                database.execSQL("DROP TABLE IF EXISTS " + "face_cluster_head_info");
                database.execSQL(FaceClusterHeadMapper.createTableSql);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the database is unusable; otherwise it returns rows ordered by face_id,
     * leaving out rows the mapper turns into null. On an exception it resets the table and returns
     * the rows read so far.
     */
    public ArrayList<FaceClusterHead> getAllHeads() {
        if (database == null || !database.isOpen()) {
            return null;
        }
        Cursor cursor = null;
        ArrayList<FaceClusterHead> list = new ArrayList<>();
        try {
            CloudDatabaseHelper.readLock("face_cluster_head_info");
            String sql = "select * from "
                    + "face_cluster_head_info"
                    + " ORDER BY "
                    + "face_id"
                    + " ASC";
            cursor = database.rawQuery(sql, null);

            FaceClusterHead head;
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    head = FaceClusterHeadMapper.cursorToFaceClusterHead(cursor);
                    if (head != null) {
                        list.add(head);
                    }
                }
            }
        } catch (Exception e) {
            resetTable();
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            CloudDatabaseHelper.readUnlock("face_cluster_head_info");
        }
        return list;
    }

    public int getMaxUpdateTime() {
        if (database == null || !database.isOpen()) {
            return 0;
        }
        Cursor cursor = null;
        int maxTime = 0;
        try {
            CloudDatabaseHelper.readLock("face_cluster_head_info");
            String sql = "select "
                    + "update_time"
                    + " from "
                    + "face_cluster_head_info"
                    + " ORDER BY "
                    + "update_time"
                    + " ASC";
            cursor = database.rawQuery(sql, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // Rows arrive in ascending update_time order, so the value left after the loop
                    // is the largest; for example, 5, 9, 12 gives 12. An empty table or an error
                    // gives 0.
                    maxTime = cursor.getInt(cursor.getColumnIndex("update_time"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            CloudDatabaseHelper.readUnlock("face_cluster_head_info");
        }
        return maxTime;
    }

    public boolean replaceAll(List<FaceClusterHead> heads) {
        if (database == null || !database.isOpen()) {
            return false;
        }
        // Read before the write lock is taken, because getAllHeads takes and releases the read
        // lock itself. Its size is the count the delete below must reach.
        List<FaceClusterHead> datas = getAllHeads();

        boolean isSuccess = false;
        try {
            CloudDatabaseHelper.writeLock("face_cluster_head_info");
            database.beginTransaction();
            if (datas != null && !datas.isEmpty()) {
                // Deleting fewer rows than were read returns false. The finally block then ends
                // the transaction without setTransactionSuccessful, so SQLite rolls it back.
                if (database.delete("face_cluster_head_info",
                        null, null) < datas.size()) {
                    return false;
                }
            }
            isSuccess = true;
            // Null or empty heads leave the table emptied, and that change is committed with true.
            if (heads != null && heads.size() > 0) {
                ContentValues value;
                for (FaceClusterHead head : heads) {
                    if (head == null) {
                        continue;
                    }
                    value = FaceClusterHeadMapper.faceClusterHeadToValues(head);
                    long id = database.insert("face_cluster_head_info", null, value);
                    // A failed insert returns -1. The loop continues, but isSuccess stays false,
                    // so nothing is committed and the old rows remain; for example, 3 old rows and
                    // 2 heads with one failed insert still leave the 3 old rows.
                    if (id < 0) {
                        isSuccess = false;
                    }
                }
            }
            if (isSuccess) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            resetTable();
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
            CloudDatabaseHelper.writeUnlock("face_cluster_head_info");
        }

        return isSuccess;
    }

    /**
     * @return 返回是否修改成功
     */
    public boolean updateRelation(int faceId, String headSha, String name, int relationType) {
        // A negative faceId or an empty headSha returns false without a query. faceId is written
        // into the where clause as a number and headSha is bound as an argument; the result is
        // true when at least one row changed.
        if (database == null || !database.isOpen() || faceId < 0 || TextUtils.isEmpty(headSha)) {
            return false;
        }
        try {
            CloudDatabaseHelper.writeLock("face_cluster_head_info");
            ContentValues values = new ContentValues();
            values.put("relation_type", relationType);
            values.put("name", name);
            long updateCount = database.update("face_cluster_head_info", values,
                    "face_id" + "=" + faceId
                            + " AND " + "head_sha" + "=?"
                    , new String[]{headSha});

            return updateCount > 0;
        } catch (Exception e) {
            resetTable();
            e.printStackTrace();
            return false;
        } finally {
            CloudDatabaseHelper.writeUnlock("face_cluster_head_info");
        }
    }
}
