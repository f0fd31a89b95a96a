package com.tencent.qqpimsecure.pushcore.api.record;

import com.tencent.qqpimsecure.pushcore.api.IPushService;

/**
 * Show and click records of pushes (service id 10004).
 */
public interface IPushRecordService extends IPushService {
    void addShowRecord(long time, int businessId);

    int clearRecords(long before);

    int getClickCountByBid(int businessId);

    int getContinuousManualCloseCount(int businessId);

    long getLastClickTimeToday();

    long getLastShowTime();

    long getLastShowTimeByBid(int businessId);

    int getManualCloseCount(int businessId);

    int getShowCountToday();

    int getShowCountTodayByBid(int businessId);

    int getTotalCountByBid(int businessId);
}
