/*
 * Reads and writes per-task show and click counters in the task_record table of the database
 * obtained from TaskDbHelper. The public record methods take the shared write lock and look up the
 * existing row through queryTask. They then either insert a new row with a count of one or store
 * the read count plus one with the current time. The private helpers insertTask, updateShow and
 * updateClick take the write lock again, which the reentrant lock allows for the thread already
 * holding it. The record and query methods return false or null rather than throwing when the
 * database could not be opened.
 */
package com.tencent.gallerymanager.promo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gallerymanager.promo.model.TaskInfo;
import com.tencent.gallerymanager.promo.model.TaskStats;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * =====================================================================================
 * <p>
 * Description 任务数据访问
 * <p>
 * =====================================================================================
 */
public class TaskDao {


    /**
     * Null when TaskDbHelper could not open the database; each method that touches it checks this
     * first.
     */
    private SQLiteDatabase database = null;

    /**
     * Static, so every instance shares one lock. A thread holding the read lock cannot take the
     * write lock, so write paths call queryTask only while already holding the write lock.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(); // 读写锁

    public TaskDao(Context context) {
        // TaskDbHelper keeps the opened database in a static field, so every TaskDao instance
        // works on the same connection.
        database = TaskDbHelper.getDatabase(context);
    }


    /* --------------- 工具方法 ---------------*/

    /**
     * 添加读锁
     */
    private void lockRead() {
        lock.readLock().lock();
    }


    /**
     * 解除读锁
     */
    private void unlockRead() {
        lock.readLock().unlock();
    }


    /**
     * 添加写锁
     */
    private void lockWrite() {
        lock.writeLock().lock();
    }

    /**
     * 解除写锁
     */
    private void unlockWrite() {
        lock.writeLock().unlock();
    }


    /**
     * Maps the stored fields of a TaskStats to task_record column names; a null argument gives
     * null. The three expand columns are never set here, so an inserted row leaves them null.
     */
    public static ContentValues toContentValues(TaskStats tData) {
        if (tData != null) {
            ContentValues objContentValues = new ContentValues();
            objContentValues.put("task_id", tData.taskId);
            objContentValues.put("module_id", tData.moduleId);

            objContentValues.put("show_num", tData.showNum);
            objContentValues.put("click_num", tData.clickNum);
            objContentValues.put("accept_num", tData.acceptNum);
            objContentValues.put("refuse_num", tData.refuseNum);


            objContentValues.put("show_time", tData.showTime);
            objContentValues.put("click_time", tData.clickTime);

            objContentValues.put("task_type", tData.taskType);

            return objContentValues;
        } else
            return null;
    }


    /**
     * Reads the row the cursor currently points at, so the caller must move it onto a row first.
     * Every column named here must be in the query, which the select * in queryTask provides.
     * Counters and times are set after construction because the constructor only takes id, module
     * and type.
     */
    private TaskStats fromCursor(Cursor objCursor) {
        if (objCursor != null) {
            int taskId = objCursor.getInt(objCursor.getColumnIndex("task_id"));
            int moduleId = objCursor.getInt(objCursor.getColumnIndex("module_id"));
            int taskType = objCursor.getInt(objCursor.getColumnIndex("task_type"));


            TaskStats objTask = new TaskStats(taskId, moduleId, taskType);

            objTask.showNum = objCursor.getInt(objCursor.getColumnIndex("show_num"));
            objTask.clickNum = objCursor.getInt(objCursor.getColumnIndex("click_num"));
            objTask.acceptNum = objCursor.getInt(objCursor.getColumnIndex("accept_num"));
            objTask.refuseNum = objCursor.getInt(objCursor.getColumnIndex("refuse_num"));

            objTask.showTime = objCursor.getLong(objCursor.getColumnIndex("show_time"));
            objTask.clickTime = objCursor.getLong(objCursor.getColumnIndex("click_time"));

            return objTask;
        } else return null;
    }


    /* --------------- 内部逻辑 ---------------*/

    private boolean insertTask(TaskStats tData) {
        // Inserts only when no row with this task_id exists; an existing row is left as it is and
        // still counts as success. A null argument throws inside the try and ends as false, as
        // does an insert that returns row id -1.
        if (database == null) {
            return false;
        }
        try {
            lockWrite();
            ContentValues objContentValues = toContentValues(tData);
            // taskExists takes no lock of its own and relies on the write lock taken just above.
            boolean bExist = taskExists(tData.taskId);
            boolean isSuccess = true;
            if (!bExist) {
                long rowId = database.insert("task_record", null, objContentValues);
                isSuccess = rowId != -1;
            }
            return isSuccess;
        } catch (Exception e) {

            e.printStackTrace();
            e.getMessage();
        } finally {
            unlockWrite();
        }

        // Reached only after an exception.
        return false;
    }


    /**
     * Volatile so the double-checked read below sees a fully built instance.
     */
    private volatile static TaskDao instance;

