/*
 * Routes incoming push messages by command id to registered listeners on one background looper
 * thread, drops repeated push ids, and holds pushes that have no listener for up to ten minutes.
 * Pushes arrive through dispatchCoroPush, which filters a batch, reports a result code per push
 * and posts accepted ones to the handler, or through the wrapper listeners that registerSharkPush2
 * returns. On the handler thread, handlePush looks up the listener map and passes either raw bytes
 * or a decoded JceStruct, and it caches the push when nothing listens for its command. A later
 * registration posts a message that moves that command's cached pushes back onto the handler for
 * delivery. The cache list and the listener map are each guarded by their own monitor, because
 * registration and dispatch run on other threads.
 */
package lanrotix;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.ep.pushleague.api.IPushStatisticListener;

import app.service.contract.transport.PushListener;
import app.service.contract.transport.RawPushListener;
import app.service.contract.transport.Triple;
import app.service.contract.transport.TransportErrorCallback;
import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single instance reached through getInstance; creating it also starts the looper thread, because
 * handler is built during field initialization.
 */
public class MusicDataManager {

    private static final String TAG = "PushLeagueManager";
    /**
     * Must stay declared above handler: field initializers run in textual order, so an initializer
     * here placed after handler would reset to null the looper that ensureLooper stored while
     * building handler.
     */
    private volatile Looper looper = null;
    /**
     * Every message type is handled one at a time on the single looper thread, so cache filtering,
     * flushing and handlePush never run concurrently with each other.
     */
    private Handler handler = new Handler(ensureLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_PUSH_DISPATCH_CACHE: {
                    // refresh dispatch cache, remove outdated pushes.
                    List<CachedPush> validPushes = new ArrayList<>();
                    List<CachedPush> outdatedPushes = new ArrayList<>();
                    // The list is filtered and refilled in place while holding its lock, so a
                    // concurrent add from handlePush waits until the rebuild ends and is not lost.
                    synchronized (cachedPushes) {
                        if (cachedPushes.size() > 0) {
                            long now = System.currentTimeMillis();
                            for (CachedPush push : cachedPushes) {
                                // Example: a push cached at time 1000 ms and checked at 601000 ms
                                // has age 600000, which equals CACHED_PUSH_TIME_OUT_MILL, so it is
                                // dropped; at 600999 ms it would have been kept.
                                if (now - push.timestamp >= CACHED_PUSH_TIME_OUT_MILL) {
                                    outdatedPushes.add(push);
                                    continue;
                                }
                                validPushes.add(push);
                            }
                            cachedPushes.clear();
                            cachedPushes.addAll(validPushes);
                        }
                    }
                    if (outdatedPushes.size() > 0) {
                        // outdated pushes are simply dropped
                        for (CachedPush push : outdatedPushes) {
                        }
                    }
                    break;
                }
                case MSG_LISTENER_REGISTERED: {
                    // arg1 carries the command id posted by registerSharkPush2.
                    int cmd = msg.arg1;

                    final Triple<JceStruct, PushListener, Boolean> registered;
                    synchronized (listeners) {
                        // Read once here; if the command was unregistered before this message ran,
                        // registered is null.
                        registered = listeners.get(cmd);
                    }

                    List<CachedPush> nobodyListenPushes = new ArrayList<>();
                    List<CachedPush> myPushes = new ArrayList<>();
                    // Pushes for cmd are taken out of the cache even when registered is null, so
                    // in that case they are discarded instead of waiting for expiry.
                    synchronized (cachedPushes) {
                        if (cachedPushes.size() > 0) {
                            for (CachedPush push : cachedPushes) {
                                if (push.cmd == cmd) {
                                    myPushes.add(push);
                                    continue;
                                }
                                nobodyListenPushes.add(push);
                            }
                            cachedPushes.clear();
                            cachedPushes.addAll(nobodyListenPushes);
                        }
                    }

                    if (registered != null && myPushes.size() > 0) {
                        for (CachedPush push : myPushes) {
                            // Each push is posted as its own message, and handlePush looks the
                            // listener up again at delivery, so a listener removed in between
                            // leads to no delivery and no re-caching.
                            handler.obtainMessage(MSG_DISPATCH_CACHE_PUSH, push).sendToTarget();
                        }
                    }

                    break;
                }
                case MSG_NOBODY_LISTEN_PUSH_RECEIVED:
                    CachedPush wrapper = (CachedPush) msg.obj;
                    // true lets handlePush put the push into the cache when no listener is
                    // registered for its cmd.
                    handlePush(wrapper.pushId, wrapper.cmd, wrapper.data, true);
                    break;

                case MSG_DISPATCH_CACHE_PUSH: {
                    wrapper = (CachedPush) msg.obj;
                    PushLogger.info(TAG, "[shark_push]handle MSG_DISPATCH_CACHE_PUSH for cmd: " + wrapper.cmd);
                    // false because this push already came out of the cache; if its listener is
                    // gone by now, the push is not cached again.
                    handlePush(wrapper.pushId, wrapper.cmd, wrapper.data,false);
                    break;
                }
            }
        }

    };
    private Context context;
    //Serval registered listeners.
    private TreeMap<Integer, Triple<JceStruct, PushListener, Boolean>> listeners = new TreeMap<>();
    //Used for dedup.
    private AtomicBoolean pushIdsLoaded = new AtomicBoolean(false);
    private BoundedSet<Long> recentPushIds = new BoundedSet<>(MAX_PUSH_ID_DEDUP_SIZE);
    private List<CachedPush> cachedPushes = new ArrayList<>();
    private AtomicBoolean cachedPushesLoaded = new AtomicBoolean(false);
    private BoundedSet<Long> dispatchedPushIds = new BoundedSet<>(1200);

    private Handler loaderHandler;
    private String packageName;
    private IPushStatisticListener statListener;


    /**
     * Delivers one push on the handler thread: skips known ids, calls the listener registered for
     * cmd, and may send a reply over the shark service. With no listener, it caches the push only
     * when useSharkSend is true. Any Throwable, including one from the listener, is caught and
     * printed.
     */
    private void handlePush(long pushId, int cmd, byte[] data, boolean useSharkSend) {
        try {
            if (checkDuplicate(pushId)){
                return ;
            }

            final Triple<JceStruct, PushListener, Boolean> registered;
            JceStruct reqBody = null;
            PushListener listener = null;
            boolean needRaw = false;
            // The triple's fields are copied under the lock and the listener is called outside it,
            // so a slow callback does not block registration or unregistration.
            synchronized (listeners) {
                registered = listeners.get(cmd);
                if (registered != null){
                    reqBody = registered.first;
                    listener = registered.second;
                    needRaw = registered.third;
                }
            }


            if (listener != null) {
                Triple<Long, Integer, JceStruct> retris;
                // needRaw is the fromOtherProcess flag given at registration, and the cast needs
                // that listener to implement RawPushListener.
                if (needRaw) {
                    notifyStatistic(true, cmd, data, null);
                    RawPushListener rawPushListener = (RawPushListener) listener;
                    retris = rawPushListener.onRecvPushRaw(Integer.MAX_VALUE, pushId, cmd, data);
                } else {
                    // reqBody is the struct instance supplied at registration and is passed to the
                    // decoder together with the bytes.
                    JceStruct body = JceStructUtil.decode(data, reqBody, false);
                    notifyStatistic(true, cmd, null, body);
                    retris = listener.onRecvPush(Integer.MAX_VALUE, pushId, cmd, body);
                }
                // The id is recorded only after the callback returns; if the callback throws, the
                // catch below leaves the id unrecorded, so a later copy of the push can still be
                // delivered.
                recentPushIds.add(pushId);
                if (retris != null) {
                    PushLogger.info(TAG, "CoroPush[shark_push]handleCallbackForPush(), send PushStatus for user: |pushId|" + pushId + "|cmd|" + retris.second + "|seqNo|" + Integer.MAX_VALUE);
                    // The reply carries retris.third as its body and uses Integer.MAX_VALUE as the
                    // sequence number, as in the callback above; the log prints retris.second in
                    // the cmd position.
                    ServiceLocator.getInstance().getSharkService().sendOneWay(Integer.MAX_VALUE, pushId, cmd, retris.third);
                } else {
                    PushLogger.info(TAG, "CoroPush[shark_push]handleCallbackForPush(), donot send PushStatus for user: pushId|" + pushId + "|cmd|" + cmd + "|seqNo|" + Integer.MAX_VALUE);
                }

            } else {
                // Only pushes that have not yet been through the cache are cached, so a push is
                // held at most once.
                if (useSharkSend) {
                    int pushSized;
                    synchronized (cachedPushes) {
                        cachedPushes.add(new CachedPush(System.currentTimeMillis(), pushId, cmd, data));
                        pushSized = cachedPushes.size();
                    }
                    PushLogger.info(TAG, "[shark_push]onPush(), nobody listen to it, pushId: " + pushId + " cache for " + CACHED_PUSH_TIME_OUT_SECOND + "s pushSize: " + pushSized);
                    // Pending refresh messages are removed first, so the expiry timer always
                    // restarts from the newest cached push.
                    handler.removeMessages(MSG_REFRESH_PUSH_DISPATCH_CACHE);
                    // Example: when the 20th push is cached, one refresh runs after 2000 ms to
                    // drop expired entries early, and a second runs after 600000 ms; with 19 or
                    // fewer, only the 600000 ms refresh is scheduled.
                    if (pushSized >= 20) {
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_PUSH_DISPATCH_CACHE, 2000); //缓存较多时 2s 后先清理一次过期推送
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_PUSH_DISPATCH_CACHE, CACHED_PUSH_TIME_OUT_MILL); //重新开始过期计时
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_PUSH_DISPATCH_CACHE, CACHED_PUSH_TIME_OUT_MILL);
                    }
                }

            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private void notifyStatistic(boolean fromOtherProcess, int cmd, byte[] data, JceStruct jceStruct) {
        // Read into a local once, so the null check and the call use the same reference even if
        // setStatisticListener runs concurrently.
        IPushStatisticListener listener = statListener;
        if (listener != null) {
            listener.onPushDispatchInfo(fromOtherProcess, cmd, data, jceStruct);
        }
    }


    /**
     * Returns true if pushId was already delivered. Persisted ids are loaded on the first call
     * only; the flag is set after loading, even for a null or empty result, which is not retried.
     */
    private boolean checkDuplicate(long pushId) {
        if (!pushIdsLoaded.get()) {
            synchronized (pushIdsLoaded) {
                if (!pushIdsLoaded.get()) {
                    ArrayList<Long> skTempList = PushIdDao.loadSkPushIds(context);
                    if (skTempList != null && !skTempList.isEmpty()) {
                        for (int i = 0; i < skTempList.size(); i++) {
                            recentPushIds.add(skTempList.get(i));
                        }
                    }
                    pushIdsLoaded.set(true);
                }
            }
        }
        // The set is only queried here; callers add the id after delivery, so two threads checking
        // the same id before either records it both get false.
        if (recentPushIds.contains(pushId)) {
            PushLogger.info(TAG, "[PushLeagueIdDao], push duplicate, drop it, pushId: " + pushId);
            return true;
        }
        return false;
    }


    /**
     * Message codes for the handler switch; each one selects a case in handleMessage.
     */
    private static final int MSG_REFRESH_PUSH_DISPATCH_CACHE = 1;

    private static final int MSG_LISTENER_REGISTERED = 2;
    private static final int MSG_NOBODY_LISTEN_PUSH_RECEIVED = 3;
    private static final int MSG_DISPATCH_CACHE_PUSH = 4;
    /**
     * Cache lifetime in seconds: 600, which is ten minutes.
     */
    private static final int CACHED_PUSH_TIME_OUT_SECOND = 60 * 10;
    /**
     * 600 times 1000 fits in an int before widening, giving 600000 ms.
     */
    private static final long CACHED_PUSH_TIME_OUT_MILL = CACHED_PUSH_TIME_OUT_SECOND * 1000;
    /**
     * Capacity passed to recentPushIds.
     */
    private static final int MAX_PUSH_ID_DEDUP_SIZE = 2000;

    private MusicDataManager() {
        // Field initializers, including handler and its looper thread, have already run before
        // this line.
        this.context = ServiceLocator.getInstance().getContext();

    }

    public static MusicDataManager getInstance() {
        // SingletonHolder is initialized on first access, so the instance is created lazily, and
        // class initialization makes that creation happen once.
        return SingletonHolder.instance;
    }

    private Looper ensureLooper() {
        // Double-checked creation locked on the class object; looper is volatile, so a thread that
        // sees a non-null value also sees a started looper.
        if (looper == null) {
            synchronized (MusicDataManager.class) {
                if (looper == null) {
                    HandlerThread thread = ServiceLocator.getInstance().getThreadPoolService()
                            .newFreeHandlerThread("CoroShark-Looper", -1);
                    // The thread is started before getLooper, because HandlerThread.getLooper
                    // returns a looper only after the thread is alive.
                    thread.start();
                    looper = thread.getLooper();
                }
            }
        }
        return looper;
    }

    /**
     * 分发联盟推送到已注册的监听器，并上报每条推送的结果。
     *
     * @param pushInfos
     * @param guid
     */
    public synchronized void dispatchCoroPush(final ArrayList<PushInfo> pushInfos, final String guid) {

        // Created once per instance; the method is synchronized, so concurrent first calls cannot
        // create two loader threads.
        if (loaderHandler == null) {
            HandlerThread loaderThread = new HandlerThread("copo_push_loader");
            loaderThread.setPriority(Thread.MAX_PRIORITY);
            loaderThread.start();
            loaderHandler = new Handler(loaderThread.getLooper());
        }

        // The filtering and delivery below run only inside this callback when onError fires; each
        // call passes a new callback that captures its own pushInfos and guid.
        ServiceLocator.getInstance().getSharkService().setErrorListener(
                new TransportErrorCallback() {
                    @Override
                    public void onError(int errorCode, final String s) {
                        // Work moves to the loader thread, so report sending and reading saved ids
                        // run off the thread that calls onError.
                        loaderHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<PushInfo> pushInfo4Report = new ArrayList<>();
                                ArrayList<Integer> errorCodeList4Report = new ArrayList<>();
                                // Every entry is first reported with code -10; null entries are
                                // replaced with an empty PushInfo so the info list and the code
                                // list stay the same length and index-aligned.
                                for (int i = 0; i < pushInfos.size(); i++) {
                                    PushInfo pushInfo = pushInfos.get(i);
                                    if (pushInfo == null) {
                                        pushInfo = new PushInfo();
                                    }
                                    pushInfo4Report.add(pushInfo);
                                    errorCodeList4Report.add(-10);
                                }
                                PushLeagueReporter.sendReportInfo(pushInfo4Report, guid, errorCodeList4Report, false);

                                // Without a network, nothing from the batch is dispatched, and
                                // only the -10 report above is sent.
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    PushLogger.info(TAG, "doTargetIntent PushLeague isNetworkAvaliable not");
                                } else {
                                    PushLogger.info(TAG, "doTargetIntent PushLeague has net dispatch");
                                    ArrayList<PushInfo> coroPushInfo4Dispatch = new ArrayList<>();
                                    ArrayList<Integer> errorCodeListPop = new ArrayList<>();
                                    final ArrayList<PushInfo> coroPushSuccInfo = new ArrayList<>();
                                    final ArrayList<Integer> errorCodeListSuc = new ArrayList<>();
                                    final ArrayList<Long> pushSuccIdList = new ArrayList<>();
                                    // Checks run in a fixed order and the first failure decides
                                    // the code. Example: a push with method 0, data present and a
                                    // matching package but a different appTag gets -2, even if its
                                    // id was already dispatched. Null entries are skipped and
                                    // appear in neither report.
                                    for (int i = 0; i < pushInfos.size(); i++) {
                                        PushInfo pushInfo = pushInfos.get(i);
                                        if (pushInfo == null) {
                                            continue;
                                        }
                                        //只有 method 为 0 的推送在这里分发
                                        if (pushInfo.method != 0) {
                                            coroPushInfo4Dispatch.add(pushInfo);
                                            errorCodeListPop.add(-11);
                                            PushLogger.error(TAG, "shark PushLeague onCoroPush EPS_ErrorTargetAppDispathNotPush: " + pushInfo.pushId + "|" + pushInfo.channel);
                                            continue;
                                        }
                                        if (pushInfo.context == null || pushInfo.data == null || pushInfo.data.length <= 0) {
                                            coroPushInfo4Dispatch.add(pushInfo);
                                            errorCodeListPop.add(-12);
                                            PushLogger.error(TAG, "shark PushLeague onCoroPush EPS_ErrorTargetAppDispathErrorPush: " + pushInfo.pushId + "|" + pushInfo.channel);
                                            continue;
                                        }
                                        // The packageName field is overwritten on each pass with
                                        // the context's own package, which the push's
                                        // targetPkgName must equal.
                                        packageName = context.getPackageName();
                                        if (!TextUtils.equals(pushInfo.targetPkgName, packageName)) {
                                            coroPushInfo4Dispatch.add(pushInfo);
                                            errorCodeListPop.add(-3);
                                            PushLogger.error(TAG, "shark PushLeague onCoroPush EPS_ErrorCoroPushPkg: " + pushInfo.pushId + "|" + pushInfo.channel);
                                            continue;
                                        }
                                        // appTag is compared with s, the string passed to onError.
                                        if (!TextUtils.equals(pushInfo.appTag, s)) {
                                            coroPushInfo4Dispatch.add(pushInfo);
                                            errorCodeListPop.add(-2);
                                            PushLogger.error(TAG, "shark PushLeague onCoroPush EPS_ErrorCoroPushGuid: pushId=" + pushInfo.pushId + "|cmd=" + pushInfo.channel + "|guid=" + pushInfo.appTag);
                                            continue;
                                        } else {

                                            // Ids saved by earlier runs are loaded into
                                            // dispatchedPushIds once per instance, guarded by the
                                            // cachedPushesLoaded flag.
                                            if (!cachedPushesLoaded.get()) {
                                                synchronized (cachedPushesLoaded) {
                                                    cachedPushesLoaded.set(true);
                                                    ArrayList<Long> coroPushList = PushIdDao.loadCnPushIds(context);
                                                    if (null != coroPushList && !coroPushList.isEmpty()) {
                                                        for (int j = 0; j < coroPushList.size(); j++) {
                                                            dispatchedPushIds.add(coroPushList.get(j));
                                                        }
                                                    }
                                                }
                                            }

                                            // This dedup layer is separate from recentPushIds: it
                                            // covers batch dispatch, while handlePush still checks
                                            // recentPushIds afterwards.
                                            if (dispatchedPushIds.contains(pushInfo.pushId)) {
                                                coroPushInfo4Dispatch.add(pushInfo);
                                                errorCodeListPop.add(-5);
                                                PushLogger.error(TAG, "Channel [PushLeagueIdDao], push duplicate, drop it, pushId: " + pushInfo.pushId);
                                                continue;
                                            } else {
                                                PushLogger.info(TAG, "shark PushLeague onCoroPush EPS_Success: " + pushInfo.pushId + "|" + pushInfo.channel);
                                                // The id is recorded before the push is posted, so a
                                                // second copy later in the same batch fails this
                                                // check and gets -5.
                                                dispatchedPushIds.add(pushInfo.pushId);
                                                CachedPush push4Dispatch = new CachedPush(System.currentTimeMillis(), pushInfo.pushId, pushInfo.channel, pushInfo.data);
                                                // On the handler thread, this push is delivered if a
                                                // listener exists for its channel, or cached
                                                // otherwise.
                                                handler.obtainMessage(MSG_NOBODY_LISTEN_PUSH_RECEIVED, push4Dispatch).sendToTarget();
                                                pushSuccIdList.add(pushInfo.pushId);

                                                coroPushSuccInfo.add(pushInfo);
                                                errorCodeListSuc.add(0);
                                                continue;
                                            }
                                        }
                                    }


                                    // Only ids accepted here are saved; loadCnPushIds reads them
                                    // back the next time dispatchedPushIds is loaded. Failures are
                                    // then reported with false and successes with true, each list
                                    // paired with its code list.
                                    PushIdDao.saveCnPushIds(context, pushSuccIdList);
                                    //失败数据上报
                                    PushLeagueReporter.sendReportInfo(coroPushInfo4Dispatch, guid, errorCodeListPop, false);
                                    //处理成功数据上报
                                    PushLeagueReporter.sendReportInfo(coroPushSuccInfo, guid, errorCodeListSuc, true);

                                }
                            }
                        });

                    }
                });
    }

    /**
     * 注册一个 Shark 通道推送。
     *
     * @param cmdId               命令消息的命令字 ID
     * @param reqBody             命令消息的消息体
     * @param reqFeaturesIsSingle 未使用
     * @param listener            监听器
     * @param fromOtherProcess    为 true 时缓存的推送按原始字节分发
     * @return 包装 listener 的 RawPushListener
     */
    public PushListener registerSharkPush2(final int cmdId,
                                           final JceStruct reqBody,
                                           int reqFeaturesIsSingle,
                                           final PushListener listener,
                                           boolean fromOtherProcess) {
        RawPushListener ret;
        synchronized (listeners) {
            PushLogger.info(TAG, " registerSharkPush() cmdId: " + cmdId + " fromOtherProcess: " + fromOtherProcess);

            // The returned wrapper adds dedup and statistics with fromOtherProcess false before
            // delegating. It is not stored in listeners, so cached pushes reach the original
            // listener through handlePush, which does its own dedup and reports true.
            ret = new RawPushListener() {

                @Override
                public Triple<Long, Integer, JceStruct> onRecvPushRaw(int seqNo, long pushId, int cmd, byte[] data) {
                    PushLogger.info(TAG, "registerSharkPush() onRecvPush fore: pushId: " + pushId + " cmdId: " + cmd);
                    // A repeated id returns null, so the caller gets no reply triple for it.
                    if (checkDuplicate(pushId)) {
                        return null;
                    }
                    recentPushIds.add(pushId);
                    notifyStatistic(false, cmd, data, null);
                    // Raw delivery needs the registered listener to implement RawPushListener.
                    RawPushListener rawPushListener = (RawPushListener) listener;

                    return rawPushListener.onRecvPushRaw(seqNo, pushId, cmd, data);
                }

                @Override
                public Triple<Long, Integer, JceStruct> onRecvPush(
                        int seqNo, long pushId, int cmd, JceStruct body) {
                    if (checkDuplicate(pushId)) {
                        return null;
                    }
                    recentPushIds.add(pushId);
                    notifyStatistic(false, cmd, null, body);
                    return listener.onRecvPush(seqNo, pushId, cmd, body);
                }
            };

            // put replaces any earlier registration for the same cmdId.
            listeners.put(cmdId, new Triple<JceStruct, PushListener, Boolean>(reqBody, listener, fromOtherProcess));
            // Posted after the put and inside the lock, so when the handler runs, the lookup finds
            // this registration unless it was removed in between.
            handler.obtainMessage(MSG_LISTENER_REGISTERED, cmdId, 0).sendToTarget();
        }
        return ret;
    }

    /**
     * Reports from then on go to this listener; null stops them, because notifyStatistic checks
     * for null.
     */
    public void setStatisticListener(IPushStatisticListener listener) {
        this.statListener = listener;
    }

    /**
     * 注销推送。
     *
     * @return 被注销的 PushListener，没有注册时为 null
     */
    public PushListener unregisterSharkPush(int cmdId,
                                            int reqFeaturesIsSingle) {
        synchronized (listeners) {
            PushListener old = null;
            // Returns the listener stored at registration, not the wrapper; pushes already cached
            // for cmdId stay in the cache until they expire.
            if (listeners.containsKey(cmdId)) {
                old = listeners.remove(cmdId).second;
            }
            return old;
        }
    }

    public synchronized void release() {
        try {
            // Any Throwable from this call is caught and printed, so the retry below still runs.
            PushLeagueReporter.registerDeviceInfoPush();

        } catch (Throwable th) {
            th.printStackTrace();
        }

        // This call is outside the try, so an exception from it propagates to the caller.
        PushLeagueReporter.retrySendDeviceInfo();
    }

    /**
     * Holds a push waiting for a listener; timestamp is the wall-clock time in ms when it was
     * wrapped, which the refresh compares with CACHED_PUSH_TIME_OUT_MILL.
     */
    private static class CachedPush {
        long timestamp, pushId;
        int cmd;
        byte data[];

        public CachedPush(long timestamp, long pushId, int cmd, byte[] data) {
            this.timestamp = timestamp;
            this.pushId = pushId;
            this.cmd = cmd;
            this.data = data;
        }
    }

    /**
     * Fields of an interface are implicitly static and final, so instance is created when the
     * holder is first accessed.
     */
    private interface SingletonHolder {
        MusicDataManager instance = new MusicDataManager();
    }
}
