/*
 * Keeps usage log records in the software_use_info table of a local SQLite database, shared
 * through one lazily created instance. Each read takes the cross-process read lock and each write
 * takes the write lock, so other processes using the same lock name wait their turn. On first use
 * initDb opens the database and probes its expected columns. If opening or probing fails, it
 * deletes the database through the helper and opens a fresh one, so stored logs are lost rather
 * than left unreadable. Callers add, update, read or clear rows, and failures come back as null, 0
 * or -1 instead of exceptions.
 */
package com.tencent.gallerymanager.report.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.database.CrossProcessLock;

import java.util.ArrayList;
import java.util.List;

public class SoftUseLogStore {
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile SoftUseLogStore instance = null;
    private CrossProcessLock fileLock;
    /**
     * Set to softuseinfo_log.db in the constructor before initDb runs, because the helper is built
     * with this name.
     */
    public String dbName;

    /**
     * Stays null if both open attempts fail; deleteAllLog, getAllLog, getLog2 and updateLog check
     * for this and return null or 0.
     */
    private SQLiteDatabase db = null;
    private Context context = null;
    private SoftUseDbHelper dbHelper;

    private void initDb() {
        if (db == null) {
            // The write lock covers helper creation, the probe and any rebuild, so another process
            // holding the same lock waits until the file is ready.
            fileLock.lockWrite();
            dbHelper = new SoftUseDbHelper(context, dbName, null, 4);
            boolean canQuery;
            Cursor query = null;
            try {
                db = dbHelper.getWritableDatabase();
                // Selecting every expected column with limit "1" checks the schema cheaply; a
                // missing column or table throws and marks the database unusable.
                query = db.query("software_use_info", new String[]{"_id", "feature_id", "net_type", "succ", "lc", "time", "current_time", "paramvalues"}, null, null, null, null, null, "1");
                canQuery = true;
            } catch (Throwable t) {
                canQuery = false;
                new StringBuilder("init() = ").append(t.toString());
            }
            // The probe cursor is closed whether or not the probe succeeded, before any rebuild
            // starts.
            if (null != query) {
                query.close();
            }

            // Rebuild path: openHelper deletes the database, and getWritableDatabase then creates
            // it again through the helper.
            if (db == null || !canQuery) {
                try {
                    openHelper();
                    db = dbHelper.getWritableDatabase();
                } catch (Throwable e) {
                    new StringBuilder("init() 2 t = ").append(e.toString());
                }
            }
            fileLock.unlockWrite();
        }
    }

    /**
     * Private, so instances come only from getInstance; initDb runs here, which means the first
     * getInstance call pays the cost of opening the database.
     */
    private SoftUseLogStore(Context context) {
        this.context = context;
        fileLock = new CrossProcessLock(context, "softuseinfo_file_lock");
        dbName = "softuseinfo_log.db";
        this.initDb();
    }

