/*
 * Computes the per-account settlement for one rule group from that account's rule id and records.
 * Every record whose rule is supported by the task config is counted per day over the last seven
 * days. Records with unsupported rules, future records and records beyond 14 days are deleted. A
 * new event is added and stored while today's remaining count allows. The result is saved under
 * the account id and reported to the listener on component 1, inside the try, so an exception
 * skips the report.
 */
package app.quota;

import android.util.SparseArray;

import app.callback2.GoldListener;
import app.gold.model2.GoldSnapshot;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.w;
import tellelix.util.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 金币的统计结算消耗
 */
public class UserSettlementCalculator {

    /**
     * Returns a blank PointsEntry, without notifying the listener, when the account's rule list is
     * empty. goldEvent may be null to recompute only.
     */
    public static PointsEntry computeSettlement(int scoreGroupLevel, GoldSnapshot goldEvent, long accountId) {
        PointsEntry result = new PointsEntry();

        try {
            long ruleId = RewardConfigStore.getInstance().getAccRuleId(accountId);
            List<GoldSnapshot> queryOffList = TaskRecordByAccountDao.queryByAccount(false, accountId);
            List<v> rules = ProductCache.getItems(ruleId);

            List<w> pointsConsumeList = new ArrayList<>();
            if (rules == null || rules.size() == 0) {
                return new PointsEntry();
            }
            SparseArray<v> desRuleSparseArray = new SparseArray<>();

            for (v item : rules) {
                if (item.i == scoreGroupLevel) {
                    // Only rules in scoreGroupLevel are kept. Duplicate a values keep the later
                    // rule.
                    desRuleSparseArray.put(item.a , item);
                }
            }
            int points = 0;
            // 0-7天内有记录的最大天数, -1 表示没有
            int validSettlementDay = -1;
            if (queryOffList == null || queryOffList.size() == 0) {
                //旧数据没有 直接只计算
            } else {
                // 将启用的任务记录按规则拆分, 未启用的删除

                SparseArray<ArrayList<GoldSnapshot>> ruleAcceptEvents = new SparseArray<>();

                // 临时数据 此处可删除的数据
                Set<Integer> eventDeleteSet = new HashSet<>();

                for (GoldSnapshot task : queryOffList) {

                    int ruleItemId = task.pendingScore;

                    v des = desRuleSparseArray.get(ruleItemId);
                    if (des == null) {
                        // Records with no rule in this group are skipped but not deleted.
                        continue; // 存在乱存记录 增加此处过滤
                    }
                    // Support is judged by des.a against the task config, so every supported
                    // record goes through the daily count below.
                    if (AppContext.getInstance().getTaskConfig().isSupported(des.a)) {
                        ArrayList<GoldSnapshot> taskRecords = ruleAcceptEvents.get(ruleItemId);
                        if (taskRecords == null) {
                            taskRecords  = new ArrayList<>();
                            ruleAcceptEvents.put(ruleItemId, taskRecords);
                        }
                        taskRecords.add(task);
                    }  else {
                        eventDeleteSet.add(task.score);
                    }
                }
                //数据处理结束
                // 此处计算规则临期 相关任务已经在上面过滤过了
                // 此时 配置的无效规则数据 即 未加入到结算数据中 全部删除即可. 已结算的也删除
               // 0-7天 遍历
                long currentSettlementTs = System.currentTimeMillis();
                for (int i = 0; i < ruleAcceptEvents.size(); i++) {
                    int ruleItemId = ruleAcceptEvents.keyAt(i);
                    v des = desRuleSparseArray.get(ruleItemId);
                    int[] dayCountArray = new int[7];
                    ArrayList<GoldSnapshot> taskRecords = ruleAcceptEvents.get(ruleItemId);
                    if (taskRecords == null) {
                        continue;
                    }
                    if (des == null) {
                        for (GoldSnapshot task : taskRecords) {
                            eventDeleteSet.add(task.score);
                        }
                        continue;
                    }
                    for (GoldSnapshot task : taskRecords) {
                        // Records at or after now are deleted. Older ones count on days 0 to 6 of
                        // DateUtil.daysBetween and are deleted beyond day 14, so days 7 to 14 stay
                        // stored but uncounted.
                        if (task.timestamp < currentSettlementTs) {
                            long day = DateUtil.daysBetween(task.timestamp, currentSettlementTs);
                            if ( day >= 0 && day < 7) {
                                dayCountArray[(int) day]++;
                                if (day > validSettlementDay) {
                                    validSettlementDay = (int) day;
                                }
                            }
                            if (day > 14) { // 14天以外的记录 删除
                                eventDeleteSet.add(task.score);
                            }
                        } else {
                            // 时间晚于当前的数据 需要删除 不符合规则
                            eventDeleteSet.add(task.score);
                        }
                    }
                    for (int dayIndex = 0; dayIndex < dayCountArray.length; dayIndex++) {
                        int eachDayCount = dayCountArray[dayIndex];
                        // Each day is capped at des.d. With des.b=5, des.d=2 and counts
                        // [3,2,1,...], the total is 10+10+5=25.
                        points += ((eachDayCount < des.d) ? des.b * eachDayCount : des.b * des.d);
                    }

                    {
                        w consumeItem = new w();
                        consumeItem.a = ruleItemId;

                        // Only day 0 sets the remaining slots. For example, des.d=2 with none
                        // today gives b=2.
                        if (dayCountArray[0] < des.d) { // 当天缺少的次数加入到缺失项
                            consumeItem.b = (short) (des.d - dayCountArray[0]);
                        }
                        pointsConsumeList.add(consumeItem);
                    }

                }
                // Runs only when the account had stored records.
                TaskRecordByAccountDao.deleteByIds(eventDeleteSet);
            }


            boolean goldEventAccept = false;
            int currentIncreasePoints = 0;
            // 解析本次金币变化
            if (goldEvent != null) {
                // 如果本次变化可以解析 如果在计算以外则忽略
                v des = desRuleSparseArray.get(goldEvent.pendingScore);
                if (des != null) {

                    w itemConsume = PointsEntry.findRecord(goldEvent.pendingScore, pointsConsumeList);
                    if (itemConsume != null) {
                        // A found item with b at zero means the event adds nothing and is not
                        // stored.
                        if (itemConsume.b > 0) {
                            itemConsume.b--;
                            currentIncreasePoints = des.b ;
                            points += currentIncreasePoints;
                            goldEventAccept = true;
                            //insert db
                            TaskRecordByAccountDao.insertRecord(goldEvent);
                        }
                    } else {
                        // 此任务首次出现, 新增消耗项
                        itemConsume = new w();
                        itemConsume.a = goldEvent.pendingScore;
                        // The first event for a rule takes one slot, so des.d=2 leaves b=1.
                        itemConsume.b = (short) (des.d - 1);
                        pointsConsumeList.add(itemConsume);
                        currentIncreasePoints = des.b; // 本次任务金币变化

                        points +=  currentIncreasePoints;
                        goldEventAccept = true;

                        TaskRecordByAccountDao.insertRecord(goldEvent);
                    }
                }
                // 本次事件被解析, 被记录 认为是有效的一天
                if (goldEventAccept) {
                    if (validSettlementDay == -1) {
                        // An accepted version 1 event marks day 0 only if no stored record was
                        // counted.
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
                // The oldest counted day sets limit. For example, day 3 gives 7-3-1=3.
                result.limit = (7 - validSettlementDay - 1);
            }
            // Saved under this accountId, matching the getAccRuleId(accountId) lookup.
            RewardConfigStore.getInstance().saveRewardConfig(result, accountId, true);
            // Inside the try, so an exception earlier in the computation skips this notification.
            GoldListener listener = (GoldListener) AppContext.getInstance().getComponent(1);
            if (listener != null) {
                listener.onScoreChanged(result.level, result.points);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

}
