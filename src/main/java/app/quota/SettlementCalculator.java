/*
 * Computes the account-independent settlement for one rule group. Stored records are looked up
 * against the group's rules, keyed by v.a. RuleGate splits them into records counted once per rule
 * and records counted per day over the last seven days. Future records, and day-counted records
 * older than 14 days, are deleted. A new event is added and stored only while its rule still has
 * remaining count. The result is saved under account 0 and passed to the listener on component 1.
 */
package app.quota;

import android.util.SparseArray;

import app.callback2.GoldListener;
import app.gold.model2.GoldSnapshot;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.w;
import tellelix.util.DateUtil;
import tellelix.util.RuleGate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 金币的统计结算消耗
 */
public class SettlementCalculator {

    /**
     * goldEvent may be null, which recomputes without adding anything. The listener call sits
     * after the try, so it also fires when an exception leaves the result partly filled. The
     * empty-rules return skips it.
     */
    public static PointsEntry computeSettlement(int scoreGroupLevel, GoldSnapshot goldEvent) {
        PointsEntry result = new PointsEntry();

        try {
            long ruleId = RewardConfigStore.getInstance().getAccRuleId(0L);
            List<GoldSnapshot> queryOffList = TaskRecordDao.queryAll(false);
            List<v> rules = ProductCache.getItems(ruleId);

            List<w> pointsConsumeList = new ArrayList<>();
            // Returning here deletes no records and does not notify the listener.
            if (rules == null || rules.size() == 0) {
                return new PointsEntry();
            }
            SparseArray<v> desRuleSparseArray = new SparseArray<>();

            for (v item : rules) {
                if (item.i == scoreGroupLevel) {
                    // Only rules whose i equals scoreGroupLevel are kept. If two such rules share
                    // the same a, put keeps the later one.
                    desRuleSparseArray.put(item.a , item);
                }
            }
            int points = 0;
            // 0-7天内有记录的最大天数, -1 表示没有
            int validSettlementDay = -1;
            if (queryOffList == null || queryOffList.size() == 0) {
                //旧数据没有 直接只计算
            } else {
                // 将需要消耗的记录按规则拆分: 符合规则的, 和需按0-7天统计的

                SparseArray<ArrayList<GoldSnapshot>> unRuleAcceptEvents = new SparseArray<>();
                SparseArray<ArrayList<GoldSnapshot>> ruleAcceptEvents = new SparseArray<>();

                for (GoldSnapshot task : queryOffList) {

                    // A record's pendingScore is the key matched against v.a.
                    int ruleItemId = task.pendingScore;

                    v des = desRuleSparseArray.get(ruleItemId);
                    // Skipped records are neither counted nor deleted in this pass.
                    if (des == null) {
                        continue; // 存在乱存记录 增加此处过滤
                    }
                    // Both checks take des.c and the rule id. A record passing neither check is
                    // ignored: not counted and not deleted.
                    if (RuleGate.isRuleAllowed(des.c, ruleItemId)) {

                        ArrayList<GoldSnapshot> taskRecords = ruleAcceptEvents.get(ruleItemId);
                        if (taskRecords == null) {
                            taskRecords  = new ArrayList<>();
                            ruleAcceptEvents.put(ruleItemId, taskRecords);
                        }
                        taskRecords.add(task);
                    } else if (RuleGate.isRuleReached(des.c, ruleItemId)) {
                        ArrayList<GoldSnapshot> taskRecords = unRuleAcceptEvents.get(ruleItemId);
                        if (taskRecords == null) {
                            taskRecords = new ArrayList<>();
                            unRuleAcceptEvents.put(ruleItemId, taskRecords);
                        }
                        taskRecords.add(task);
                    }
                }
                //数据处理结束
                // 此处计算规则临期 相关任务已经在上面过滤过了
                for (int i = 0; i < ruleAcceptEvents.size(); i++) {

                    int ruleItemId = ruleAcceptEvents.keyAt(i);
                    v des = desRuleSparseArray.get(ruleItemId);

                    ArrayList<GoldSnapshot> taskRecords = ruleAcceptEvents.get(ruleItemId);
                    if (des == null || taskRecords == null) {
                        continue;
                    }
                    w consumeItem = new w();
                    consumeItem.a = ruleItemId;

                    // Counts are capped at des.d. With des.b=10 and des.d=3, two records add 20
                    // and leave b=1. Five records add 30 and leave b unset.
                    if (taskRecords.size() < des.d) {
                        points += des.b * taskRecords.size();
                        consumeItem.b = (short) (des.d - taskRecords.size());
                    } else {
                        points += des.b * des.d;
                    }
                    pointsConsumeList.add(consumeItem);

                }

                // 此时 配置的无效规则数据 即 未加入到结算数据中 全部删除即可. 已结算的也删除
                Set<Integer> eventsDeleteSet = new HashSet<>();

                // 0-7天 遍历
                long currentSettlementTs = System.currentTimeMillis();
                for (int i = 0; i < unRuleAcceptEvents.size(); i++) {
                    int ruleItemId = unRuleAcceptEvents.keyAt(i);
                    v des = desRuleSparseArray.get(ruleItemId);
                    // Each index is the day difference from DateUtil.daysBetween, so index 0 holds
                    // records from the current day.
                    int[] dayCountArray = new int[7];
                    ArrayList<GoldSnapshot> taskRecords = unRuleAcceptEvents.get(ruleItemId);
                    if (taskRecords == null) {
                        continue;
                    }
                    if (des == null) {
                        for (GoldSnapshot task : taskRecords) {
                            eventsDeleteSet.add(task.score);
                        }
                        continue;
                    }
                    for (GoldSnapshot task : taskRecords) {
                        // Records at or after now are deleted. Older records count when they fall
                        // on day 0 to 6 and are deleted beyond day 14, so days 7 to 14 are kept
                        // but not counted.
                        if (task.timestamp < currentSettlementTs) {
                            long day = DateUtil.daysBetween(task.timestamp, currentSettlementTs);
                            if ( day >= 0 && day < 7) {
                                dayCountArray[(int) day]++;
                                if (day > validSettlementDay) {
                                    validSettlementDay = (int) day;
                                }
                            }
                            if (day > 14) { // 14天以外的记录 删除
                                eventsDeleteSet.add(task.score);
                            }
                        } else {
                            // 时间晚于当前的数据 需要删除 不符合规则
                            eventsDeleteSet.add(task.score);
                        }
                    }
                    for (int dayIndex = 0; dayIndex < dayCountArray.length; dayIndex++) {

                        int eachDayCount = dayCountArray[dayIndex];

                        // Each day is capped on its own. With des.b=10, des.d=3 and counts
                        // [4,1,0,...], day 0 adds 30 and day 1 adds 10, for 40 in total.
                        points += ((eachDayCount < des.d) ? des.b * eachDayCount : des.b * des.d);
                    }

                    {
                        w consumeItem = new w();
                        consumeItem.a = ruleItemId;

                        // Only today's count sets the remaining slots. For example, des.d=3 with
                        // one record today gives b=2.
                        if (dayCountArray[0] < des.d) { // 当天缺少的次数加入到缺失项
                            consumeItem.b = (short) (des.d - dayCountArray[0]);
                        }
                        pointsConsumeList.add(consumeItem);
                    }
                }
                // Runs only when stored records existed. Records ignored by both RuleGate checks
                // are not in this set.
                TaskRecordDao.deleteByIds(eventsDeleteSet);
            }

            TaskRecordByAccountDao.hasRecords();


            boolean goldEventAccept = false;
            int currentIncreasePoints = 0;
            // 解析本次金币变化
            if (goldEvent != null) {
                // 如果本次变化可以解析 如果在计算以外则忽略
                v des = desRuleSparseArray.get(goldEvent.pendingScore);
                if (des != null) {

                    // If an item is found but its b is already zero, the event adds no points and
                    // is not stored.
                    w itemConsume = PointsEntry.findRecord(goldEvent.pendingScore, pointsConsumeList);
                    if (itemConsume != null) {
                        if (itemConsume.b > 0) {
                            itemConsume.b--;
                            currentIncreasePoints = des.b ;
                            points += currentIncreasePoints;
                            goldEventAccept = true;
                            //insert db
                            TaskRecordDao.insertRecord(goldEvent);
                        }
                    } else {
                        // 此任务首次出现, 新增消耗项
                        itemConsume = new w();
                        itemConsume.a = goldEvent.pendingScore;
                        // The event takes one of des.d slots, so des.d=3 leaves b=2 for later
                        // events.
                        itemConsume.b = (short) (des.d - 1);
                        pointsConsumeList.add(itemConsume);
                        currentIncreasePoints = des.b; // 本次任务金币变化

                        points +=  currentIncreasePoints;
                        goldEventAccept = true;

                        TaskRecordDao.insertRecord(goldEvent);
                    }
                }
                // 本次事件被解析, 被记录 认为是有效的一天
                if (goldEventAccept) {
                    if (validSettlementDay == -1) {
                        // Only an accepted version 1 event, when no stored record was counted,
                        // marks day 0. Otherwise limit stays unset.
                        if (goldEvent.version == 1) { // version 为 1 时按首日计算
                            validSettlementDay = 0;
                        }
                    }
                }
            }


            result.code = currentIncreasePoints;
            result.points = points;
            result.records = pointsConsumeList;
            result.valid = true;
            result.level = scoreGroupLevel;
            if (validSettlementDay != -1) {
                // For example, the oldest counted day 2 gives 7-2-1=4, and day 0 gives 6.
                result.limit = (7 - validSettlementDay - 1);
            }
            // Saved under account 0, matching the getAccRuleId(0L) lookup above.
            RewardConfigStore.getInstance().saveRewardConfig(result, 0, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        GoldListener listener = (GoldListener) AppContext.getInstance().getComponent(1);
        if (listener != null) {
            listener.onScoreChanged(result.level, result.points);
        }
        return result;
    }

}
