/*
 * Keeps per-user upload task rows in SQLite, using one database handle taken from TaskHistory and
 * running its SQL inside one lock. Callers pass a tableType code that getTableName maps to a
 * table: 2 privacy, 4 transfer station, 6 share album, and anything else the upload table. Writes
 * turn UploadPhotoInfo objects into rows with buildContentValues and run each batch in one
 * transaction. queryAll turns rows back into objects with readPhotoInfo, then fills in missing sha
 * values by hashing the file and writing them back through updateAll. Only type 6 reads or writes
 * the four agent columns.
 */
package com.tencent.gallerymanager.transmitcore.database;

import BELVELIA.AgentInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.fileutil.FileHashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据库操作，确保不会出现并发写入
 */
public class DatabaseLock {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DatabaseLock instance;

    /**
     * Set only in the constructor and may be null if opening failed, so public methods check it
     * first. If TaskHistory later closes this handle, the isOpen checks make the methods return
     * early or skip their work.
     */
    private SQLiteDatabase database = null;
    /**
     * Monitor held around the SQL on database, so transactions started through this instance by
     * different threads do not interleave.
     */
    private final Object lock = new Object();

    private DatabaseLock(Context mCtx, String userId) {
        database = TaskHistory.getDatabase(mCtx, userId);
    }

    /**
     * Maps one UploadPhotoInfo to a row for insert or update, storing booleans as 1 or 0. Tag ids
     * go in as JSON text under classify_ids: tags [3, 7] become {"classify_ids":[3,7]}, and a null
     * or empty list becomes {"classify_ids":[]}.
     */
    private ContentValues buildContentValues(UploadPhotoInfo info, int tableType) {
        ContentValues cv = new ContentValues();
        cv.put("sha", info.fileId);
        cv.put("path", info.path);
        cv.put("size", info.size);
        cv.put("width", info.width);
        cv.put("height", info.height);
        cv.put("taken_date", info.dateTaken);
        cv.put("latitude", info.latitude);
        cv.put("longitude", info.longitude);
        cv.put("orientation", info.orientation);
        cv.put("album_id", info.cloudAlbumId);
        cv.put("upload_type", info.status);
        cv.put("upload_state", info.uploadState);
        cv.put("upload_size", info.uploadedSize);
        cv.put("upload_finish_time", info.finishTime);
        cv.put("upload_add_time", info.addTime);
        cv.put("need_compress", info.isCompressed ? 1 : 0);
        cv.put("relate_sha", info.remark);
        cv.put("relate_path", info.relatePath);
        // If building the JSON throws, classify_ids is left out of the row, so an update keeps the
        // stored value and an insert leaves it NULL.
        if (info.tagIds != null && info.tagIds.size() > 0) {
            JSONObject classifyObj = new JSONObject();
            try {
                JSONArray classifyArray = new JSONArray(info.tagIds);
                classifyObj.put("classify_ids", classifyArray);
                cv.put("classify_ids", classifyObj.toString());
            } catch (Exception e) {
            }
        } else {
            JSONObject classifyObj = new JSONObject();
            try {
                JSONArray classifyArray = new JSONArray();
                classifyObj.put("classify_ids", classifyArray);
                cv.put("classify_ids", classifyObj.toString());
            } catch (Exception e) {
            }

        }
        cv.put("upload_report_flag", info.uploadReportFlag);
        cv.put("compress_quality", info.flags);
        cv.put("auto_backup", info.isBackedUp ? 1 : 0);
        // Only the share album table has the agent columns, and SQLite rejects a row naming a
        // column the table lacks. With no agentInfo, zero and empty values are written so the row
        // is still complete.
        if (tableType == 6) {
            if (info.agentInfo != null) {
                cv.put("need_agent", info.agentInfo.needAgent ? 1 : 0);
                cv.put("agent_type", info.agentInfo.gentType);
                cv.put("agent_uin", info.agentInfo.agentUIN);
                cv.put("groupId", info.agentInfo.groupId);
            } else {
                cv.put("need_agent", 0);
                cv.put("agent_type", 0);
                cv.put("agent_uin", 0L);
                cv.put("groupId", "");
            }
        }
        return cv;
    }

