/*
 * Runnable queued by PullDataMgr.startFetchNotifyData that starts one recommendation fetch. It
 * copies the trigger id, session id and pre-pull flag into the shared owner fields that the stat
 * reports and FetchCallback read. It then builds the request from the key-value map and sends it
 * with a fresh id.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import Protocol.URCMD.CSGetExternalRecommend;

import com.tencent.qqpimsecure.pushcore.common.util.PushUtil;

import java.util.Map;

class FetchTask implements Runnable {
    final PullDataMgr owner;
    final int triggerId;
    final String sessionId;
    final boolean isPrePull;
    final Map map;
    final INotifyDataCallBack back;

    FetchTask(PullDataMgr owner, int triggerId, String sessionId,
            boolean isPrePull, Map map, INotifyDataCallBack back) {
        this.owner = owner;
        this.triggerId = triggerId;
        this.sessionId = sessionId;
        this.isPrePull = isPrePull;
        this.map = map;
        this.back = back;
    }

    @Override
    public void run() {
        // Only one fetch runs at a time; the flag is set below and cleared in
        // FetchCallback.onRequestFinish.
        if (owner.mIsFetching.get()) {
            return;
        }
        owner.mTriggerId = triggerId;
        owner.mSessionId = sessionId;
        owner.mIsPrePull = isPrePull;
        // checkMapVal strips null-valued entries from the map; if none remain the fetch is
        // skipped, though the owner fields above are already updated.
        if (map == null || map.isEmpty()
                || !owner.checkMapVal(map)) {
            return;
        }
        owner.mIsFetching.set(true);
        owner.mFetchActionRetryCounter.set(0);
        final CSGetExternalRecommend reqJce = new CSGetExternalRecommend();
        reqJce.triggerId = owner.mTriggerId ;
        reqJce.clientContext =  PushUtil
                .getGodWillMap(map);
        reqJce.sessionId = sessionId;
        FetchCallback fetchCallback = new FetchCallback(this,
                reqJce);
        int tmpKeyId = PullDataMgr.keyIdCounter().incrementAndGet();

        // The first attempt uses a 10000 ms timeout, is not a retry, and has compatFlag 0.
        owner.requestNotifyDataByShark(tmpKeyId,
                reqJce, fetchCallback,
                10000L, false,
                0);

    }
}
