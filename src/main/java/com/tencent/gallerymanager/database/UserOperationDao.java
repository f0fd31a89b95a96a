/*
 * Records user operations on photos as UserOperationItem rows in the uoperation table, on the
 * handle shared by UserOperationDbHelper. getInstance builds one lazily created singleton. Its
 * private read-write lock lets queryAll readers run together while inserts, deletes and table
 * rebuilds run alone. A throwing single insert or a failed read drops and recreates the table,
 * discarding every stored operation. queryAll returns rows newest first by op_time.
 */
package com.tencent.gallerymanager.database;

import BELVELIA.UserOperationItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserOperationDao {
    private static volatile UserOperationDao instance;
    private SQLiteDatabase database = null;
    /**
     * Private to this instance, so it orders only calls made through this DAO and not other users
     * of the shared handle.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private UserOperationDao(Context context) {
        database = UserOperationDbHelper.openDatabase(context);
    }

    /**
     * Column names, including the camel-cased photoType, must match the CREATE statements in
     * recreateTable and in UserOperationDbHelper.onCreate.
     */
    private ContentValues toValues(UserOperationItem item) {
        ContentValues values = new ContentValues();
        values.put("sha", item.sha);
        values.put("photo_pos", item.photoPos);
        values.put("is_batch", item.isBatch);
        values.put("scene_id", item.sceneId);
        values.put("type_id", item.typeId);
        values.put("op_time", item.opTime);
        values.put("ext", item.ext);
        values.put("photoType", item.photoType);
        values.put("category", item.category);
        return values;
    }

    private UserOperationItem cursorToItem(Cursor cursor) {
        UserOperationItem item = new UserOperationItem();
        item.sha = cursor.getString(cursor.getColumnIndex("sha"));
        item.photoPos = cursor.getInt(cursor.getColumnIndex("photo_pos"));
        item.isBatch = cursor.getInt(cursor.getColumnIndex("is_batch"));
        item.sceneId = cursor.getInt(cursor.getColumnIndex("scene_id"));
        item.typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
        item.opTime = cursor.getInt(cursor.getColumnIndex("op_time"));
        item.ext = cursor.getString(cursor.getColumnIndex("ext"));
        item.photoType = cursor.getInt(cursor.getColumnIndex("photoType"));
        item.category = cursor.getString(cursor.getColumnIndex("category"));
        return item;
    }

    public static UserOperationDao getInstance(Context context) {
        if (instance == null) {
            synchronized (UserOperationDao.class) {
                if (instance == null) {
                    // Stores the application context so the singleton does not hold a short-lived
                    // caller context.
                    instance = new UserOperationDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Can be entered while insertItem already holds the write lock. The write lock is reentrant,
     * so the hold count goes 1→2 here and back to 1 in this finally, and insertItem's finally
     * releases it. A closed handle returns early, but the finally still unlocks.
     */
    private void recreateTable() {
        try {
            lockWrite();
            if (!database.isOpen()) {
                return;
            }
            database.execSQL("DROP TABLE IF EXISTS uoperation");
            // The same schema as UserOperationDbHelper.onCreate. Both must change together.
            database.execSQL("CREATE TABLE  IF NOT EXISTS uoperation(sha TEXT,photo_pos INTEGER,is_batch INTEGER,scene_id INTEGER,type_id INTEGER,ext TEXT,category TEXT,photoType INTEGER,op_time INTEGER);");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            unlockWrite();
        }
    }

    private void lockRead() {
        lock.readLock().lock();
    }

    private void unlockRead() {
        lock.readLock().unlock();
    }

    private void lockWrite() {
        lock.writeLock().lock();
    }

    private void unlockWrite() {
        lock.writeLock().unlock();
    }

    public boolean insertItem(UserOperationItem item) {
        if (database == null) {
            return false;
        } else {
            boolean result = false;
            ContentValues values = toValues(item);
            try {
                lockWrite();
                if (database.isOpen()) {
                    long insert = database.insert("uoperation", null, values);
                    // insert returns -1 rather than throwing on a failed row, which gives false
                    // without a rebuild.
                    result = insert > 0;
                }
            } catch (Exception e) {
                // Only a thrown exception, such as a missing table, wipes and rebuilds the table.
                // The method then returns false.
                recreateTable();
            } finally {
                unlockWrite();
            }

            return result;
        }
    }

    /**
     * Returns how many rows got a positive row id. A null or empty list returns 0.
     */
    public int insertItems(List<UserOperationItem> items) {
        if (database == null) {
            return 0;
        } else if (items != null && items.size() >= 1) {
            int result = 0;

            try {
                lockWrite();
                if (!database.isOpen()) {
                    // Returning inside the try still runs the finally, so the write lock is
                    // released.
                    return 0;
                } else {
                    database.beginTransaction();

                    try {
                        for (UserOperationItem item : items) {
                            // A null element throws here, outside the per-row catch. The batch is
                            // rolled back, the lock released, and the exception reaches the
                            // caller.
                            ContentValues values = toValues(item);

                            try {
                                // Checked again per row because the handle is shared and may be
                                // closed by someone else mid-batch.
                                if (database.isOpen()) {
                                    long row = database.insert("uoperation", null, values);
                                    if (row > 0L) {
                                        ++result;
                                    }
                                }
                            } catch (Exception e) {
                                // A throwing row is logged and skipped; the rest of the batch is
                                // still committed.
                                e.printStackTrace();
                            }
                        }

                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                    return result;
                }
            } finally {
                unlockWrite();
            }
        } else {
            return 0;
        }
    }

    /**
     * Deletes every row. Returns true only if at least one was removed, so an already empty table
     * gives false.
     */
    public boolean clearAll() {
        if (database == null) {
            return false;
        } else {
            boolean result = false;

            try {
                lockWrite();
                if (database.isOpen()) {
                    result = database.delete("uoperation", null, null) > 0;
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                unlockWrite();
            }
        }
    }

    /**
     * Returns null only without a handle. A closed handle gives an empty list.
     */
    public ArrayList<UserOperationItem> queryAll() {
        if (database == null) {
            return null;
        } else {
            ArrayList<UserOperationItem> list = new ArrayList();
            Cursor cursor = null;
            boolean failed = false;

            try {
                String sql = String.format("select * from %s ORDER BY op_time DESC", "uoperation");
                lockRead();
                if (database.isOpen()) {
                    cursor = database.rawQuery(sql, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            UserOperationItem item = cursorToItem(cursor);
                            list.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                // Rows read before the failure stay in the list and are returned after the table
                // is rebuilt.
                failed = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                unlockRead();
            }

            // the write lock can only be taken once the read lock is released
            if (failed) {
                recreateTable();
            }

            return list;
        }
    }
}