    /**
     * Reads the cursor's current row back into a new object, so the cursor must already be
     * positioned on a row that carries every column named here.
     */
    private UploadPhotoInfo readPhotoInfo(Cursor cursor, int tableType) {
        UploadPhotoInfo uploadPhotoInfo = new UploadPhotoInfo();
        uploadPhotoInfo.fileId = cursor.getString(cursor.getColumnIndex("sha"));
        uploadPhotoInfo.path = cursor.getString(cursor.getColumnIndex("path"));
        uploadPhotoInfo.size = cursor.getLong(cursor.getColumnIndex("size"));
        uploadPhotoInfo.width = cursor.getInt(cursor.getColumnIndex("width"));
        uploadPhotoInfo.height = cursor.getInt(cursor.getColumnIndex("height"));
        uploadPhotoInfo.dateTaken = cursor.getLong(cursor.getColumnIndex("taken_date"));
        uploadPhotoInfo.latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
        uploadPhotoInfo.longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
        uploadPhotoInfo.orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        uploadPhotoInfo.cloudAlbumId = cursor.getInt(cursor.getColumnIndex("album_id"));
        uploadPhotoInfo.status = cursor.getInt(cursor.getColumnIndex("upload_type"));
        uploadPhotoInfo.uploadState = cursor.getInt(cursor.getColumnIndex("upload_state"));
        uploadPhotoInfo.uploadedSize = cursor.getLong(cursor.getColumnIndex("upload_size"));
        uploadPhotoInfo.finishTime = cursor.getLong(cursor.getColumnIndex("upload_finish_time"));
        uploadPhotoInfo.addTime = cursor.getLong(cursor.getColumnIndex("upload_add_time"));
        uploadPhotoInfo.isCompressed = cursor.getInt(cursor.getColumnIndex("need_compress")) != 0;
        uploadPhotoInfo.remark = cursor.getString(cursor.getColumnIndex("relate_sha"));
        uploadPhotoInfo.relatePath = cursor.getString(cursor.getColumnIndex("relate_path"));
        // Starts empty so callers always get a list. If classify_ids is NULL or not valid JSON the
        // error is swallowed, and the list keeps whatever ids were added before the failure.
        uploadPhotoInfo.tagIds = new ArrayList<>();
        String classifyStr = cursor.getString(cursor.getColumnIndex("classify_ids"));
        try {
            JSONObject classifyObj = new JSONObject(classifyStr);
            JSONArray classifyArray = classifyObj.optJSONArray("classify_ids");
            if (classifyArray != null && classifyArray.length() > 0) {
                for (int i = 0; i < classifyArray.length(); i++) {
                    uploadPhotoInfo.tagIds.add(new Integer(classifyArray.getInt(i)));
                }
            }
        } catch (Exception e) {
        }
        uploadPhotoInfo.uploadReportFlag = cursor.getInt(cursor.getColumnIndex("upload_report_flag"));
        uploadPhotoInfo.flags = cursor.getInt(cursor.getColumnIndex("compress_quality"));
        uploadPhotoInfo.isBackedUp = cursor.getInt(cursor.getColumnIndex("auto_backup")) != 0;
        // agentInfo is created only for type 6; for other tables this method does not set it.
        if (tableType == 6) {
            uploadPhotoInfo.agentInfo = new AgentInfo();
            uploadPhotoInfo.agentInfo.needAgent = cursor.getInt(cursor.getColumnIndex("need_agent")) != 0;
            uploadPhotoInfo.agentInfo.gentType = cursor.getInt(cursor.getColumnIndex("agent_type"));
            uploadPhotoInfo.agentInfo.agentUIN = cursor.getLong(cursor.getColumnIndex("agent_uin"));
            uploadPhotoInfo.agentInfo.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        }
        return uploadPhotoInfo;
    }

    /**
     * Clears the singleton so the next getInstance builds a new one and asks TaskHistory for the
     * database again. The database itself is not closed here.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * The userId only matters on the first call after a reset. Later calls return the existing
     * instance whatever user they name.
     */
    public static DatabaseLock getInstance(Context mCtx, String userId) {
        if (instance == null) {
            synchronized (DatabaseLock.class) {
                if (instance == null) {
                    instance = new DatabaseLock(mCtx, userId);
                }
            }
        }
        return instance;
    }

