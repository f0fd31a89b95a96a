/*
 * Implements IPushRecordService by forwarding reads and show records to the shared
 * PushRecordCache, and deletions straight to RecordTable. onCreate must run before any other
 * method: until then cache is null and each forwarding call throws NullPointerException.
 */
package com.tencent.qqpimsecure.pushcore.service.record;

import com.tencent.qqpimsecure.pushcore.api.record.IPushRecordService;

public class PushRecordServiceImpl
  implements IPushRecordService
{
  private PushRecordCache cache;
  
  public void addShowRecord(long paramLong, int paramInt)
  {
    // Records a show with sid 0, push type 196608 and step 4; an id already stored is updated to
    // step 4 instead of inserted.
    this.cache.saveRecord(paramLong, paramInt, 0, 196608, 4);
  }
  
  public int clearRecords(long paramLong)
  {
    // Deletes rows shown before the given time and returns the deleted count; lists the cache
    // already loaded today are left as they are.
    return RecordTable.getInstance().deleteRecordsBefore(paramLong);
  }
  
  public int getClickCountByBid(int paramInt)
  {
    return this.cache.getClickCount(paramInt);
  }
  
  public int getContinuousManualCloseCount(int paramInt)
  {
    return this.cache.getContinuousManualCloseCount(paramInt);
  }
  
  public long getLastClickTimeToday()
  {
    return this.cache.getLastClickTimeToday();
  }
  
  public long getLastShowTime()
  {
    return this.cache.getLastShowTime();
  }
  
  public long getLastShowTimeByBid(int paramInt)
  {
    return this.cache.getLastShowTimeByBid(paramInt);
  }
  
  public int getManualCloseCount(int paramInt)
  {
    return this.cache.getManualCloseCount(paramInt);
  }
  
  public int getShowCountToday()
  {
    return this.cache.getShowCountToday();
  }
  
  public int getShowCountTodayByBid(int paramInt)
  {
    return this.cache.getShowCountTodayByBid(paramInt);
  }
  
  public int getTotalCountByBid(int paramInt)
  {
    return this.cache.getTotalCountByBid(paramInt);
  }
  
  public void onCreate()
  {
    this.cache = PushRecordCache.getInstance();
  }
}
