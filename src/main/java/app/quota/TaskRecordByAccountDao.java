/*
 * Stores GoldSnapshot records per account in the table from TableNames.getFlTableName().
 * insertRecord writes a snapshot, and queryByAccount reads one account's rows back with the row id
 * in score. queryByCoinTypeAndAccount filters that result in memory, and deleteByIds removes rows
 * by the ids taken from score. The field-to-column pairs are fixed: pendingScore is tid, version
 * is period, timestamp is date, expireTime is sdate, data is context, updateTime is accountId and
 * syncTime is coin_type.
 */
package app.quota;

import android.content.ContentValues;
import android.database.Cursor;

import app.gold.model2.GoldSnapshot;
import tellelix.util.TableNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskRecordByAccountDao {
    /**
     * Returns insert2's result. score is not written; the table assigns id, and queries copy it
     * back into score.
     */
    public static long insertRecord(GoldSnapshot record) {
        ContentValues values = new ContentValues();
        values.put("tid", record.pendingScore);
        values.put("period", record.version);
        values.put("date", record.timestamp);
        values.put("sdate", record.expireTime);
        values.put("context", record.data);
        values.put("accountId", record.updateTime);
        // syncTime is stored boxed as a Long.
        values.put("coin_type", Long.valueOf(record.syncTime));

        return AppContext.getInstance().getDatabase().insert2(TableNames.getFlTableName(), values);
    }

    /**
     * Loads every row for the account, then keeps those whose syncTime equals coinType. Returns an
     * empty list, never null, when none match.
     */
    public static List<GoldSnapshot> queryByCoinTypeAndAccount(int coinType, boolean withContext, long accountID) {
        List<GoldSnapshot> records = queryByAccount(withContext, accountID);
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

    public static List<GoldSnapshot> queryByAccount(boolean withContext, long accountID) {
        List<GoldSnapshot> records = new ArrayList<GoldSnapshot>();

        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getDatabase()
                    .query2(TableNames.getFlTableName(), null, "accountId = " + accountID, null, null);
            if (null != cursor) {
                int idIdx = cursor.getColumnIndex("id");
                int tidIdx = cursor.getColumnIndex("tid");
                int periodIdx = cursor.getColumnIndex("period");
                int dateIdx = cursor.getColumnIndex("date");
                int sdateIdx = cursor.getColumnIndex("sdate");
                int contextIdx = cursor.getColumnIndex("context");
                int accountIdIdx = cursor.getColumnIndex("accountId");
                int coinTypeIdx = cursor.getColumnIndex("coin_type");

                while (cursor.moveToNext()) {
                    GoldSnapshot record = new GoldSnapshot();
                    record.score = cursor.getInt(idIdx);
                    record.pendingScore = cursor.getInt(tidIdx);
                    record.version = cursor.getInt(periodIdx);
                    record.timestamp = cursor.getLong(dateIdx);
                    record.expireTime = cursor.getLong(sdateIdx);
                    record.updateTime = cursor.getLong(accountIdIdx);
                    record.syncTime = cursor.getInt(coinTypeIdx);
                    // With withContext false the context blob is not read, and data stays as the
                    // new GoldSnapshot has it.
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

        // A failure is swallowed with no log, so a failed query returns the rows read so far,
        // possibly none, just like an account with no rows.
        return records;
    }

    /**
     * Calls delete2 on the table with no selection, so it deletes rather than only counts. Returns
     * true when delete2 reports more than zero rows.
     */
    public static boolean hasRecords() {
        return 0 < AppContext.getInstance().getDatabase().delete2(TableNames.getFlTableName(), null, null);
    }

    public static boolean deleteByIds(Collection<Integer> ids) {
        // Null or empty input returns false without any database call.
        if (ids == null || ids.size() == 0) {
            return false;
        }

        // Example: ids 3 and 8 give "id=3 OR id=8". needAnd only marks that a term came before,
        // and terms are joined with OR. Returns true when at least one row was deleted.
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

        return AppContext.getInstance().getDatabase().delete2(TableNames.getFlTableName(), sb.toString(),
                null) > 0;
    }

}
