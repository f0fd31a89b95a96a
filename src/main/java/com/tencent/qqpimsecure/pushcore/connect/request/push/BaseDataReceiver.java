/*
 * Abstract base for push data receivers: it holds the INotifyDataCallBack to forward to and leaves
 * the resource type and the handling of received data with its control info to subclasses.
 */
package com.tencent.qqpimsecure.pushcore.connect.request.push;

import Protocol.URCMD.RecommendControlAll;
import Protocol.URCMD.RecommendData;

import com.tencent.qqpimsecure.pushcore.connect.request.INotifyDataCallBack;

import java.util.ArrayList;

public abstract class BaseDataReceiver {
    protected INotifyDataCallBack mDataReceiver = null;

    public void setDataReceiver(INotifyDataCallBack callBack) {
        mDataReceiver = callBack;
    }

    protected abstract int getDataRescType();

    protected abstract void onReceivedData(ArrayList<RecommendData> datas, RecommendControlAll colltrolInfo);
}