    /**
     * Only makes sure a helper exists and asks it to delete the database; reopening is left to the
     * caller, as initDb does right after.
     */
    public void openHelper() {
        if (this.dbHelper == null) {
            this.dbHelper = new SoftUseDbHelper(context, this.dbName, null, 4);
        }

        try {
            this.dbHelper.deleteLogDatabase(this.context);
        } catch (Throwable e) {
            new StringBuilder("init() 2 t = ").append(e.toString());
        }

    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static SoftUseLogStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SoftUseLogStore.class) {
                if (instance == null) {
                    instance = new SoftUseLogStore(context);
                }
            }
        }
        return instance;
    }

    private List<SoftUseInfo> cursorToList(Cursor cursor) {
        List<SoftUseInfo> softUseInfoEntityList = new ArrayList<SoftUseInfo>();
        // A null cursor yields null, and a cursor with no rows yields an empty list.
        if (null == cursor) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            return softUseInfoEntityList;
        }
        // Columns are looked up by name on each row, so the column order in the table does not
        // matter.
        while (!cursor.isAfterLast()) {
            SoftUseInfo softUseInfoEntity = new SoftUseInfo();
            softUseInfoEntity.setFeatureId(cursor.getInt(cursor
                    .getColumnIndex("feature_id")));
            softUseInfoEntity.setNetType(cursor.getInt(cursor
                    .getColumnIndex("net_type")));
            softUseInfoEntity.setSucc(cursor.getInt(cursor
                    .getColumnIndex("succ")));
            softUseInfoEntity.setLc(cursor.getString(cursor
                    .getColumnIndex("lc")));
            softUseInfoEntity.setCurrentTime(cursor.getLong(cursor
                    .getColumnIndex("current_time")));
            softUseInfoEntity.setTime(cursor.getInt(cursor
                    .getColumnIndex("time")));
            softUseInfoEntity.setParamValues(cursor.getString(cursor
                    .getColumnIndex("paramvalues")));
            softUseInfoEntityList.add(softUseInfoEntity);
            cursor.moveToNext();
        }
        return softUseInfoEntityList;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which reports -1 on failure; an exception
     * also ends in -1. The "_id" null-column hack lets the insert go ahead even with empty values.
     */
    public long addLog2(final SoftUseInfo softUseInfoEntity) {
        final ContentValues values = new ContentValues();
        values.put("feature_id", softUseInfoEntity.getFeatureId());
        values.put("lc", softUseInfoEntity.getLc());
        values.put("net_type", softUseInfoEntity.getNetType());
        values.put("succ", softUseInfoEntity.getSucc());
        values.put("time", softUseInfoEntity.getTime());
        values.put("current_time", softUseInfoEntity.getCurrentTime());
        values.put("paramvalues", softUseInfoEntity.getParamValues());
        try {
            fileLock.lockWrite();
            return db.insert("software_use_info",
                    "_id", values);
        } catch (Exception e) {
            new StringBuilder("addLog(final SoftUseInfoEntity softUseInfoEntity) e = ").append(e.toString());
        } finally {
            fileLock.unlockWrite();
        }
        return -1L;
    }

    public int deleteAllLog() {
        if (db == null) {
            return 0;
        }
        // A null where clause deletes every row, and the result is the number removed; 0 comes
        // back on error or when the database never opened.
        try {
            fileLock.lockWrite();
            return db.delete("software_use_info", null, null);
        } catch (Exception e) {
            new StringBuilder("deleteAllLog e = ").append(e.toString());
        } finally {
            fileLock.unlockWrite();
        }
        return 0;
    }

    public List<SoftUseInfo> getAllLog() {
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            fileLock.lockRead();
            // All rows are read in the table's natural order and converted while the read lock is
            // still held, before the cursor is closed.
            cursor = db.query("software_use_info",
                    null, null, null, null, null, null, null);
            return cursorToList(cursor);
        } catch (Exception e) {
            new StringBuilder("getAllLog e = ").append(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            fileLock.unlockRead();
        }
        return null;
    }

    public SoftUseInfo getLog2(int[] featureIds) {
        if (null == featureIds) {
            return null;
        }
        if (db == null) {
            return null;
        }
        SoftUseInfo softUseInfoEntity = new SoftUseInfo();
        Cursor cursor = null;
        try {
            fileLock.lockRead();
            // Newest rows come first by _id, so the most recent record whose feature_id is in
            // featureIds wins. For example, featureIds {7, 9} with rows 6 (feature 2) and 5
            // (feature 7) skips row 6 and returns row 5 with logId 5.
            cursor = db.query("software_use_info",
                    null, null, null, null, null, "_id desc", null);

            if (cursor == null) {
                return null;
            }
            // An empty table returns null. A table that has rows but no match falls out of the
            // loop and returns the entity with its default fields and logId 0.
            if (!cursor.moveToFirst()) {
                return null;
            }
            while (!cursor.isAfterLast()) {
                boolean hasIndex = false;
                int featureId = cursor.getInt(cursor
                        .getColumnIndex("feature_id"));
                // Linear scan of featureIds; a feature id listed twice still just sets the flag.
                for (int i = 0; i < featureIds.length; i++) {
                    if (featureId == featureIds[i]) {
                        hasIndex = true;
                    }
                }
                if (!hasIndex) {
                    cursor.moveToNext();
                    continue;
                }
                // _id is copied into logId so updateLog can later target this exact row.
                softUseInfoEntity.setLogId(cursor.getInt(cursor
                        .getColumnIndex("_id")));
                softUseInfoEntity.setFeatureId(cursor.getInt(cursor
                        .getColumnIndex("feature_id")));
                softUseInfoEntity.setNetType(cursor.getInt(cursor
                        .getColumnIndex("net_type")));
                softUseInfoEntity.setSucc(cursor.getInt(cursor
                        .getColumnIndex("succ")));
                softUseInfoEntity.setLc(cursor.getString(cursor
                        .getColumnIndex("lc")));
                softUseInfoEntity.setCurrentTime(cursor.getLong(cursor
                        .getColumnIndex("current_time")));
                softUseInfoEntity.setTime(cursor.getInt(cursor
                        .getColumnIndex("time")));
                softUseInfoEntity.setParamValues(cursor.getString(cursor
                        .getColumnIndex("paramvalues")));
                break;
            }
            return softUseInfoEntity;
        } catch (Exception e) {
            new StringBuilder("getLog(int featureId) e = ").append(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            fileLock.unlockRead();
        }
        return softUseInfoEntity;
    }

    /**
     * synchronized only serialises updateLog calls on this instance; exclusion across processes
     * comes from the write lock. Every column is overwritten from the entity. The result is the
     * number of rows changed, which is 0 when no row has that _id, when the database is missing or
     * when an error occurs.
     */
    public synchronized long updateLog(SoftUseInfo softUseInfoEntity) {
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("feature_id", softUseInfoEntity.getFeatureId());
        values.put("lc", softUseInfoEntity.getLc());
        values.put("net_type", softUseInfoEntity.getNetType());
        values.put("succ", softUseInfoEntity.getSucc());
        values.put("time", softUseInfoEntity.getTime());
        values.put("current_time", softUseInfoEntity.getCurrentTime());
        values.put("paramvalues", softUseInfoEntity.getParamValues());
        try {
            fileLock.lockWrite();
            return db.update("software_use_info",
                    values, "_id=?",
                    new String[]{String.valueOf(softUseInfoEntity.getLogId())});
        } catch (Exception e) {
            new StringBuilder("updateSyncLog e = ").append(e.toString());
        } finally {
            fileLock.unlockWrite();
        }
        return 0;
    }
}
