/*
 * Receives a fetch result: its source, a result code, the recommendations, the control data and
 * the trigger id.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import Protocol.URCMD.RecommendControlAll;
import Protocol.URCMD.RecommendData;

import java.util.ArrayList;

public interface INotifyDataCallBack {
  void onReceivedData(int requestFrom, int resultCode, ArrayList<RecommendData> mRecommandList,
      RecommendControlAll mControlAll, int triggerId);
}
