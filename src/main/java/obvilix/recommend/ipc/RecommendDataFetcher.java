/*
 * Serves recommendation fetches in the core process. fetchRecommendData chooses between a normal
 * network pull, a forced network pull and locally configured offline data, and each path reports
 * its outcome through broadcastResult, either directly or from the pull callback. broadcastResult
 * notifies local IFetchCallbacks and then broadcasts the same values over CoreChannel to
 * FetchResultHandler, and in some cases to FetchCallbackFunction. Delivered content goes through
 * contentTriggerCallBack to service 10003, tagged with the uid of the latest fetch. onCreate must
 * run before any callback is added or removed.
 */
package obvilix.recommend.ipc;

import Protocol.URCMD.RecommendControlAll;
import Protocol.URCMD.RecommendData;
import Protocol.URCMD.SCPushExternalRecommend;

import android.os.Bundle;
import android.text.TextUtils;

import app.push.trigger.FetchCallbackFunction;
import app.push.notify.PushDispatcher;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.data.IDataFetchService;
import com.tencent.qqpimsecure.pushcore.api.data.IFetchCallback;
import com.tencent.qqpimsecure.pushcore.api.handle.IPushHandleService;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.pushcore.common.Base64;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.OfflineJudger;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.common.util.ContentInfoHelper;
import com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil;
import com.tencent.qqpimsecure.pushcore.common.util.NetworkUtil;
import com.tencent.qqpimsecure.pushcore.common.util.PushUtil;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.CoreChannel;
import com.tencent.qqpimsecure.pushcore.connect.request.INotifyDataCallBack;
import com.tencent.qqpimsecure.pushcore.connect.request.NotifyContentProvider;
import com.tencent.qqpimsecure.pushcore.connect.request.PullDataMgr;
import com.tencent.qqpimsecure.pushcore.connect.request.PushConfigsManager;
import com.tencent.qqpimsecure.pushcore.connect.request.PushDataMgr;
import com.tencent.qqpimsecure.pushcore.connect.request.ReportDataManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class RecommendDataFetcher implements IDataFetchService {
    /**
     * Created in onCreate. These local listeners are notified before each cross-process broadcast.
     */
    private CopyOnWriteArrayList<IFetchCallback> fetchCallbacks;
    /**
     * Read and written only inside the runnable posted by set997DataSourceEnable.
     */
    private boolean registered = false;
    /**
     * Overwritten by every fetchRecommendData call and read when content arrives, so content is
     * tagged with the most recent caller's uid.
     */
    private long uid = 0;
    /**
     * Registered with NotifyContentProvider in onCreate, and also called directly by
     * fetchOfflineData with source type 2.
     */
    private NotifyContentProvider.IContentTriggerCallBack contentTriggerCallBack = new NotifyContentProvider.IContentTriggerCallBack() {
        @Override
        public void onReceivedData(int sourceType, List<ContentInfoForPush> contents, int triggerId) {
            if (contents != null) {
                for (ContentInfoForPush contentInfoForPush : contents) {
                    if (contentInfoForPush != null) {
                        ContentInfoForPush.ContentInfo contentInfo = contentInfoForPush.mContentInfo;
                    }
                }
            }
            ((PushDispatcher) PushServiceCenter.getInstance().getService(10003)).pushContentList(sourceType, contents, triggerId, RecommendDataFetcher.this.uid);
        }
    };

    /**
     * Local callbacks run first, and then FetchResultHandler receives the result in other
     * processes.
     */
    private void broadcastResult(int errorCode, int triggerId, int resType, long uid) {
        if (this.fetchCallbacks != null && this.fetchCallbacks.size() > 0) {
            Iterator it = this.fetchCallbacks.iterator();
            while (it.hasNext()) {
                ((IFetchCallback) it.next()).onCallback(errorCode, triggerId, resType);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_error_code", errorCode);
        bundle.putInt("key_trigger_id", triggerId);
        bundle.putInt("key_data_res_type", resType);
        CoreChannel.getInstance().broadcastEvent(FetchResultHandler.class, bundle);
        // The uid-tagged FetchCallbackFunction event is sent only for a positive uid together with
        // a forced pull (resType 6) or a failure. For example, uid 7, resType 1 and error 0 send
        // only the first event, while error 8 sends both.
        if (uid > 0 && (resType == 6 || errorCode != 0)) {
            bundle.putLong("key_uid", uid);
            CoreChannel.getInstance().broadcastEvent(FetchCallbackFunction.class, bundle);
        }
    }

    /**
     * Reports the request start, runs OfflineJudger over the configured data, stamps and reports
     * each usable item with this session id, passes the list to contentTriggerCallBack, and then
     * broadcasts with resType 2.
     */
    private void fetchOfflineData(Map<Integer, String> map, String sessionId, int triggerId, long uid) {
        ReportDataManager.getInstance().addRequestBeginReport(sessionId, 2, triggerId);
        OfflineJudger offlineJudger = new OfflineJudger(sessionId, map);
        int errorCode;
        List contents = offlineJudger.startJudge(triggerId);
        // An empty list dispatches nothing but still counts as success, because only a null list
        // gives error 11.
        if (contents != null) {
            if (!contents.isEmpty()) {
                Iterator it = contents.iterator();
                while (it.hasNext()) {
                    ContentInfoForPush contentInfoForPush = (ContentInfoForPush) it.next();
                    // Items that are null or have no content info stay in the list passed on
                    // below, but they are neither stamped nor reported.
                    if (!(contentInfoForPush == null || contentInfoForPush.mContentInfo == null)) {
                        contentInfoForPush.mSessionId = sessionId;
                        ReportDataManager.getInstance().addNotifyDataResult(17, contentInfoForPush.mSessionId, contentInfoForPush.mTaskId, contentInfoForPush.mContentInfo.mId, contentInfoForPush.mContext, 2, null);
                    }
                }
                this.contentTriggerCallBack.onReceivedData(2, contents, triggerId);
            }
        }
        if (contents == null) {
            errorCode = 11;
        } else {
            errorCode = 0;
        }
        broadcastResult(errorCode, triggerId, 2, uid);
    }

    @Override
    public void addFetchCallback(IFetchCallback callback) {
        // Null and duplicate callbacks are ignored. The list is used without a null check, so
        // onCreate has to run first.
        if (callback != null && !this.fetchCallbacks.contains(callback)) {
            this.fetchCallbacks.add(callback);
        }
    }

    @Override
    public void addNormalReport(int eventType, String taskId, String sessionId, Map<String, String> map) {
        ReportDataManager.getInstance().addNormalReport(eventType, taskId, sessionId, 4, map);
    }

    /**
     * Returns before any network result is known. resType is 1 for a normal pull, 6 for a forced
     * pull and 2 for offline data.
     */
    public void fetchRecommendData(int triggerId, String sessionId, final Map<Integer, String> map, boolean networkAvailable, final boolean offlineEnabled, final boolean isForceFromNetwork, final long uid) {
        INotifyDataCallBack dataCallBack;
        // Stored before branching so that content delivered for this fetch carries this uid.
        this.uid = uid;
        boolean useNetwork;
        // The caller's flag can only rule the network out; the device check runs only when the
        // flag is true.
        if (networkAvailable) {
            useNetwork = NetworkUtil.isNetworkAvaliable();
        } else {
            useNetwork = false;
        }
        // Normal pull. If a pull is already running, error 17 is broadcast instead of starting a
        // second one.
        if (useNetwork && !isForceFromNetwork) {
            if (!PullDataMgr.getInstance().mIsFetching.get()) {
                dataCallBack = new INotifyDataCallBack() {
                    @Override
                    public void onReceivedData(int type, int errorCode, ArrayList<RecommendData> dataList, RecommendControlAll controlAll, int resultTriggerId) {
                        // Results 0 and 8 both end the request here as resType 1 results, with no
                        // fallback.
                        if (errorCode == 0 || errorCode == 8) {
                            RecommendDataFetcher.this.broadcastResult(errorCode, resultTriggerId, 1, uid);
                            return;
                        }
                        // pull failed: fall back to the locally configured data for this trigger
                        if (offlineEnabled && PushConfigsManager.getInstance().getRecommendDataByTrigger(resultTriggerId) != null) {
                            // The fallback takes a new session id from service 10001 rather than
                            // reusing the pull's session, and it reuses the captured map.
                            RecommendDataFetcher.this.fetchOfflineData(map, ((ITriggerService) PushServiceCenter.getInstance().getService(10001)).genSessionId(), resultTriggerId, uid);
                        } else {
                            RecommendDataFetcher.this.broadcastResult(errorCode, resultTriggerId, 1, uid);
                        }
                    }
                };
                NotifyContentProvider.getInstance().startPullData(triggerId, sessionId, map, dataCallBack, false);
                return;
            }
            broadcastResult(17, triggerId, 1, uid);
        } else if (useNetwork) {
            if (!PullDataMgr.getInstance().mIsFetching.get()) {
                // This writes into the caller's map, so the map must be non-null and mutable.
                map.put(Integer.valueOf(48), String.valueOf(true));
                dataCallBack = new INotifyDataCallBack() {
                    @Override
                    public void onReceivedData(int type, int errorCode, ArrayList<RecommendData> dataList, RecommendControlAll controlAll, int resultTriggerId) {
                        // Success and failure alike are broadcast as resType 6, with no offline
                        // fallback.
                        RecommendDataFetcher.this.broadcastResult(errorCode, resultTriggerId, 6, uid);
                    }
                };
                NotifyContentProvider.getInstance().startPullData(triggerId, sessionId, map, dataCallBack, true);
                return;
            }
            broadcastResult(17, triggerId, 6, uid);
        } else {
            // Without offline permission, or with no configured data for the trigger, error 3 is
            // broadcast and the judger never runs.
            ArrayList recommendDataByTrigger = PushConfigsManager.getInstance().getRecommendDataByTrigger(triggerId);
            if (!offlineEnabled || recommendDataByTrigger == null || recommendDataByTrigger.isEmpty()) {
                broadcastResult(3, triggerId, 2, uid);
                return;
            }
            // Key 48 is set to "false" here, the counterpart of the forced pull's "true".
            map.put(Integer.valueOf(48), String.valueOf(false));
            fetchOfflineData(map, sessionId, triggerId, uid);
        }
    }

    @Override
    public void onChannelDataReceived(String data) {
        // Expects JSON whose appData field is Base64 of an SCPushExternalRecommend struct. Only
        // the first converted item, with source type 5, is pushed, as event 8 through service
        // 10003.
        if (!TextUtils.isEmpty(data)) {
            try {
                byte[] decode = Base64.decode(new JSONObject(data).getString("appData"), 0);
                if (decode != null) {
                    if (decode.length > 0) {
                        SCPushExternalRecommend externalRecommend = new SCPushExternalRecommend();
                        JceStructUtil.getJceStruct(decode, externalRecommend, false);
                        if (externalRecommend.recommendList != null) {
                            if (externalRecommend.recommendList.size() > 0) {
                                ContentInfoForPush contentInfoForPush = (ContentInfoForPush) ContentInfoHelper.convert2List(externalRecommend.recommendList, 5).get(0);
                                if (contentInfoForPush != null) {
                                    ContentInfoForPush.ContentInfo contentInfo = contentInfoForPush.mContentInfo;
                                    if (contentInfo != null) {
                                        TextUtils.isEmpty(contentInfo.mUrl);
                                    }
                                }
                                PushBundle pushBundle = PushUtil.genPushData(contentInfoForPush);
                                if (pushBundle != null) {
                                    ((IPushHandleService) PushServiceCenter.getInstance().getService(10003)).handlePushEvent(8, pushBundle.getBusinessId(), pushBundle);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON, a missing appData field and decode failures are caught here and
                // only printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        // Must run before addFetchCallback or removeFetchCallback, which use the list without a
        // null check.
        NotifyContentProvider.getInstance().addCallBack(this.contentTriggerCallBack);
        PushConfigsManager.getInstance().loadConfigs();
        this.fetchCallbacks = new CopyOnWriteArrayList();
    }

    @Override
    public void removeFetchCallback(IFetchCallback callback) {
        if (callback != null) {
            this.fetchCallbacks.remove(callback);
        }
    }

    @Override
    public void set997DataSourceEnable(final boolean enable) {
        // Posting to the worker handler serialises updates to registered. Registration changes
        // only when the state flips, so repeated calls with the same value do nothing beyond the
        // post.
        ObviLixProxy.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (RecommendDataFetcher.this.registered && !enable) {
                    PushDataMgr.getInstance().unRegisterPush();
                } else if (!RecommendDataFetcher.this.registered && enable) {
                    PushDataMgr.getInstance().registerPush();
                }
                RecommendDataFetcher.this.registered = enable;
            }
        });
    }
}
