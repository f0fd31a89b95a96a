/*
 * Stores GoldSnapshot records in the table from TableNames.getAhtTableName(), with no account
 * column. insertRecord writes one snapshot, and queryAll and queryByCoinType read them back with
 * the row id in score. countRecords counts rows with a COUNT(*) query, and deleteByIds removes
 * rows by those ids.
 */
package app.quota;

import android.content.ContentValues;
import android.database.Cursor;

import app.gold.model2.GoldSnapshot;
import tellelix.util.TableNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskRecordDao {
    /**
     * Single-column projection, so the query returns one row holding the row count.
     */
    public static final String[] countProjection = new String[] { "COUNT(*)"};

    /**
     * Writes pendingScore to tid, version to period, timestamp to date, expireTime to sdate, data
     * to context and syncTime to coin_type as a Long. score and updateTime are not stored. Returns
     * insert2's result.
     */
    public static long insertRecord(GoldSnapshot record) {
        ContentValues values = new ContentValues();
        values.put("tid", record.pendingScore);
        values.put("period", record.version);
        values.put("date", record.timestamp);
        values.put("sdate", record.expireTime);
        values.put("context", record.data);
        values.put("coin_type", Long.valueOf(record.syncTime));

        return AppContext.getInstance().getDatabase().insert2(TableNames.getAhtTableName(), values);
    }

    /**
     * Returns 0 when the query throws, yields no cursor or no row, or the count text cannot be
     * parsed, since all errors are swallowed.
     */
    public static int countRecords() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = AppContext.getInstance().getDatabase().query2(TableNames.getAhtTableName(), countProjection, null, null, null);
            if (null != cursor && cursor.moveToNext()) {
                // The count is read as text and parsed, so a table of 12 rows gives "12" and then
                // 12.
                count = Integer.parseInt(cursor.getString(0));
            }
        } catch (Throwable e) {
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Throwable e) {
            }
        }

        return count;
    }

    /**
     * Filters in memory after loading the whole table. Passing withContext false skips reading the
     * blob for every row. Never returns null.
     */
    public static List<GoldSnapshot> queryByCoinType(int coinType, boolean withContext) {
        List<GoldSnapshot> records = queryAll(withContext);
        List<GoldSnapshot> recordsWithCoinType = new ArrayList<GoldSnapshot>();

        if (records != null) {
            for (GoldSnapshot record : records) {
                if (record.syncTime == coinType) {
                    recordsWithCoinType.add(record);
                }
            }
        }

        return recordsWithCoinType;
    }

    /**
     * Reads every row of the table. With withContext false the context column is skipped, and data
     * stays as the new GoldSnapshot has it. Failures are swallowed, and the rows read so far are
     * returned.
     */
    public static List<GoldSnapshot> queryAll(boolean withContext) {
        List<GoldSnapshot> records = new ArrayList<GoldSnapshot>();

        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getDatabase()
                    .query2(TableNames.getAhtTableName(), null, null, null, null);
            if (null != cursor) {
                int idIdx = cursor.getColumnIndex("id");
                int tidIdx = cursor.getColumnIndex("tid");
                int periodIdx = cursor.getColumnIndex("period");
                int dateIdx = cursor.getColumnIndex("date");
                int sdateIdx = cursor.getColumnIndex("sdate");
                int contextIdx = cursor.getColumnIndex("context");
                int coinTypeIdx = cursor.getColumnIndex("coin_type");

                while (cursor.moveToNext()) {
                    GoldSnapshot record = new GoldSnapshot();
                    record.score = cursor.getInt(idIdx);
                    record.pendingScore = cursor.getInt(tidIdx);
                    record.version = cursor.getInt(periodIdx);
                    record.timestamp = cursor.getLong(dateIdx);
                    record.expireTime = cursor.getLong(sdateIdx);
                    record.syncTime = cursor.getInt(coinTypeIdx);
                    if (withContext) {
                        record.data = cursor.getBlob(contextIdx);
                    }

                    records.add(record);
                }
            }
        } catch (Throwable e) {
        } finally {
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return records;
    }

    /**
     * Null or empty ids return false with no database call. Otherwise one selection is built with
     * OR, so ids 4, 9 and 10 give "id=4 OR id=9 OR id=10". Returns true when delete2 reports at
     * least one row removed.
     */
    public static boolean deleteByIds(Collection<Integer> ids) {
        if (ids == null || ids.size() == 0) {
            return false;
        }

        StringBuffer sb = new StringBuffer();
        boolean needAnd = false;
        for (Integer id : ids) {
            if (needAnd) {
                sb.append(" OR ");
            }
            needAnd  = true;
            sb.append("id");
            sb.append("=");
            sb.append(id);
        }

        return AppContext.getInstance().getDatabase().delete2(TableNames.getAhtTableName(), sb.toString(),
                null) > 0;
    }

}
