/*
 * Keeps one row per task id in the table from TableNames.getUstdTableName(), holding the account
 * and the write time. insertTaskAccount replaces any row for the task and returns the new row id
 * paired with the tid as a PointsRange. queryAll lists all rows in that shape, and the two delete
 * methods remove rows by row id or by task id.
 */
package app.quota;

import android.content.ContentValues;
import android.database.Cursor;

import tellelix.util.TableNames;

import java.util.ArrayList;
import java.util.List;

public class TaskAccountDao {

    /**
     * Deleting rows with this tid before the insert keeps at most one row per task. Returns null
     * when insert2 gives no positive id. On success, first is the row id cast to int and second is
     * the tid.
     */
    public PointsRange insertTaskAccount(int tid, long accountId) {
        AppContext.getInstance().getDatabase().delete2(TableNames.getUstdTableName(), "tid = " + tid,
                null);
        ContentValues values = new ContentValues();
        values.put("tid", tid);
        // Wall-clock milliseconds at insert time.
        values.put("date", System.currentTimeMillis());
        values.put("account", accountId);

        long id = AppContext.getInstance().getDatabase().insert2(TableNames.getUstdTableName(), values);
        if (id > 0) {
            PointsRange userTaskSetting = new PointsRange();
            userTaskSetting.first = (int) id;
            userTaskSetting.second = tid;

            return userTaskSetting;
        } else {
            return null;
        }
    }

    public List<PointsRange> queryAll() {
        List<PointsRange> userTaskMaxPeriodSettings = new ArrayList<PointsRange>();

        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getDatabase()
                    .query2(TableNames.getUstdTableName(), null, null, null, null);
            if (null != cursor) {
                int idIdx = cursor.getColumnIndex("id");
                int tIdIdx = cursor.getColumnIndex("tid");
                int dateIdx = cursor.getColumnIndex("date");
                int limitIdx = cursor.getColumnIndex("account");

                while (cursor.moveToNext()) {
                    // Each PointsRange holds the row id in first and the tid in second, the same
                    // shape insertTaskAccount returns.
                    PointsRange userTaskSetting = new PointsRange();
                    userTaskSetting.first = cursor.getInt(idIdx);
                    userTaskSetting.second =cursor.getInt(tIdIdx);
                    long date = cursor.getLong(dateIdx);
                    int limit = cursor.getInt(limitIdx);

                    userTaskMaxPeriodSettings.add(userTaskSetting);
                }
            }
        } catch (Throwable e) {
            // Errors are only logged and the rows read so far are returned. Errors from close are
            // ignored as well.
            e.printStackTrace();
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return userTaskMaxPeriodSettings;
    }

    /**
     * Takes the row id, the first field of a PointsRange, not the task id.
     */
    public void deleteById(int taskSettingId) {
        AppContext.getInstance().getDatabase().delete2(TableNames.getUstdTableName(), "id = " + taskSettingId,
                null);
    }

    public void deleteByTaskId(int tid) {
        AppContext.getInstance().getDatabase().delete2(TableNames.getUstdTableName(), "tid = " + tid,
                null);
    }
}
