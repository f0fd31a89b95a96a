/*
 * Decides which recommendation entries may be shown by evaluating each entry's condition tree
 * against a map of parameter values keyed by context id. The constructor merges cached parameters
 * into the caller's map and converts it with PushUtil.getGodWillMap into mParamMap. Before
 * judging, checkAndRequestParam asks trigger service 10001 for any ids the trees need but the map
 * lacks. addBusinessCommonParam then adds per-bid record counters. judgeRecommendControl walks the
 * logicCur, andCond and orCond branches recursively, and matching entries are converted by
 * ContentInfoHelper.convert2List. mParamMap only grows, so one instance keeps parameters from
 * every entry it has judged.
 */
package com.tencent.qqpimsecure.pushcore.common;

import Protocol.GodWill.Value;
import Protocol.URCMD.RecommendContent;
import Protocol.URCMD.RecommendControl;
import Protocol.URCMD.RecommendControlAll;
import Protocol.URCMD.RecommendControlValue;
import Protocol.URCMD.RecommendControlValueOne;
import Protocol.URCMD.RecommendData;

import android.text.TextUtils;

import app.push.trigger.TriggerServiceImpl;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.pushcore.common.util.ContentInfoHelper;
import com.tencent.qqpimsecure.pushcore.common.util.PushUtil;
import com.tencent.qqpimsecure.pushcore.connect.request.PushConfigsManager;
import com.tencent.qqpimsecure.pushcore.connect.request.PushParamCacheManager;
import com.tencent.qqpimsecure.pushcore.connect.request.ReportDataManager;
import com.tencent.qqpimsecure.pushcore.service.record.PushRecordCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OfflineJudger
{
  private String mSessionId;
  private Map<Integer, ArrayList<Value>> mParamMap;

  /**
   * The caller's params map is modified in place. Cached entries are copied into it and override
   * the caller's value for the same key.
   */
  public OfflineJudger(String sessionId, Map<Integer, String> params)
  {
    this.mSessionId = sessionId;
    Map paramCache = PushParamCacheManager.getInstance().getParamCache();
    if ((paramCache != null) && (!paramCache.isEmpty())) {
      params.putAll(paramCache);
    }
    this.mParamMap = PushUtil.getGodWillMap(params);
  }

  /**
   * Adds five counters for one bid from PushRecordCache, each under the key bid * 100000 plus an
   * index. Example: bid 3 uses keys 300001 to 300005. Judging the same bid again overwrites its
   * earlier values.
   */
  private void addBusinessCommonParam(int bid)
  {
    HashMap commonParams = new HashMap();
    // keys are bid * 100000 plus the index of the record value
    int baseKey = bid * 100000;
    commonParams.put(Integer.valueOf(baseKey + 1), PushRecordCache.getInstance().getShowCountTodayByBid(bid) + "");
    // Minutes since the bid was last shown, capped at 999999. Example: a last show 90 seconds ago
    // gives 90000 / 60000 = 1.
    long minutes = Math.min((System.currentTimeMillis() - PushRecordCache.getInstance().getLastShowTimeByBid(bid)) / 60000L, 999999L);
    commonParams.put(Integer.valueOf(baseKey + 2), minutes + "");
    commonParams.put(Integer.valueOf(baseKey + 3), PushRecordCache.getInstance().getTotalCountByBid(bid) + "");
    commonParams.put(Integer.valueOf(baseKey + 4), PushRecordCache.getInstance().getContinuousManualCloseCount(bid) + "");
    commonParams.put(Integer.valueOf(baseKey + 5), PushRecordCache.getInstance().getClickCount(bid) + "");
    // The counters are built as strings and converted by the same helper as the constructor's
    // params, so they compare like any other parameter.
    Map godWillMap = PushUtil.getGodWillMap(commonParams);
    if ((godWillMap != null) && (!godWillMap.isEmpty())) {
      this.mParamMap.putAll(godWillMap);
    }
  }

  /**
   * Collects the missing ids from every entry's tree first, then makes one request to the trigger
   * service and merges the reply into mParamMap.
   */
  private void checkAndRequestParam(List<RecommendData> dataList)
  {
    if ((dataList != null) && (!dataList.isEmpty()))
    {
      ArrayList requestKeys = new ArrayList();
      Iterator iterator = dataList.iterator();
      while (iterator.hasNext())
      {
        RecommendData data = (RecommendData)iterator.next();
        if ((data != null) && (data.control != null))
        {
          RecommendControl control = data.control;
          getRequestParamKey(control.cond, requestKeys);
        }
      }
      Map godWillMap = PushUtil.getGodWillMap(((TriggerServiceImpl)(ITriggerService)PushServiceCenter.getInstance().getService(10001)).buildParamMapFor(requestKeys));
      if ((godWillMap != null) && (!godWillMap.isEmpty())) {
        this.mParamMap.putAll(godWillMap);
      }
    }
  }

  /**
   * Walks the tree depth-first. A leaf id is added only if it is positive, not already in
   * mParamMap and not already collected, so each id is requested once. Example: a node with id 5
   * whose children use 5 and 7, with 7 already known, yields [5].
   */
  private void getRequestParamKey(RecommendControlValue value, ArrayList<Integer> keys)
  {
    if (value == null) {
      return;
    }
    RecommendControlValueOne logicCur = value.logicCur;
    if ((value.logicCur != null) && (logicCur.contextId > 0) && (!this.mParamMap.containsKey(Integer.valueOf(logicCur.contextId))) && (!keys.contains(Integer.valueOf(value.logicCur.contextId)))) {
      keys.add(Integer.valueOf(value.logicCur.contextId));
    }
    if ((value.andCond != null) && (!value.andCond.isEmpty())) {
      Iterator andIterator = value.andCond.iterator();
      while (andIterator.hasNext())
      {
        RecommendControlValue child = (RecommendControlValue)andIterator.next();
        getRequestParamKey(child, keys);
      }
    }
    if ((value.orCond != null) && (!value.orCond.isEmpty())) {
      Iterator orIterator = value.orCond.iterator();
      while (orIterator.hasNext())
      {
        RecommendControlValue child = (RecommendControlValue)orIterator.next();
        getRequestParamKey(child, keys);
      }
    }
  }

  /**
   * A null control, or a root that is only a leaf with contextId 0 and no and/or lists, yields
   * defaultResult. startJudge passes false and startSecondJudge passes true. A control with a null
   * cond goes to the recursive overload, which returns false.
   */
  private boolean judgeRecommendControl(RecommendControl control, boolean defaultResult)
  {
    if (control != null)
    {
      RecommendControlValue cond = control.cond;
      if ((cond != null) && (cond.logicCur != null) && (cond.logicCur.contextId == 0) && (cond.andCond == null) && (cond.orCond == null)) {
        return defaultResult;
      }
      return judgeRecommendControl(cond);
    }
    return defaultResult;
  }

  /**
   * A node's own leaf is combined with its children. andCond needs the leaf result and every child
   * to be true. orCond, applied after that, turns the result true if it or any child is true. A
   * leaf with contextId 0 starts at true when andCond is present, so only the children decide;
   * otherwise it starts at false. Every child is evaluated, even after the outcome is known.
   */
  private boolean judgeRecommendControl(RecommendControlValue value)
  {
    if (value == null) {
      return false;
    }
    boolean result;
    RecommendControlValueOne logicCur = value.logicCur;
    if (logicCur != null)
    {
      if (logicCur.contextId > 0) {
        result = readLogicCur(logicCur);
      } else if (value.andCond != null) {
        result = true;
      } else if (value.orCond != null) {
        result = false;
      } else {
        result = false;
      }
    }
    else {
      result = false;
    }
    if ((value.andCond != null) && (!value.andCond.isEmpty()))
    {
      boolean allTrue = true;
      Iterator andIterator = value.andCond.iterator();
      while (andIterator.hasNext())
      {
        RecommendControlValue child = (RecommendControlValue)andIterator.next();
        if (!judgeRecommendControl(child)) {
          allTrue = false;
        }
      }
      if ((allTrue) && (result)) {
        result = true;
      } else {
        result = false;
      }
    }
    // Applied after the and-step. Example: a leaf with id 0, and-children [true, false] and
    // or-children [true] gives false after the and-step and true after the or-step.
    if ((value.orCond != null) && (!value.orCond.isEmpty()))
    {
      boolean anyTrue = false;
      Iterator orIterator = value.orCond.iterator();
      while (orIterator.hasNext())
      {
        RecommendControlValue child = (RecommendControlValue)orIterator.next();
        if (judgeRecommendControl(child)) {
          anyTrue = true;
        }
      }
      if ((!anyTrue) && (!result)) {
        result = false;
      } else {
        result = true;
      }
    }
    return result;
  }

  /**
   * Returns false when the operator is empty, the id is absent or its value list is empty.
   * Otherwise PushUtil compares only the first value against the condition's value.
   */
  private boolean readLogicCur(RecommendControlValueOne logicCur)
  {
    if (TextUtils.isEmpty(logicCur.opera)) {
      return false;
    }
    if (!this.mParamMap.containsKey(Integer.valueOf(logicCur.contextId))) {
      return false;
    }
    ArrayList values = (ArrayList)this.mParamMap.get(Integer.valueOf(logicCur.contextId));
    if ((values == null) || (values.size() < 1)) {
      return false;
    }
    return PushUtil.compareGodValue(logicCur.contextId, logicCur.opera, (Value)values.get(0), logicCur.value);
  }

  /**
   * With no global control configured, this always allows (true). With one, an empty mParamMap
   * gives false; otherwise PushUtil.judgeRecommendControlAll decides.
   */
  public boolean startAllJudge()
  {
    RecommendControlAll controlAll = PushConfigsManager.getInstance().getControlAll();
    if ((controlAll != null) && (controlAll.controlAll != null))
    {
      if ((this.mParamMap == null) || (this.mParamMap.isEmpty())) {
        return false;
      }
      return PushUtil.judgeRecommendControlAll(controlAll);
    }
    return true;
  }

  /**
   * Judges the configured entries for one trigger. An entry needs non-null content and
   * recommentContext, and its bid counters are added just before its own control is judged. If the
   * config list is empty, report 18 is sent and null is returned.
   */
  public ArrayList<ContentInfoForPush> startJudge(int trigger)
  {
    List dataList = PushConfigsManager.getInstance().getRecommendDataByTrigger(trigger);
    if ((dataList == null) || (dataList.isEmpty()))
    {
      ReportDataManager.getInstance().addNormalReport(18, "", this.mSessionId, 2, null);
      return null;
    }
    ArrayList matched = new ArrayList();
    // Records whether the judging loop ran.
    int i = 0;
    if ((this.mParamMap != null) && (!this.mParamMap.isEmpty()))
    {
      checkAndRequestParam(dataList);
      i = 1;
      Iterator iterator = dataList.iterator();
      while (iterator.hasNext())
      {
        RecommendData data = (RecommendData)iterator.next();
        if ((data != null) && (data.content != null) && (data.recommentContext != null))
        {
          RecommendContent content = data.content;
          addBusinessCommonParam(content.bid);
          if (judgeRecommendControl(data.control, false)) {
            matched.add(data);
          }
        }
      }
    }
    // No match, whether from an empty parameter map or from failed conditions, also sends report
    // 18; convert2List(matched, 2) is still returned.
    if (matched.isEmpty())
    {
      if (i != 0) {
        ReportDataManager.getInstance().addNormalReport(18, "", this.mSessionId, 2, null);
      } else {
        ReportDataManager.getInstance().addNormalReport(18, "", this.mSessionId, 2, null);
      }
    }
    return ContentInfoHelper.convert2List(matched, 2);
  }

  /**
   * Like startJudge, but the caller supplies the entries and the content type. Entries need only
   * non-null content, a missing or trivial control counts as a match, and no report is sent.
   * Returns null for an empty or null list.
   */
  public ArrayList<ContentInfoForPush> startSecondJudge(int type, ArrayList<RecommendData> dataList, RecommendControlAll controlAll)
  {
    if ((dataList == null) || (dataList.isEmpty())) {
      return null;
    }
    ArrayList matched = new ArrayList();
    if ((this.mParamMap != null) && (!this.mParamMap.isEmpty()))
    {
      checkAndRequestParam(dataList);
      Iterator iterator = dataList.iterator();
      while (iterator.hasNext())
      {
        RecommendData data = (RecommendData)iterator.next();
        if ((data != null) && (data.content != null))
        {
          RecommendContent content = data.content;
          addBusinessCommonParam(content.bid);
          if (judgeRecommendControl(data.control, true)) {
            matched.add(data);
          }
        }
      }
    }
    if (matched.isEmpty()) {}
    ArrayList result = ContentInfoHelper.convert2List(matched, type);
    return result;
  }

  /**
   * Same rule as the no-argument startAllJudge, applied to the control passed in instead of the
   * configured one.
   */
  public boolean startAllJudge(RecommendControlAll controlAll)
  {
    if ((controlAll != null) && (controlAll.controlAll != null))
    {
      if ((this.mParamMap == null) || (this.mParamMap.isEmpty())) {
        return false;
      }
      return PushUtil.judgeRecommendControlAll(controlAll);
    }
    return true;
  }
}
