/*
 * Picks the first item of a candidate content list that its owning business accepts, checks the
 * timing, screen and server-control gates, and hands the resulting PushBundle to CoreMsgHandler;
 * it also routes push events back to the businesses that own them. A business is reached through
 * an in-process IBusinessHandler keyed by id, a single common handler for ids of 1000 and above,
 * or a Channel in another process called through CoreChannel. Content and events with no
 * registered owner are cached and replayed when addBusinessHandler or setCommonBusinessHandler
 * runs, skipping entries older than ten minutes. onCreate must run first because it creates the
 * collections the other methods dereference, and one lock object guards them.
 */
package app.push.notify;

import Protocol.URCMD.RecommendControlAll;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import app.push.trigger.FetchCallbackFunction;
import app.service.ServiceManager;
import app.service.contract.PermissionChecker;
import app.service.contract.Recorder;

import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;
import com.tencent.qqpimsecure.pushcore.api.error.IPushErrorService;
import com.tencent.qqpimsecure.pushcore.api.handle.IBusinessHandler;
import com.tencent.qqpimsecure.pushcore.api.handle.IContentListHandler;
import com.tencent.qqpimsecure.pushcore.api.handle.IEventReceiver;
import com.tencent.qqpimsecure.pushcore.api.handle.IPushHandleService;
import com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle;
import com.tencent.qqpimsecure.pushcore.api.handle.PushBundle;
import com.tencent.qqpimsecure.pushcore.api.trigger.ITriggerService;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoCache;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.common.PushEventCache;
import com.tencent.qqpimsecure.pushcore.common.PushGateLimit;
import com.tencent.qqpimsecure.pushcore.common.util.PushUtil;
import com.tencent.qqpimsecure.pushcore.connect.CoreMsgHandler;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.Channel;
import com.tencent.qqpimsecure.obvilix.connect.multiprocess.CoreChannel;
import com.tencent.qqpimsecure.pushcore.connect.request.PushConfigsManager;
import com.tencent.qqpimsecure.pushcore.connect.request.ReportDataManager;
import com.tencent.qqpimsecure.pushcore.service.record.PushRecordCache;
import com.tencent.qqpimsecure.pushcore.ui.NotificationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushDispatcher implements IPushHandleService {

    /**
     * Every event that gets past the owner check in handlePushEvent is passed to each receiver
     * while the lock is held.
     */
    private List<IEventReceiver> eventReceivers;
    /**
     * Each handler may rewrite the candidate list in place before business filtering;
     * addContentListHandler ignores null and duplicate entries.
     */
    private List<IContentListHandler> contentListHandlers;
    /**
     * Runs before the list handlers, and unlike them its exceptions are caught and printed so
     * filtering goes on.
     */
    @Deprecated
    private IContentListHandler legacyContentListHandler;
    /**
     * Filter channels in other processes, applied in list order; a channel whose request returns
     * null is dropped from this list.
     */
    private List<Channel> channels;

    /**
     * In-process handlers for business ids below 1000; they take priority over a channel bound to
     * the same id.
     */
    private SparseArray<IBusinessHandler> businessHandlers;
    /**
     * Business ids served by a channel in another process; an entry is removed as soon as a
     * request over it returns null.
     */
    private SparseArray<Channel> businessChannels;
    /**
     * Serves every business id of 1000 or more; while it is null, those items and events are
     * cached.
     */
    private IBusinessHandler commonBusinessHandler;

    /**
     * Events whose owner was not registered yet; flushCachedEvents replays them.
     */
    private List<PushEventCache> pendingEventCaches = new ArrayList<>();
    /**
     * Groups of content items that had no owner when filtered; flushCachedContents resubmits each
     * group as a new list.
     */
    private List<ContentInfoCache> pendingContentCaches = new ArrayList<>();

    /**
     * Business ids exempt from every gate in checkPushAllowed, including the server control check.
     */
    private Set<Integer> controlWhiteList;

    /**
     * Set each time a push goes out; isRecentlyPushed blocks another push within 15 seconds of it,
     * and the 0 set by onCreate lets the first push through.
     */
    private long lastPushTime;
    /**
     * True only when the last recorded event had resType 4; clearAllPush sends its request only
     * then.
     */
    private boolean sendClearRequest;

    /**
     * Guards the handler, channel, receiver, whitelist and cache collections shared across these
     * methods.
     */
    private final Object lock = new Object();

    // 判断该信息项是否可推送
    private boolean judgeBusinessLimit(ContentInfoForPush info, List<ContentInfoForPush> willCachePushContentList) {
        if (info == null) {
            return false;
        }
        // Ids from 1000 up all go to the common handler; for example, mBid 1005 with no common
        // handler set is queued for caching and rejected.
        if (info.mBid >= 1000) {
            if (commonBusinessHandler == null) {
                willCachePushContentList.add(info);
                return false;
            }
            return commonBusinessHandler.onJudgeLimit(info.mBid);
        }

        // A local handler is asked first, so a channel bound to the same id is never consulted
        // while one exists.
        if (businessHandlers.indexOfKey(info.mBid) >= 0) {
            return businessHandlers.get(info.mBid).onJudgeLimit(info.mBid);
        }

        // The lock is held across the cross-process call so the lookup, the request and a possible
        // removal all see the same mapping.
        synchronized (lock) {
            if (businessChannels.indexOfKey(info.mBid) >= 0) {
                Bundle args = new Bundle();
                args.putInt("key_check_bid", info.mBid);
                Bundle bundle = CoreChannel.getInstance().sendRequest(JudgeLimitFunction.class, businessChannels.get(info.mBid), args);
                // A null reply is treated as a dead channel: the binding is dropped and the item
                // is rejected without being cached, so later items with this id get cached until
                // the id is bound again.
                if (bundle == null) {
                    businessChannels.remove(info.mBid);
                    return false;
                }
                return bundle.getBoolean("key_result");
            }
        }

        // Reached when neither a handler nor a channel owns the id.
        willCachePushContentList.add(info);
        return false;
    }

    // 判断现在是否能进行推送。
    private boolean checkPushAllowed(int dataResType, String sessionId, int businessId) {
        boolean allowed = false;
        IPushErrorService errorService = (IPushErrorService) PushServiceCenter.getInstance().getService(10005);
        if (!isInControlWhiteList(businessId) && isRecentlyPushed()) {
            errorService.handlePushError(4, dataResType + "#4");
            Map<String, String> addition = new HashMap<>();
            addition.put("ret_code", "3");
            ReportDataManager.getInstance().addNormalReport(21, "", sessionId, dataResType, addition);
        } else if (!isInControlWhiteList(businessId) && !PushGateLimit.getInstance().isScreenOn()) {
            errorService.handlePushError(5, dataResType + "#5");
            Map<String, String> accerAddition = new HashMap<>();
            accerAddition.put("ret_code", "4");
            ReportDataManager.getInstance().addNormalReport(21, "", sessionId, dataResType, accerAddition);
        } else if (!isInControlWhiteList(businessId) && PushGateLimit.getInstance().isScreenLandscape()) {
            errorService.handlePushError(6, dataResType + "#6");
            Map<String, String> accerAddition = new HashMap<>();
            accerAddition.put("ret_code", "5");
            ReportDataManager.getInstance().addNormalReport(21, "", sessionId, dataResType, accerAddition);
        } else {
            // When no control config has been downloaded, getControlAll returns null and the push
            // is allowed.
            if (!isInControlWhiteList(businessId)) {
                RecommendControlAll controlAll = PushConfigsManager.getInstance().getControlAll();
                if (controlAll != null) {
                    allowed = PushUtil.judgeRecommendControlAll(controlAll);
                    if (!allowed) {
                        Map<String, String> addition = new HashMap<>();
                        addition.put("ret_code", "6");
                        ReportDataManager.getInstance().addNormalReport(21, "", sessionId, dataResType, addition);
                    }
                    return allowed;
                }
            }
            allowed = true;
        }
        return allowed;
    }

    // 当注册了业务处理器时，将缓存数据重新推送。
    private void flushCachedContents() {
        List<ContentInfoCache> tempList;
        synchronized (lock) {
            if (pendingContentCaches == null || pendingContentCaches.size() < 1) {
                return;
            }
            tempList = new ArrayList<>(pendingContentCaches);
            pendingContentCaches.clear();
        }
        long time = System.currentTimeMillis();
        for (ContentInfoCache cache : tempList) {
            // Entries older than 600000 ms (ten minutes) are dropped; an entry cached at minute 0
            // and flushed at minute 11 is discarded.
            if (time - cache.mTime > 10 * 60 * 1000) {
                continue;
            }
            // Replays with uid 0 because the cache entry does not keep the caller's uid.
            pushContentList(cache.mDataResType, cache.mContentInfoForPush, cache.mTriggerId, 0);
        }
    }

    /**
     * Uses the same copy, clear and age-out steps as flushCachedContents; each live event goes
     * back through handlePushEvent, which may cache it again.
     */
    private void flushCachedEvents() {
        List<PushEventCache> tempList;
        synchronized (lock) {
            if (pendingEventCaches == null || pendingEventCaches.size() < 1) {
                return;
            }
            tempList = new ArrayList<>(pendingEventCaches);
            pendingEventCaches.clear();
        }
        long time = System.currentTimeMillis();
        for (PushEventCache cache : tempList) {
            if (time - cache.mTime > 10 * 60 * 1000) {
                continue;
            }
            handlePushEvent(cache.mResType, cache.mBusinessId, cache.mPushBundle);
        }
    }

    /**
     * Delivers the outcome to FetchCallbackFunction through a CoreChannel broadcast;
     * pushContentList uses it for failure codes 13 to 16 and also for code 1000 after a successful
     * dispatch.
     */
    private void broadcastPushFailure(int errorCode, int triggerId, int dataResType, long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_error_code", errorCode);
        bundle.putInt("key_trigger_id", triggerId);
        bundle.putInt("key_data_res_type", dataResType);
        bundle.putLong("key_uid", uid);
        CoreChannel.getInstance().broadcastEvent(FetchCallbackFunction.class, bundle);
    }

    /**
     * The null check runs outside the lock, and the set is null only before onCreate.
     */
    private boolean isInControlWhiteList(int businessId) {
        if (controlWhiteList != null)
            synchronized (lock) {
                if (controlWhiteList.contains(businessId)) {
                    return true;
                }
            }
        return false;
    }

    // 判断是否有浮窗、透明Activity、Toast权限
    private void applyWindowUsability(PushBundle pushBundle) {
        PermissionChecker checker = ServiceManager.getService(PermissionChecker.class);
        RecommendControlAll controlAll = PushConfigsManager.getInstance().getControlAll();
        if (controlAll != null) {
            Integer integer = controlAll.controlAll.get(45);
            pushBundle.setActivityWindowUsability(PushRecordCache.getInstance().getCountByPushType(3)
                    < (integer == null ? 10 : integer));
        }
        // A permission result of 0 counts as granted.
        pushBundle.setFloatWindowUsability(checker.checkPermission(5) == 0);
        pushBundle.setTypeToastUsability(checker.checkPermission(37) == 0);
        // Stamps the current time as the push id, which handlePushEvent later reads as the record
        // key.
        pushBundle.getDataBundle().putLong("key_push_id", System.currentTimeMillis());
    }

    /**
     * 把信息流交给各处理器及跨进程通道过滤，并返回第一个可推送的信息项。
     */
    private ContentInfoForPush filterContentList(int dataResType, List<ContentInfoForPush> contentList, StringBuilder errorStringBuilder, int triggerId) {

        // The list handlers and channels run under the lock so registrations cannot change partway
        // through the pass.
        synchronized (lock) {
            if (legacyContentListHandler != null) {
                try {
                    legacyContentListHandler.handleContentList(contentList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (contentListHandlers != null && contentListHandlers.size() > 0) {
                for (IContentListHandler handler : contentListHandlers) {
                    if (handler != null) {
                        handler.handleContentList(contentList);
                    }
                }
            }

            // The channels are chained: the caller's list is emptied, each channel gets the
            // previous channel's output, and the survivors are copied back into the caller's list.
            // For example, if A turns [x,y,z] into [x,y], then B receives [x,y].
            if (!channels.isEmpty()) {
                ArrayList list = new ArrayList<>(contentList);
                contentList.clear();
                Iterator<Channel> iterator = channels.iterator();
                while (iterator.hasNext()) {
                    Channel channel = iterator.next();
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("key_content_list", list);
                    Bundle result = CoreChannel.getInstance().sendRequest(ContentListFunction.class, channel, data);
                    // A failed channel is removed through the iterator and the current list passes
                    // unchanged to the next channel.
                    if (result == null) {
                        iterator.remove();
                        continue;
                    }
                    list = result.getParcelableArrayList("key_content_list");
                }
                // If a reply lacks the key, list becomes null and contentList stays empty, so no
                // item can be chosen.
                if (list != null) {
                    contentList.addAll(list);
                }
            }
        }

        ContentInfoForPush resultInfo = null;
        List<ContentInfoForPush> cachePushContentList = new ArrayList<>();
        // Items are judged in order and the first accepted one wins. Each item judged before it
        // adds "#bid#" to errorStringBuilder, so bids 3 (rejected) then 7 (accepted) yield "#3#".
        // Items after the winner are neither judged nor cached.
        for (ContentInfoForPush info : contentList) {
            if (judgeBusinessLimit(info, cachePushContentList)) {
                // 找到第一个可以推送的信息项。
                resultInfo = info;
                break;
            }
            errorStringBuilder.append("#").append(info.mBid).append("#");
        }

        // All ownerless items from this pass are stored as one entry with the trigger id and
        // current time, to be resubmitted together later.
        if (cachePushContentList.size() > 0) {
            ContentInfoCache cache = new ContentInfoCache();
            cache.mDataResType = dataResType;
            cache.mContentInfoForPush = cachePushContentList;
            cache.mTriggerId = triggerId;
            cache.mTime = System.currentTimeMillis();
            synchronized (lock) {
                if (pendingContentCaches == null) {
                    pendingContentCaches = new ArrayList<>();
                }
                pendingContentCaches.add(cache);
            }
        }

        return resultInfo;
    }

    private boolean isRecentlyPushed() {
        // Reads the field into a local copy once so a single value is compared.
        long lastPushTime = this.lastPushTime;
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastPushTime) < 15000L;
    }

    @Override
    public void addBusinessHandler(int businessId, IBusinessHandler handler) {
        synchronized (lock) {
            businessHandlers.put(businessId, handler);
        }
        flushCachedContents();
        flushCachedEvents();
    }

    @Override
    public void addContentListHandler(IContentListHandler handler) {
        synchronized (lock) {
            if (handler != null && !contentListHandlers.contains(handler)) {
                this.contentListHandlers.add(handler);
            }
        }
    }

    @Override
    public void addControlWhiteList(List<Integer> types) {
        if (types != null && !types.isEmpty()) {
            synchronized (lock) {
                controlWhiteList.addAll(types);
            }
        }
    }

    @Override
    public void addPushEventReceiver(IEventReceiver receiver) {
        synchronized (lock) {
            if (receiver != null && !eventReceivers.contains(receiver)) {
                eventReceivers.add(receiver);
            }
        }
    }

    @Override
    public void clearAllPush() {
        if (sendClearRequest) {
            CoreMsgHandler.getInstance().sendAsyncRequest(2, null, null, null);
        }
    }

    /**
     * Returns null for businesses served only by a channel or not registered; the lookup takes no
     * lock.
     */
    public ClassLoader getBusinessClassLoader(int businessId) {
        IBusinessHandler handler;
        if (businessId >= 1000) {
            handler = commonBusinessHandler;
        } else {
            handler = businessHandlers.get(businessId);
        }
        return handler == null ? null : handler.getClass().getClassLoader();
    }

    @Override
    public void handlePushEvent(int resType, int businessId, PushBundle pushBundle) {
        // 首先对事件进行记录
        if (resType != 0 && resType != 7 && resType < 100) {
            sendClearRequest = resType == 4;
            // The push id is the timestamp written by applyWindowUsability.
            long pushId = pushBundle.getDataBundle().getLong("key_push_id");
            int pushType = pushBundle.getDataBundle().getInt("key_push_type");
            int styleId = pushBundle.getContentInfo() == null ? 0 : pushBundle.getContentInfo().mStyleId;
            PushRecordCache.getInstance().saveRecord(pushId, pushBundle.getBusinessId(), styleId, pushType, resType);
        }
        synchronized (lock) {
            if (pendingEventCaches == null) {
                pendingEventCaches = new ArrayList<>();
            }
        }

        // 处理特定业务的事件回调。
        if (businessId >= 1000) {
            if (commonBusinessHandler == null) {
                PushEventCache cache = new PushEventCache();
                cache.mResType = resType;
                cache.mBusinessId = businessId;
                cache.mPushBundle = pushBundle;
                cache.mTime = System.currentTimeMillis();
                synchronized (lock) {
                    pendingEventCaches.add(cache);
                }
                return;
            }
            commonBusinessHandler.handleEvent(businessId, resType, pushBundle);
        } else {
            // When only a channel owns the id, no handler is called here, and the event is not
            // cached but goes on to the receivers and the PushEventFunction broadcast.
            if (businessHandlers.indexOfKey(businessId) >= 0) {
                businessHandlers.get(businessId).handleEvent(businessId, resType, pushBundle);
            } else if (businessChannels.indexOfKey(businessId) < 0) {
                PushEventCache cache = new PushEventCache();
                cache.mResType = resType;
                cache.mBusinessId = businessId;
                cache.mPushBundle = pushBundle;
                cache.mTime = System.currentTimeMillis();
                synchronized (lock) {
                    pendingEventCaches.add(cache);
                }
                return;
            }
        }

        synchronized (lock) {
            for (IEventReceiver receiver : eventReceivers) {
                receiver.onEventReceived(businessId, resType, pushBundle);
            }
        }

        // Sends the event's data bundle through CoreChannel after the in-process receivers have
        // been called.
        CoreChannel.getInstance().broadcastEvent(PushEventFunction.class, pushBundle.getDataBundle());

        ContentInfoForPush contentInfo = pushBundle.getContentInfo();
        int dictCode = -1;
        Map<String, String> adition = null;
        // 上报日志
        if (contentInfo == null) {
            String sessionId = pushBundle.getDataBundle().getString("key_session_id");
            if (resType == 4) {
                dictCode = 20;
            } else if (resType == 3) {
                dictCode = 22;
            } else if (resType == 1) {
                dictCode = 24;
            } else if (resType == 2) {
                dictCode = 23;
            } else if (resType == 7) {
                dictCode = 21;
                adition = new HashMap<>();
                adition.put("ret_code", "7");
            } else if (resType == 5) {
                dictCode = 29;
            } else if (resType == 6) {
                dictCode = 30;
            }
            if (dictCode != -1) {
                ReportDataManager.getInstance().addNormalReport(dictCode, "",
                        sessionId,
                        4,
                        adition);
            }
        } else {
            // With content info, the report uses its session, task, context and data type, and
            // resType 8 also maps to 31.
            if (resType == 4) {
                dictCode = 20;
            } else if (resType == 3) {
                dictCode = 22;
            } else if (resType == 1) {
                dictCode = 24;
            } else if (resType == 2) {
                dictCode = 23;
            } else if (resType == 7) {
                dictCode = 21;
                adition = new HashMap<>();
                adition.put("ret_code", "7");
            } else if (resType == 5) {
                dictCode = 29;
            } else if (resType == 6) {
                dictCode = 30;
            } else if (resType == 8) {
                dictCode = 31;
            }
            if (dictCode != -1) {
                ContentInfoForPush.ContentInfo info = contentInfo.mContentInfo;
                String itemId;
                if (info != null) {
                    itemId = info.mId;
                } else {
                    // Fallback id, for example "error_item_id_20_12" for report code 20 and
                    // business 12.
                    itemId = "error_item_id_" + dictCode + "_" + businessId;
                }
                ReportDataManager.getInstance().addNotifyDataResult(dictCode,
                        contentInfo.mSessionId,
                        contentInfo.mTaskId,
                        itemId,
                        contentInfo.mContext,
                        contentInfo.mDataResType,
                        adition);
                //发送一次上报
                ReportDataManager.getInstance().doReport();
            }
        }

        // Only resType 4 and 3 are counted, and nothing happens when no Recorder service is
        // registered.
        if (ServiceManager.getService(Recorder.class) != null) {
            if (resType == 4) {
                ServiceManager.getService(Recorder.class).recordInt(275729, 4);
            } else if (resType == 3) {
                ServiceManager.getService(Recorder.class).recordInt(275730, 4);
            }
        }
    }

    /**
     * Adding is idempotent: it returns early if an equal channel is already held. Removing drops
     * the last equal entry that was found.
     */
    void updateChannel(Channel channel, boolean add) {
        synchronized (lock) {
            Channel removeCache = null;
            for (Channel cachedChannel : channels) {
                if (cachedChannel.equals(channel)) {
                    if (add) {
                        return;
                    }
                    removeCache = cachedChannel;
                }
            }
            if (removeCache != null) {
                channels.remove(removeCache);
            }
            if (add) {
                channels.add(channel);
            }
        }

    }

    /**
     * A later binding replaces an earlier one for the same id, and a local handler for that id
     * still takes priority.
     */
    void bindChannelBusinesses(int[] bIds, Channel channel) {
        synchronized (lock) {
            for (int bId : bIds) {
                businessChannels.put(bId, channel);
            }
        }
    }

    /**
     * Every outcome is broadcast through broadcastPushFailure: 13 for an empty list, 14 when no
     * item is accepted, 15 when a gate fails, 16 when there is no control class or the business id
     * is -1, and 1000 after dispatch.
     */
    public void pushContentList(int dataResType, List<ContentInfoForPush> contentList, int triggerId, long uid) {
        if (contentList == null || contentList.isEmpty()) {
            broadcastPushFailure(13, triggerId, dataResType, uid);
            return;
        }

        // 检查推荐规则。
        String sessionId = contentList.get(0).mSessionId;
        IPushErrorService errorService = (IPushErrorService) PushServiceCenter.getInstance().getService(10005);
        ReportDataManager.getInstance().addNormalReport(19, "", sessionId, dataResType, null);

        StringBuilder rejectedTypes = new StringBuilder();
        ContentInfoForPush resultInfo = filterContentList(dataResType, contentList, rejectedTypes, triggerId);

        String searchResultType = rejectedTypes.toString();
        if (resultInfo == null) {
            errorService.handlePushError(3,
                    dataResType + "#" + searchResultType + "#3");
            Map<String, String> addition = new HashMap<>();
            addition.put("ret_code", "1");
            ReportDataManager.getInstance().addNormalReport(21, "", sessionId, dataResType, addition);
            broadcastPushFailure(14, triggerId, dataResType, uid);
            return;
        }

        // 判断现在是否能进行推送。
        if (!checkPushAllowed(dataResType, sessionId, resultInfo.mBid)) {
            broadcastPushFailure(15, triggerId, dataResType, uid);
            return;
        }

        // 如果一切正常，则生成PushBundle数据
        PushBundle pushBundle = PushUtil.genPushData(resultInfo);
        applyWindowUsability(pushBundle);

        // 查看是否有向业务方提供的前置推送接口。
        synchronized (lock) {
            if (resultInfo.mBid >= 1000) {
                if (commonBusinessHandler != null) {
                    commonBusinessHandler.onPrePush(pushBundle);
                }
            } else {
                if (businessHandlers.indexOfKey(resultInfo.mBid) >= 0) {
                    businessHandlers.get(resultInfo.mBid).onPrePush(pushBundle);
                } else if (businessChannels.indexOfKey(resultInfo.mBid) >= 0) {
                    Bundle data = pushBundle.getDataBundle();
                    Bundle result = CoreChannel.getInstance().sendRequest(PrePushFunction.class, businessChannels.get(resultInfo.mBid), data);
                    if (result == null) {
                        businessChannels.remove(resultInfo.mBid);
                    } else {
                        pushBundle = new PushBundle(result);
                    }
                }
            }
        }

        // Set before the control-class check below, so a push rejected there still starts the
        // 15-second window.
        lastPushTime = System.currentTimeMillis(); // 重置上次推送时间为当前时间

        if (TextUtils.isEmpty(pushBundle.getPushControlClazz()) || pushBundle.getBusinessId() == -1) {
            Map<String, String> addition = new HashMap<>();
            addition.put("ret_code", "2");
            ReportDataManager.getInstance().addNormalReport(21, "", sessionId, dataResType, addition);
            broadcastPushFailure(16, triggerId, dataResType, uid);
            return;
        }
        // Request code 1 carries the business id and parser key alongside the data bundle.
        int[] constactInfo = new int[]{pushBundle.getBusinessId(), pushBundle.getBusinessDataParserKey()};
        CoreMsgHandler.getInstance().sendAsyncRequest(1,
                constactInfo,
                pushBundle.getDataBundle(),
                null);
        broadcastPushFailure(1000, triggerId, dataResType, uid);
    }

    @Override
    public void onCreate() {
        lastPushTime = 0;
        sendClearRequest = false;

        eventReceivers = new ArrayList<>();
        contentListHandlers = new ArrayList<>();
        businessHandlers = new SparseArray<>();
        businessChannels = new SparseArray<>();
        controlWhiteList = new HashSet<>();
        channels = new ArrayList<>();
    }

    @Override
    public void removeBusinessHandler(int businessId) {
        synchronized (lock) {
            businessHandlers.remove(businessId);
        }
    }

    @Override
    public void removeContentListHandler(IContentListHandler handler) {
        synchronized (lock) {
            if (handler != null) {
                contentListHandlers.remove(handler);
            }
        }
    }

    @Override
    public void removePushEventReceiver(IEventReceiver receiver) {
        synchronized (lock) {
            if (receiver != null) {
                eventReceivers.remove(receiver);
            }
        }
    }

    public void showNotification(PushBundle pushBundle) {
        // Nothing happens for a null bundle or one without notification data.
        NotificationBundle notificationBundle = pushBundle == null ? null : pushBundle.getNotificationBundle();
        if (notificationBundle != null) {
            // 设置点击之后的ContentIntent.
            Intent contentIntent = new Intent(ObviLixProxy.getApplicationContext(), NotificationActivity.class);
            contentIntent.putExtra("key_push_bundle", pushBundle.getDataBundle());
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The business id is the request code and FLAG_UPDATE_CURRENT is set, so notifications
            // from the same business share one PendingIntent carrying the latest extras.
            notificationBundle.pendingIntent = PendingIntent.getActivity(ObviLixProxy.getApplicationContext(),
                    pushBundle.getBusinessId(),
                    contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            // Only a notification that was actually shown is marked with push type 131072 and
            // passed through handlePushEvent as resType 5, which records and reports it.
            if (PushNotifier.getInstance().show(notificationBundle)) {
                pushBundle.getDataBundle().putInt("key_push_type", 131072);
                handlePushEvent(5, pushBundle.getBusinessId(), pushBundle);
            }
        }
    }

    @Override
    public void setContentListHandler(IContentListHandler handler) {
        // Set without the lock and with no cache replay.
        legacyContentListHandler = handler;
    }

    @Override
    public void setCommonBusinessHandler(IBusinessHandler handler) {
        // The caches are replayed even for a null handler; in that case items and events with ids
        // of 1000 or more are simply cached again.
        commonBusinessHandler = handler;
        flushCachedContents();
        flushCachedEvents();
    }

    @Override
    public void startToPush(PushBundle pushBundle) {
        if (pushBundle == null) {
            return;
        }
        String sessionId = pushBundle.getDataBundle().getString("key_session_id");
        // A missing session id is generated by the trigger service and stored in the bundle so
        // later reports share it.
        if (sessionId == null) {
            ITriggerService triggerService = (ITriggerService) PushServiceCenter.getInstance().getService(10001);
            sessionId = triggerService.genSessionId();
            pushBundle.getDataBundle().putString("key_session_id", sessionId);
        }
        ReportDataManager.getInstance().addNormalReport(19, "", sessionId, 4, null);

        // Returns silently because checkPushAllowed has already reported the reason.
        if (!checkPushAllowed(4, sessionId, pushBundle.getBusinessId())) {
            return;
        }

        applyWindowUsability(pushBundle);
        // The timestamp is set before the control-class check, so a bundle rejected below still
        // blocks pushes for 15 seconds.
        lastPushTime = System.currentTimeMillis(); // 重置上次推送时间为当前时间
        if (TextUtils.isEmpty(pushBundle.getPushControlClazz()) || pushBundle.getBusinessId() == -1) {
            Map<String, String> addition = new HashMap<>();
            addition.put("ret_code", "2");
            ReportDataManager.getInstance().addNormalReport(21, "", sessionId, 4, addition);
            return;
        }
        int[] constactInfo = new int[]{pushBundle.getBusinessId(), pushBundle.getBusinessDataParserKey()};
        CoreMsgHandler.getInstance().sendAsyncRequest(1,
                constactInfo,
                pushBundle.getDataBundle(),
                null);
    }
}
