/*
 * Keeps an in-memory view of today's push record rows and per-business statistics, loaded from
 * RecordTable and reloaded by refresh once the day changes. Every public method is synchronized
 * and calls refresh first, so the reload and all reads share one lock on the singleton. saveRecord
 * writes through to RecordTable and patches the cached items and statistics in place, so later
 * reads on the same day see the change without another query. The fill methods export statistics
 * into a caller's map under keys derived from the business id.
 */
package com.tencent.qqpimsecure.pushcore.service.record;

import android.util.SparseArray;

import com.tencent.qqpimsecure.pushcore.common.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushRecordCache
{
  /**
   * Today's rows as queryItemsBetween returned them, plus any inserted by saveRecord since the
   * last reload.
   */
  private List<RecordItem> items;
  /**
   * Wall-clock time of the last reload; -1 means never loaded, which is also how refresh knows the
   * collections still have to be created.
   */
  private long lastRefreshTime = -1L;
  /**
   * Statistics keyed by business id; todayShowCount is recomputed from items on each reload.
   */
  private SparseArray<BusinessRecord> records;
  
  private PushRecordCache() {}
  
  // Reloads today's items and the per-business statistics unless already done today
  private void refresh()
  {
    Date localDate = new Date();
    long l1 = DateUtil.getMin(localDate);
    long l2 = DateUtil.getMax(localDate);
    long l3 = this.lastRefreshTime;
    // Skips the reload when the last one happened after the day's lower bound, so only the first
    // call on a new day reads the database.
    if ((l3 > 0L) && (l3 > l1)) {
      return;
    }
    if (l3 < 0L)
    {
      this.records = new SparseArray();
      this.items = new ArrayList();
    }
    else
    {
      this.records.clear();
      this.items.clear();
    }
    // A null result from either query leaves that collection empty instead of failing the reload.
    List<RecordItem> localList1 = RecordTable.getInstance().queryItemsBetween(l1, l2);
    if (localList1 != null) {
      this.items.addAll(localList1);
    }
    List<BusinessRecord> localList2 = RecordTable.getInstance().queryBusinessRecords();
    if (localList2 != null)
    {
      Iterator<BusinessRecord> localIterator1 = localList2.iterator();
      while (localIterator1.hasNext())
      {
        BusinessRecord localBusinessRecord = localIterator1.next();
        // Counts today's items for this business; e.g. three items with this bid give
        // todayShowCount 3, while totalCount keeps the all-time count from the query.
        int i = 0;
        Iterator<RecordItem> localIterator2 = this.items.iterator();
        while (localIterator2.hasNext())
        {
          if (localIterator2.next().bid == localBusinessRecord.bid) {
            i++;
          }
        }
        localBusinessRecord.todayShowCount = i;
        this.records.put(localBusinessRecord.bid, localBusinessRecord);
      }
    }
    // Stamped only after loading, so a reload that throws part way leaves the old stamp and is
    // retried on the next call.
    this.lastRefreshTime = System.currentTimeMillis();
  }
  
  public static PushRecordCache getInstance()
  {
    return SingletonHolder.INSTANCE;
  }
  
  public synchronized long getLastClickTimeToday()
  {
    refresh();
    long l1 = -1L;
    Iterator<RecordItem> localIterator = this.items.iterator();
    while (localIterator.hasNext())
    {
      RecordItem localRecordItem = localIterator.next();
      if (localRecordItem != null)
      {
        int i = localRecordItem.currentStep;
        // Only items at step 3 or 8 count; the result stays -1 when none of today's items qualify.
        if ((i != 3) && (i != 8)) {
          continue;
        }
        if (l1 < localRecordItem.lastModifyTime) {
          l1 = localRecordItem.lastModifyTime;
        }
      }
    }
    return l1;
  }
  
  public synchronized long getLastShowTime()
  {
    refresh();
    // Starts at 0, so with no records the result is 0.
    long l = 0L;
    for (int i = 0; i < this.records.size(); i++)
    {
      BusinessRecord localBusinessRecord = this.records.valueAt(i);
      if ((localBusinessRecord != null) && (localBusinessRecord.lastShowTime > l)) {
        l = localBusinessRecord.lastShowTime;
      }
    }
    return l;
  }
  
  public synchronized long getLastShowTimeByBid(int paramInt)
  {
    refresh();
    // A business with no stored rows yields 0.
    BusinessRecord localBusinessRecord = this.records.get(paramInt);
    if (localBusinessRecord == null) {
      return 0L;
    }
    return localBusinessRecord.lastShowTime;
  }
  
  public synchronized int getShowCountToday()
  {
    refresh();
    this.items.size();
    return this.items.size();
  }
  
  /**
   * Counts from items directly; after a reload this equals BusinessRecord.todayShowCount, and
   * saveRecord raises both for a new item.
   */
  public synchronized int getShowCountTodayByBid(int paramInt)
  {
    refresh();
    int i = 0;
    Iterator<RecordItem> localIterator = this.items.iterator();
    while (localIterator.hasNext())
    {
      if (localIterator.next().bid == paramInt) {
        i++;
      }
    }
    return i;
  }
  
  public synchronized int getTotalCountByBid(int paramInt)
  {
    refresh();
    BusinessRecord localBusinessRecord = this.records.get(paramInt);
    if (localBusinessRecord == null) {
      return 0;
    }
    return localBusinessRecord.totalCount;
  }
  
  // Keys are bid * 100000 + 2; values are minutes since the last show, capped at 999999
  public synchronized void fillElapsedMinutes(Map<Integer, String> paramMap)
  {
    refresh();
    if (this.records.size() > 0)
    {
      for (int i = 0; i < this.records.size(); i++)
      {
        BusinessRecord localBusinessRecord = this.records.valueAt(i);
        int j = localBusinessRecord.bid;
        // Only bids of 1000 and above are exported. The key is int arithmetic, so it stays
        // positive and distinct only for bids up to 21474; e.g. bid 1200 gives key 120000002.
        if (j >= 1000)
        {
          j = j * 100000 + 2;
          // Whole minutes since the last show: a show 90.5 minutes ago gives "90"; a very old or
          // zero lastShowTime is capped at 999999.
          long l1 = (System.currentTimeMillis() - localBusinessRecord.lastShowTime) / 60000L;
          if (l1 > 999999L) {
            l1 = 999999L;
          }
          paramMap.put(j, l1 + "");
        }
      }
    }
  }
  
  // Keys are bid * 100000 + 1; values are today's show counts
  public synchronized void fillShowCounts(Map<Integer, String> paramMap)
  {
    refresh();
    if (this.records.size() > 0)
    {
      for (int i = 0; i < this.records.size(); i++)
      {
        BusinessRecord localBusinessRecord = this.records.valueAt(i);
        int j = localBusinessRecord.bid;
        if (j >= 1000)
        {
          // e.g. bid 1005 with 4 shows today puts key 100500001 with value "4".
          j = j * 100000 + 1;
          paramMap.put(j, localBusinessRecord.todayShowCount + "");
        }
      }
    }
  }
  
  // Keys are bid * 100000 + 3; values are total show counts
  public synchronized void fillTotalCounts(Map<Integer, String> paramMap)
  {
    refresh();
    if (this.records.size() > 0)
    {
      for (int i = 0; i < this.records.size(); i++)
      {
        BusinessRecord localBusinessRecord = this.records.valueAt(i);
        int j = localBusinessRecord.bid;
        if (j >= 1000)
        {
          // Suffixes 1, 2 and 3 keep the three fill methods from overwriting each other's entries
          // for the same bid in one map.
          j = j * 100000 + 3;
          paramMap.put(j, localBusinessRecord.totalCount + "");
        }
      }
    }
  }
  
  public synchronized int getClickCount(int paramInt)
  {
    refresh();
    BusinessRecord localBusinessRecord = this.records.get(paramInt);
    if (localBusinessRecord == null) {
      return 0;
    }
    return localBusinessRecord.clickCount;
  }
  
  public synchronized int getContinuousManualCloseCount(int paramInt)
  {
    refresh();
    BusinessRecord localBusinessRecord = this.records.get(paramInt);
    if (localBusinessRecord == null) {
      return 0;
    }
    return localBusinessRecord.continuousManualCloseCount;
  }
  
  public synchronized int getCountByPushType(int paramInt)
  {
    // Counts only today's cached items, not every stored row.
    refresh();
    int i = 0;
    Iterator<RecordItem> localIterator = this.items.iterator();
    while (localIterator.hasNext()) {
      if (localIterator.next().pushType == paramInt) {
        i++;
      }
    }
    return i;
  }
  
  public synchronized int getManualCloseCount(int paramInt)
  {
    refresh();
    BusinessRecord localBusinessRecord = this.records.get(paramInt);
    if (localBusinessRecord == null) {
      return 0;
    }
    return localBusinessRecord.manualCloseCount;
  }
  
  public synchronized void saveRecord(long paramLong, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    refresh();
    // Looks for the id among today's items first, then in the table, so an id shown on an earlier
    // day is updated rather than inserted again.
    RecordItem localRecordItem = null;
    Iterator<RecordItem> localIterator = this.items.iterator();
    while (localIterator.hasNext())
    {
      RecordItem localRecordItem1 = localIterator.next();
      if (localRecordItem1.id == paramLong)
      {
        localRecordItem = localRecordItem1;
        break;
      }
    }
    if (localRecordItem == null) {
      localRecordItem = RecordTable.getInstance().queryItemById(paramLong);
    }
    if (localRecordItem == null)
    {
      // insertItem stamps showTime with the current time; the new item joins today's list, and a
      // business not seen before gets a fresh BusinessRecord whose counts start from zero.
      RecordItem localRecordItem2 = RecordTable.getInstance().insertItem(paramLong, paramInt1, paramInt2, paramInt3, paramInt4);
      this.items.add(localRecordItem2);
      BusinessRecord localBusinessRecord2 = this.records.get(localRecordItem2.bid);
      if (localBusinessRecord2 == null)
      {
        localBusinessRecord2 = new BusinessRecord();
        localBusinessRecord2.bid = localRecordItem2.bid;
        this.records.put(localBusinessRecord2.bid, localBusinessRecord2);
      }
      localBusinessRecord2.todayShowCount += 1;
      localBusinessRecord2.totalCount += 1;
      localBusinessRecord2.lastShowTime = localRecordItem2.showTime;
    }
    else
    {
      // An item found only in the table, from an earlier day, is updated but not added to items.
      localRecordItem.currentStep = paramInt4;
      localRecordItem.lastModifyTime = System.currentTimeMillis();
      // Step 3 counts a click and resets the run of consecutive closes; step 2 counts a close and
      // lengthens that run. Other steps change only the stored row, and statistics are skipped
      // when the business has no cached record.
      if ((paramInt4 == 3) || (paramInt4 == 2))
      {
        BusinessRecord localBusinessRecord1 = this.records.get(localRecordItem.bid);
        if (localBusinessRecord1 != null)
        {
          if (paramInt4 == 3)
          {
            localBusinessRecord1.clickCount += 1;
            localBusinessRecord1.continuousManualCloseCount = 0;
          }
          else
          {
            localBusinessRecord1.manualCloseCount += 1;
            localBusinessRecord1.continuousManualCloseCount += 1;
          }
          this.records.put(localBusinessRecord1.bid, localBusinessRecord1);
        }
      }
      // Persists the new step and time whichever step was given.
      RecordTable.getInstance().updateItemState(localRecordItem.id, localRecordItem.currentStep, localRecordItem.lastModifyTime);
    }
  }
  
  /**
   * The JVM initializes INSTANCE once, on first access to this holder through getInstance.
   */
  private static abstract interface SingletonHolder
  {
    public static final PushRecordCache INSTANCE = new PushRecordCache();
  }
}
