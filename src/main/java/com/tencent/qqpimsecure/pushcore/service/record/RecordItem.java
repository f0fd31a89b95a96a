package com.tencent.qqpimsecure.pushcore.service.record;

/**
 * One row of outer_push_record: a push shown, with its business, push type and last step.
 */
class RecordItem
{
  long id;
  int bid;
  int sid;
  int pushType;
  long showTime;
  int currentStep;
  long lastModifyTime;
}