    /**
     * Inserts each item as a new row in one transaction. An error on one row is caught so the
     * others still go in, and errors outside the loop are swallowed too. So true only tells the
     * caller that the list was non-empty and the database was present and open when checked. A
     * null or empty list, or a missing or closed database, gives false.
     */
    public boolean insertAll(List<UploadPhotoInfo> uploadPhotoInfoList, int tableType) {
        if (uploadPhotoInfoList == null || uploadPhotoInfoList.size() <= 0) {
            return false;
        }
        try {
            synchronized (lock) {
                if (database == null || !database.isOpen()) {
                    return false;
                }
                // One transaction makes the batch a single commit. setTransactionSuccessful must
                // run before endTransaction, or the whole batch is rolled back.
                database.beginTransaction();
                try {
                    for (UploadPhotoInfo info : uploadPhotoInfoList) {
                        ContentValues cv = buildContentValues(info, tableType);
                        try {
                            String tableName = getTableName(tableType);
                            database.insert(tableName, null, cv);
                        } catch (Exception e) {

                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return true;
    }

    /**
     * Writes the full column set of each item over the rows matched by its path and album_id, so
     * every matching row gets the same values. An item with no matching row changes nothing,
     * because nothing is inserted. Unlike insertAll, an exception that escapes the transaction
     * returns false.
     */
    public boolean updateAll(List<UploadPhotoInfo> uploadPhotoInfoList, int tableType) {
        if (database == null) {
            return false;
        }
        if (uploadPhotoInfoList == null || uploadPhotoInfoList.size() <= 0) {
            return false;
        }
        try {
            synchronized (lock) {
                if (!database.isOpen()) {
                    return false;
                }
                database.beginTransaction();
                try {
                    for (UploadPhotoInfo info : uploadPhotoInfoList) {
                        ContentValues cv = buildContentValues(info, tableType);

                        String selection = "path=? AND album_id=?";
                        // album_id is bound as text, so 12 becomes "12". SQLite applies the
                        // column's INTEGER affinity to the operand, so it still matches the stored
                        // number.
                        String[] selectionArgs = new String[]{info.path, "" + info.cloudAlbumId};
                        try {
                            database.update(getTableName(tableType), cv, selection, selectionArgs);
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            e.toString();
            return false;
        }
        return true;
    }

    /**
     * Returns the table's rows with the largest upload_add_time first. A null handle gives null,
     * and a closed database gives an empty list.
     */
    public List<UploadPhotoInfo> queryAll(int tableType) {
        List<UploadPhotoInfo> photoInfoList;
        if (database == null) {
            return null;
        }
        photoInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The table name comes only from getTableName, never from caller text, so it is
            // formatted straight into the SQL.
            String SELECT_ALL_SQL = String.format("select * from %s ORDER BY upload_add_time DESC", getTableName(tableType));
            synchronized (lock) {
                if (database.isOpen()) {
                    cursor = database.rawQuery(SELECT_ALL_SQL, null);
                    while (cursor.moveToNext()) {
                        photoInfoList.add(readPhotoInfo(cursor, tableType));
                    }
                }
            }
        } catch (Exception e) {
            // The table could not be read; rebuild it empty.
            synchronized (lock) {
                // The returned list still holds any rows read before the failure, even though the
                // table is now empty.
                try {
                    if (database.isOpen()) {
                        database.execSQL("DROP TABLE IF EXISTS " + getTableName(tableType));
                        // Rebuilds from getCreateSql with the current column set, so every stored
                        // row of that table is lost.
                        database.execSQL(getCreateSql(tableType));
                    }
                } catch (Exception e2) {
                    e2.toString();
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Rows stored without a sha get it computed from the file and written back.
        ArrayList<UploadPhotoInfo> fileList = new ArrayList<>();
        for (UploadPhotoInfo info : photoInfoList) {
            if (TextUtils.isEmpty(info.fileId)) {
                // The new fileId is set on the returned objects even if the write-back below
                // fails; updateAll finds the rows again by path and album_id.
                info.fileId = FileHashUtil.getFileHash(new File(info.path));
                fileList.add(info);
            }
        }
        if (fileList.size() > 0) {
            updateAll(fileList, tableType);
        }
        return photoInfoList;
    }

    /**
     * Deletes by sha and album_id, or by path and album_id when the item has no sha. Errors are
     * swallowed and true is returned in the same way as insertAll.
     */
    public boolean deleteAll(List<UploadPhotoInfo> uploadPhotoInfoList, int tableType) {
        if (database == null) {
            return false;
        }
        if (uploadPhotoInfoList == null || uploadPhotoInfoList.size() <= 0) {
            return false;
        }
        try {
            synchronized (lock) {
                if (!database.isOpen()) {
                    return false;
                }
                database.beginTransaction();
                try {
                    for (UploadPhotoInfo info : uploadPhotoInfoList) {
                        String selection = "sha=? AND album_id=?";
                        String[] selectionArgs = new String[]{
                                info.fileId + "", info.cloudAlbumId + ""};

                        // Concatenating with "" turns a null path into the text "null", which
                        // matches only a row whose path is literally that string.
                        String[] selectionArgs2 = new String[]{info.path + "", info.cloudAlbumId + ""};
                        // Rows without a sha are matched by path instead.
                        if (TextUtils.isEmpty(info.fileId)) {
                            selectionArgs = selectionArgs2;
                            selection = "path=? AND album_id=?";
                        }

                        try {
                            database.delete(getTableName(tableType), selection, selectionArgs);
                        } catch (Exception e) {

                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return true;
    }

    /**
     * Deletes every row in the table whose upload_state equals uploadState; state 3 is bound as
     * "3". Here the null and open checks run inside the lock, not before it.
     */
    public boolean deleteByState(int tableType, int uploadState) {
        synchronized (lock) {
            if (database == null || !database.isOpen()) {
                return false;
            }
            try {
                database.beginTransaction();
                try {
                    String selection = "upload_state=?";
                    String[] selectionArgs = new String[]{uploadState + ""};
                    try {
                        database.delete(getTableName(tableType), selection, selectionArgs);
                    } catch (Exception e) {

                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.toString();
            }
        }
        return true;
    }

    /**
     * Returns the CREATE statement for the same table that getTableName picks for the code,
     * including the fallback to the upload table. queryAll uses it to rebuild a table, so its
     * column lists must stay in step with TaskHistory.onCreate and with what readPhotoInfo reads.
     */
    private String getCreateSql(int tableType) {
        String createTableSql = "CREATE TABLE IF NOT EXISTS table_upload_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER);";
        switch (tableType) {
            case 2:
                createTableSql = "CREATE TABLE IF NOT EXISTS table_privacy_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER);";
                break;
            case 1:
                createTableSql = "CREATE TABLE IF NOT EXISTS table_upload_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER);";
                break;
            case 4:
                createTableSql = "CREATE TABLE IF NOT EXISTS table_transfer_station_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER);";
                break;
            case 6:
                createTableSql = "CREATE TABLE IF NOT EXISTS table_upload_share_album_images(sha TEXT,path TEXT,size LONG,width INTEGER,height INTEGER,taken_date LONG,latitude FLOAT,longitude FLOAT,orientation INTEGER,album_id INTEGER,upload_type INTEGER,upload_state INTEGER,upload_size LONG,upload_finish_time LONG,upload_add_time LONG,need_compress INTEGER,relate_sha TEXT,relate_path TEXT,classify_ids TEXT,upload_report_flag INTEGER,compress_quality INTEGER,auto_backup INTEGER,need_agent INTEGER,agent_type INTEGER,agent_uin LONG,groupId TEXT);";
                break;
        }
        return createTableSql;
    }

    /**
     * Codes other than 2, 4 and 6, including 1 and any unknown value, resolve to
     * table_upload_images.
     */
    private String getTableName(int tableType) {
        String tableName = "table_upload_images";
        switch (tableType) {
            case 2:
                tableName = "table_privacy_images";
                break;
            case 1:
                tableName = "table_upload_images";
                break;
            case 4:
                tableName = "table_transfer_station_images";
                break;
            case 6:
                tableName = "table_upload_share_album_images";
                break;
        }
        return tableName;
    }
}
