/*
 * Stores per-module show and click counters in the user_record table, with one row per module_id.
 * recordEnter and recordOpt do the writing. Each takes the write lock and reads the current row
 * through findRecord. It then either inserts a new row with a count of 1, or writes back the
 * stored count plus one with the current time. All instances share one static read-write lock, so
 * the read-then-write of one call cannot interleave with another write from any instance in the
 * process. findRecord and countActiveRecords read under the read lock.
 */
package com.tencent.gallerymanager.promo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.promo.model.TaskSnapshot;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserRecordDao {

    /**
     * The lock is static, so it guards the table across every instance. Because it is reentrant, a
     * thread that holds the write lock can take it again in insertRecord and the update helpers,
     * and can also take the read lock in findRecord.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Stays null if TaskDbHelper returns null. In that case every public method returns false,
     * null or 0 without touching the database.
     */
    private SQLiteDatabase db = null;

    public UserRecordDao(Context context) {

        this.db = TaskDbHelper.getDatabase(context);
    }

    // model to ContentValues
    public static ContentValues toContentValues(TaskSnapshot record) {
        // A null record yields null rather than an empty set of values.
        if (record != null) {
            ContentValues values = new ContentValues();
            values.put("module_id", record.taskId);
            values.put("enter_num", record.showNum);
            values.put("opt_num", record.clickNum);
            values.put("enter_time", record.showTime);
            values.put("opt_time", record.clickTime);
            return values;
        }
        return null;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must first move the cursor
     * onto a row, as findRecord does with moveToNext.
     */
    private TaskSnapshot fromCursor(Cursor cursor) {
        if (null != cursor) {
            int modelId = cursor.getInt(cursor.getColumnIndex("module_id"));
            TaskSnapshot record = new TaskSnapshot(modelId);
            record.showNum = cursor.getInt(cursor.getColumnIndex("enter_num"));
            record.clickNum = cursor.getInt(cursor.getColumnIndex("opt_num"));
            record.showTime = cursor.getLong(cursor.getColumnIndex("enter_time"));
            record.clickTime = cursor.getLong(cursor.getColumnIndex("opt_time"));
            return record;
        }

        return null;
    }

    /**
     * Inserts only when no row with this module_id exists. If one exists, it returns true without
     * writing, so callers see success either way. Any exception is printed and yields false.
     */
    private boolean insertRecord(TaskSnapshot record) {
        if (db == null) {
            return false;
        }

        boolean isSuc = true;
        try {
            lockWrite();
            ContentValues values = toContentValues(record);
            // hasRecord runs while this write lock is held, so no other writer of this class can
            // add the same module_id between the check and the insert.
            if(!hasRecord(record.taskId)) {
                // SQLiteDatabase.insert returns the new row id, or -1 on error, so the > 0 test
                // turns a failed insert into false.
                isSuc = (db.insert("user_record", null, values) > 0);
            }
            return isSuc;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            unlockWrite();
        }
        return false;
    }

    /**
     * Takes no lock of its own and relies on the caller's lock. Returns true when at least one row
     * matches; a query error returns false.
     */
    private boolean hasRecord(int modelId) {
        Cursor cursor = null;
        String sql = String.format("select %s from %s where %s = ?",
                "module_id",
                "user_record",
                "module_id");
        try {
            cursor = db.rawQuery(sql, new String[]{modelId + ""});
            int count = cursor.getCount();
            if (count == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void unlockRead() {
        lock.readLock().unlock();
    }

    private void lockRead() {
        lock.readLock().lock();
    }

    /**
     * Overwrites opt_num with the given value rather than adding to it, and sets opt_time to the
     * current wall-clock milliseconds. Returns true only if at least one row changed, so a missing
     * row gives false. Exceptions are swallowed and give false.
     */
    private boolean updateOptNum(int modelId, int optionNum) {
        if (db == null) {
            return false;
        }
        long result = -1;
        try {
            lockWrite();
            ContentValues values = new ContentValues();
            values.put("opt_num", optionNum);
            values.put("opt_time", System.currentTimeMillis());

            String whereClause = "module_id=?";
            String[] whereArgs = {String.valueOf(modelId)};

            result = db.update("user_record", values, whereClause, whereArgs);
            return result > 0;
        } catch (Exception e) {

        } finally {
            unlockWrite();
        }
        return false;
    }

    /**
     * Works like updateOptNum, but for enter_num and enter_time.
     */
    private boolean updateEnterNum(int modelId, int enterNum) {
        if (db == null) {
            return false;
        }

        long result = -1;
        try {
            lockWrite();
            ContentValues values = new ContentValues();
            values.put("enter_num", enterNum);
            values.put("enter_time", System.currentTimeMillis());

            String whereClause = "module_id=?";
            String[] whereArgs = {String.valueOf(modelId)};

            result = db.update("user_record", values, whereClause, whereArgs);
            return result > 0;
        } catch (Exception e) {

        } finally {
            unlockWrite();
        }

        return false;
    }

    private void unlockWrite() {
        lock.writeLock().unlock();
    }

    private void lockWrite() {
        lock.writeLock().lock();
    }

    /**
     * 记录入口
     * 不存在则插入，存在则更新
     */
    public boolean recordEnter(int modelId) {
        // A module id of 0 is rejected up front, as is a missing database.
        if (db == null || modelId == 0) {
            return false;
        }

        boolean isSuc = true;
        // Holding the write lock across the find and the update makes the read-modify-write atomic
        // against other writers. Without it, two calls could both read showNum 3 and both write 4.
        // With it, a stored showNum of 3 becomes updateEnterNum(modelId, 4).
        lockWrite();
        try {
        TaskSnapshot current = findRecord(modelId);
        if (current == null) {
            // A new row gets showNum 1 and showTime set to now; the click fields are left as the
            // constructor sets them.
            TaskSnapshot record = new TaskSnapshot(modelId);
            record.showTime = System.currentTimeMillis();
            record.showNum = 1;
            isSuc = insertRecord(record);

        } else {
            isSuc = updateEnterNum(modelId, current.showNum + 1);
        }
        } finally {
            unlockWrite();
        }
        return isSuc;
    }

    /**
     * 记录点击
     * 不存在则插入，存在则更新
     */
    public boolean recordOpt(int modelId) {
        if (db == null || modelId == 0) {
            return false;
        }

        boolean isSuc = true;
        // Same locking as recordEnter: for example, a stored clickNum of 2 becomes
        // updateOptNum(modelId, 3).
        lockWrite();
        try {
        TaskSnapshot current = findRecord(modelId);
        if (current == null) {
            TaskSnapshot record = new TaskSnapshot(modelId);
            record.clickTime = System.currentTimeMillis();
            record.clickNum = 1;
            isSuc = insertRecord(record);

        } else {
            isSuc = updateOptNum(modelId, current.clickNum + 1);
        }
        } finally {
            unlockWrite();
        }

        return isSuc;
    }

    /**
     * Returns the first matching row. It returns null when there is no match, when the database is
     * missing, or on a query error. The cursor is closed and the read lock released on every path.
     */
    public TaskSnapshot findRecord(int modelId) {
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            lockRead();
            String sql = String.format("select * from %s where %s=?",
                    "user_record",
                    "module_id");
            cursor = db.rawQuery(sql, new String[]{modelId + ""});
            // The body returns on the first row, so this loop acts as an if and builds at most one
            // snapshot.
            while (cursor != null && cursor.moveToNext()) {
                TaskSnapshot record = fromCursor(cursor);
                return record;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }
        return null;
    }

    /**
     * 统计进入次数或操作次数大于指定值的记录数量
     */
    public int countActiveRecords(int modelId) {
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            lockRead();
            // The argument is a threshold, not an id: it is bound to both placeholders. With an
            // argument of 2, the count covers rows whose enter_num or opt_num is greater than 2.
            // Returns 0 if the database is null or the query fails.
            String sql = String.format("select * from %s where %s>? or %s>?",
                    "user_record",
                    "enter_num",
                    "opt_num");
            cursor = db.rawQuery(sql, new String[]{modelId + "", modelId + ""});
            if (cursor != null) {
                return cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            unlockRead();
        }
        return 0;
    }
}
