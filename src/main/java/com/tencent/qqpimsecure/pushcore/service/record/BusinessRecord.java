package com.tencent.qqpimsecure.pushcore.service.record;

/**
 * Per-business counts built from outer_push_record by RecordTable and kept by PushRecordCache.
 */
class BusinessRecord
{
  int bid;
  int totalCount;
  long lastShowTime;
  int todayShowCount;
  int clickCount;
  int manualCloseCount;
  int continuousManualCloseCount;
}
