package com.tencent.qqpimsecure.pushcore.api.data;

/**
 * Told the outcome of one fetch started by a trigger.
 */
public interface IFetchCallback {
    void onCallback(int errorCode, int triggerId, int resType);
}