    public static TaskDao getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskDao.class) {
                if (instance == null) {
                    // Only the first call's context matters: its application context is handed on,
                    // and later calls ignore their argument.
                    instance = new TaskDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }


    /**
     * Runs its query without locking, so it is only called under the write lock held by
     * insertTask. A query failure counts as the row not existing.
     */
    private boolean taskExists(int taskId) {

        Cursor objCursor = null;
        // The id is bound as a query parameter rather than written into the SQL text.
        String sql = String.format("select %s from %s where %s = ?", "task_id", "task_record", "task_id");
        try {
            objCursor = database.rawQuery(sql, new String[]{taskId + ""});
            if (objCursor.getCount() != 0) {
                return true;
            }
        } catch (Exception e) {

        } finally {
            if (objCursor != null) objCursor.close();
        }

        return false;
    }


    /**
     * 标记为弹窗显示
     */
    private boolean updateShow(int taskId, int showNum) {
        // Overwrites show_num with the given value instead of adding to it, and stamps show_time
        // with the current time. Returns true only when a row for the id was changed, so it gives
        // false when no record exists yet.
        if (database == null) {
            return false;
        }
        try {
            lockWrite();
            ContentValues noticeValues = new ContentValues();
            noticeValues.put("show_num", showNum); // 展示次数
            noticeValues.put("show_time", System.currentTimeMillis());
            String where = "task_id=?";
            String[] whereValue = {String.valueOf(taskId)};
            int result = database.update("task_record", noticeValues, where, whereValue);
            return result > 0;
        } catch (Exception e) {

        } finally {
            unlockWrite();
        }
        return false;
    }


    /**
     * 标记为已点击运行
     */
    private boolean updateClick(int taskId, int clickNum) {
        // Same pattern as updateShow, but for click_num and click_time.
        if (database == null) {
            return false;
        }
        try {
            lockWrite();
            ContentValues noticeValues = new ContentValues();
            noticeValues.put("click_num", clickNum); // 点击次数
            noticeValues.put("click_time", System.currentTimeMillis());
            String where = "task_id=?";
            String[] whereValue = {String.valueOf(taskId)};
            int result = database.update("task_record", noticeValues, where, whereValue);
            return result > 0;
        } catch (Exception e) {

        } finally {
            unlockWrite();
        }
        return false;
    }


    /* --------------- 外部调用  ---------------*/


    /**
     * 记录点击次数与点击时间
     */
    public boolean recordShow(TaskInfo tData) {
        // Updates the click columns. With no stored row it inserts one with click_num 1 and
        // click_time set to now; otherwise it stores the read click_num plus one.
        if (database == null || tData == null) {
            return false;
        }

        boolean bExist = false;
        // The write lock is held across the read and the write below, so no other thread can
        // change the row in between; the count written is based on this read. Example: stored
        // click_num 3 becomes 4.
        try {
            lockWrite();
            TaskStats objTemp = queryTask(tData.taskId);
            if (objTemp != null) {
                bExist = true;
            }
            if (!bExist) {
                // The new row copies id and module from the task; every other counter starts at
                // zero.
                objTemp = new TaskStats(tData);
                objTemp.clickTime = System.currentTimeMillis();
                objTemp.clickNum = 1;
                return insertTask(objTemp);
            } else
                return updateClick(tData.taskId, objTemp.clickNum + 1);
        } finally {
            unlockWrite();
        }
    }


    /**
     * 记录展示次数与展示时间
     */
    public boolean recordClick(TaskInfo tData) {
        // Updates the show columns under the same write lock. With no stored row it inserts one
        // with show_num 1 and show_time set to now; otherwise updateShow stores the read show_num
        // plus one, for example 4 becomes 5.
        if (database == null || tData == null) {
            return false;
        }
        boolean bExist = false;
        try {
            // The write lock is taken before queryTask, which then takes the read lock. A thread
            // holding the write lock may also take the read lock, so this does not block.
            lockWrite();
            TaskStats objTemp = queryTask(tData.taskId);
            if (objTemp != null) {
                bExist = true;
            }
            if (!bExist) {
                objTemp = new TaskStats(tData);
                objTemp.showTime = System.currentTimeMillis();
                objTemp.showNum = 1;
                return insertTask(objTemp);
            } else
                return updateShow(tData.taskId, objTemp.showNum + 1);
        } finally {
            unlockWrite();
        }
    }


    /**
     * 按任务 id 查询
     */
    public TaskStats queryTask(int taskId) {
        // The read lock lets lookups run in parallel while no write is in progress. Returns null
        // when the database is missing, no row matches or the query fails.
        if (database == null) {
            return null;
        }
        TaskStats objTemp = null;
        Cursor objCursor = null;

        try {
            lockRead();
            String sql = String.format("select * from %s where %s=?", "task_record", "task_id");
            objCursor = database.rawQuery(sql, new String[]{taskId + ""});

            // task_id is the primary key, so at most one row matches and only the first row is
            // read.
            if (objCursor != null && objCursor.moveToNext()) {
                objTemp = fromCursor(objCursor);
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // The cursor is closed before the read lock is released.
            if (objCursor != null) objCursor.close();
            unlockRead();
        }

        return objTemp;
    }


}
