/*
 * Stores coin rules of type v in the table named by TableNames.getTrtTableName(), one row per rule
 * tagged with a rule id. toContentValues is the single mapping from v fields to columns.
 * queryByRuleId maps the same columns back, and replaceRules clears the table and bulk-inserts a
 * new list.
 */
package app.quota;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;

import tellelix.util.TableNames;

import java.util.ArrayList;
import java.util.List;

public class CoinRuleDao {
    /**
     * Maps a to tid, b to coin, c to period, d to max_count and i to coin_type, so other fields of
     * v are not stored. ruleId is written as its own column rather than taken from the rule.
     */
    public static ContentValues toContentValues(v rule, long ruleId) {
        ContentValues values = new ContentValues();

        values.put("tid", rule.a);
        values.put("coin", rule.b);
        values.put("period", rule.c);
        values.put("max_count", rule.d);
        values.put("coin_type", rule.i);
        values.put("rule_id", ruleId);

        return values;
    }

    public List<v> queryByRuleId(long ruleId) {
        List<v> infos = new ArrayList<v>();
        Cursor cursor = null;
        try {
            // ruleId is a long concatenated into the SQL text, so 42 gives "rule_id = 42".
            String selection = "rule_id" + " = " + ruleId;
            cursor = AppContext.getInstance().getDatabase().query2(TableNames.getTrtTableName(), null, selection, null, null);
            if (cursor != null) {
                int idIdx = cursor.getColumnIndex("id");
                int tIdIdx = cursor.getColumnIndex("tid");
                int coinIdx = cursor.getColumnIndex("coin");
                int periodIdx = cursor.getColumnIndex("period");
                int maxCountdx = cursor.getColumnIndex("max_count");
                int coinTypeIdx = cursor.getColumnIndex("coin_type");
                int ruleIdIdx = cursor.getColumnIndex("rule_id");

                while (cursor.moveToNext()) {
                    v info = new v();
                    info.a = cursor.getInt(tIdIdx);
                    info.b = cursor.getInt(coinIdx);
                    info.c = cursor.getInt(periodIdx);
                    info.d = cursor.getInt(maxCountdx);
                    info.i = cursor.getInt(coinTypeIdx);

                    infos.add(info);
                }
            }
        } catch (Throwable e) {
            // A failure is only logged, and the caller gets the rows read so far, possibly an
            // empty list, never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return infos;
    }

    public boolean replaceRules(long ruleId, List<v> rules) {
        // A null or empty list returns false before the table is touched, so the stored rules stay
        // in place.
        if (null == rules || rules.size() <= 0) {
            return false;
        }

        // Rows are built before the try, so a null element throws from toContentValues before the
        // delete runs.
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        for (v info : rules) {
            values.add(toContentValues(info, ruleId));
        }
        //删除旧规则的数据
        try {
            // The delete passes no selection, unlike queryByRuleId, which filters on rule_id.
            AppContext.getInstance().getDatabase().delete2(TableNames.getTrtTableName(),
                    null, null);
            //添加新规则的数据
            AppContext.getInstance().getDatabase().bulkInsert(TableNames.getTrtTableName(), null, values);
        } catch (Throwable e) {
            e.printStackTrace();
            // Returns false if either the delete or the bulk insert throws.
            return false;
        }

        return true;
    }
}
