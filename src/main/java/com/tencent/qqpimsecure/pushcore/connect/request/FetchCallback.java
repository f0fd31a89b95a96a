/*
 * Handles the outcome of one recommendation fetch started by FetchTask. It holds the task and the
 * request that task built, so a retry or a timeout can resend that same request under a fresh id
 * with this same callback. On finish it clears the owner's fetching flag and merges any response
 * into PushConfigsManager. It then passes the result to the task's INotifyDataCallBack, with 6 as
 * the first argument for a pre-pull and 1 otherwise.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import Protocol.URCMD.CSGetExternalRecommend;
import Protocol.URCMD.SCGetExternalRecommend;

import com.tencent.qqpimsecure.pushcore.connect.request.pull.BaseFetcherMgr;

class FetchCallback implements BaseFetcherMgr.IFetchNotifyDataCallBack {
    final FetchTask fetchTask;
    final CSGetExternalRecommend recommend;

    FetchCallback(FetchTask fetchTask, CSGetExternalRecommend reqJce) {
        this.fetchTask = fetchTask;
        this.recommend = reqJce;
    }

    @Override
    public <T> void onRequestFinish(int requestId,
            T callBackObj) {
        // Cleared before the try block so the flag is reset even if the config update or the
        // listener throws; while it is set, FetchTask.run returns without fetching.
        fetchTask.owner.mIsFetching.set(false);
        try {
            if (callBackObj != null) {
                PushConfigsManager
                        .getInstance()
                        .updateConfig(
                                (SCGetExternalRecommend) callBackObj,
                                fetchTask.owner.mTriggerId);
                // The config is merged for any non-null response, but the list and controlAll are
                // passed on only when requestId is 0; otherwise the listener gets nulls.
                if (fetchTask.back != null) {
                    fetchTask.back
                            .onReceivedData(
                                    fetchTask.owner.mIsPrePull ? 6
                                            : 1,
                                    requestId,
                                    requestId == 0 ? ((SCGetExternalRecommend) callBackObj).recommendList
                                            : null,
                                    requestId == 0 ? ((SCGetExternalRecommend) callBackObj).controlAll
                                            : null,
                                    fetchTask.owner.mTriggerId);
                }
            }
            else {
                if (fetchTask.back != null) {
                    fetchTask.back
                            .onReceivedData(fetchTask.owner.mIsPrePull ? 6
                                            : 1,
                                    requestId,
                                    null,
                                    null,
                                    fetchTask.owner.mTriggerId);
                }
            }

        } catch (Throwable e) {
            // Any throwable is printed and swallowed, including a ClassCastException when
            // callBackObj is not an SCGetExternalRecommend.
            e.printStackTrace();
        }

    }

    @Override
    public void onRetry(boolean isDefaultServer,
            BaseFetcherMgr.IFetchNotifyDataCallBack callBack) {
        // Resends the stored request with a 20000 ms timeout, marked as a retry; compatFlag is 1
        // when the default server was used, else 0.
        fetchTask.owner.mFetchActionRetryCounter.incrementAndGet();
        int tmpId = PullDataMgr.keyIdCounter().incrementAndGet();
        fetchTask.owner.requestNotifyDataByShark(tmpId,
                recommend, this,
                20000L,
                true,
                isDefaultServer ? 1
                        : 0);

    }

    @Override
    public void onTimeOut() {
        // Retries only while the owner allows it; this method does not clear mIsFetching.
        if (fetchTask.owner.canRetry2FetchData()) {
            fetchTask.owner.mFetchActionRetryCounter.incrementAndGet();
            int tmpId = PullDataMgr.keyIdCounter().incrementAndGet();
            fetchTask.owner.requestNotifyDataByShark(tmpId,
                    recommend, this,
                    20000L,
                    true, 0);
        }

    }

}
