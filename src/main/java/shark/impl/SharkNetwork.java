/*
 * Sends batches of payload items to a server and routes each reply back to the callback of the
 * request that produced it, holding requests back until a bootstrap step and a sync step no longer
 * need to run. Callers add Request2 objects to queuedRequests, and a WorkHandler message on the
 * environment looper drains that queue once both steps are satisfied. submitSend then registers
 * each request in inFlightRequests on the executor, arms a timeout message and hands it to the
 * dispatcher. Replies come back through receiveListener and are decoded and matched by sequence
 * number. finishRequest cancels the timeout, drops the in-flight entry and calls the callback.
 * Auth errors re-queue a request once; bootstrap failures, and sync failures while sync is
 * enabled, fail every pending and queued request with a shifted error code.
 */
package shark.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.tmf.shark.api.d_2;
import com.tencent.tmf.shark.api.m;
import com.tencent.tmf.shark.api.s;
import com.tencent.tmf.shark.api.t;
import com.tencent.tmf.shark.api.u;
import com.tencent.tmf.shark.api.w;
import com.tencent.tmf.shark.api.x;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

import Protocol.MCommon.CommonHeader;
import Protocol.MCommon.HeaderExtra;

/**
 * Every handler in this class runs on the environment looper, so the WorkHandler cases run one
 * after another. Request sending, sync and bootstrap starts, and timeout handling run on pool
 * threads. The two request collections are therefore guarded by their own monitors.
 */
public class SharkNetwork {

    private Context context;
    private WorkHandler workHandler;
    private ChannelDispatcher sendDispatcher;
    private m config;
    private BootstrapManager bootstrapManager;
    private SyncManager syncManager;
    private ExecutorService executor;
    /**
     * Built once on first use in buildCommonHeader and reused for every later header in this
     * instance.
     */
    private String processTag;
    public SharkImpl environment;
    /**
     * Single slot that the next enqueueHighPriority call overwrites. findRequest still finds the
     * request here after finishRequest has removed it from inFlightRequests.
     */
    private Request2 highPriorityRequest = null;
    /**
     * Single slot that the next enqueueLowPriority call overwrites, looked up before the map in
     * findRequest just like the high-priority slot.
     */
    private Request2 lowPriorityRequest = null;
    /**
     * Requests waiting for the bootstrap and sync gate. Only MSG_FLUSH_PENDING drains it, by
     * taking a clone and clearing under the lock.
     */
    private ArrayList<Request2> queuedRequests = new ArrayList<>();
    /**
     * Keyed by requestId, which is also the sequence number sent on the wire. submitSend adds
     * entries. finishRequest, onTimeout, failPending and MSG_RETRY remove them.
     */
    private LinkedHashMap<Integer, Request2> inFlightRequests = new LinkedHashMap<>();
    private SessionManager sessionManager;
    private SessionProvider listener;
    private Handler timeoutHandler;
    /**
     * The running flags and start times let a second MSG_BOOTSTRAP or MSG_SYNC return early while
     * a run is still active and TimeUtils.hasElapsed(..., 3) is false.
     */
    private boolean bootstrapRunning = false;
    private boolean syncRunning = false;
    private long lastBootstrapTime = 0;
    private long lastSyncTime = 0;
    /**
     * Set by checkUpdateFlag when a reply packet has flag 3. It forces the next ordinary request
     * to carry the common header even when the header is unchanged.
     */
    private boolean sendCommonHeader = false;
    /**
     * The last header attached to an outgoing request. buildRequest compares against it to skip
     * resending an identical header.
     */
    private CommonHeader lastCommonHeader;
    private PacketListener packetListener;
    /**
     * Adapts dispatcher events: a received payload goes through onReceived. An error finishes the
     * request directly, with extra 0 and no packets.
     */
    private ChannelDispatcher.DispatchCallback receiveListener = new ChannelDispatcher.DispatchCallback() {
        @Override
        public void onReceive(boolean connected, int status, byte[] bArr, Request2 request) {
            SharkNetwork.this.onReceived(connected, status, bArr, request);
        }

        @Override
        public void onError(boolean success, int status, Request2 request) {
            SharkNetwork.this.finishRequest(success, request, status, 0, null);
        }
    };

    /**
     * environment must be assigned before its config.category is read. The managers and the
     * dispatcher all get that category and this instance.
     */
    SharkNetwork(Context context, m config, SessionProvider listener, PacketListener packetListener, SharkImpl env) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.packetListener = packetListener;
        this.environment = env;
        int category = environment.config.category;

        this.sessionManager = new SessionManager(context, this);
        this.bootstrapManager = new BootstrapManager(context, this, category);
        this.syncManager = new SyncManager(context, this, category);
        this.executor = ThreadPools.newPool("SharkNetwork-SharkRunPool");
        this.sendDispatcher = new ChannelDispatcher(
                context,
                config,
                category,
                receiveListener,
                this);
        // Both handlers share the environment looper, so work messages and timeout messages are
        // handled on the same thread.
        this.workHandler = new WorkHandler(environment.getLooper());
        // Message what 1 carries the Request2 as obj. finishRequest cancels it with
        // removeMessages(1, request), which matches by that object.
        this.timeoutHandler = new Handler(environment.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 1) {
                    onTimeout((Request2) message.obj);
                }
            }
        };
    }

    /**
     * Requests that are null or have no packets are dropped without any callback. Others are
     * logged per packet with reason 20 before the flush is requested.
     */
    public void enqueue(Request2 request) {
        if (request == null || request.packets == null || request.packets.size() <= 0) {
            return;
        }
        synchronized (queuedRequests) {
            queuedRequests.add(request);
        }
        for (PayloadItem payloadItem : request.packets) {
            if (payloadItem == null) {
                continue;
            }
            environment.getRequestManager().logPacket("SharkNetwork", payloadItem.cmd, payloadItem.seqNo, payloadItem, 20);
        }
        // The flush may not send at once: the handler first runs bootstrap or sync when either is
        // needed and leaves the queue in place.
        workHandler.sendEmptyMessage(WorkHandler.MSG_FLUSH_PENDING);
    }

    /**
     * Skips queuedRequests and the bootstrap and sync gate, and goes straight to MSG_SEND. With
     * skipRetry set, an auth error finishes the request instead of retrying it, and buildRequest
     * always attaches the common header.
     */
    public void enqueueHighPriority(ArrayList<PayloadItem> payloadItemArrayList, ResponseCallback callback) {
        highPriorityRequest = new Request2(0, true, false, false, 0, payloadItemArrayList, callback, 0);
        highPriorityRequest.skipRetry = true;
        // arg1 2 selects the high-priority slot in the handler. The boxed obj acts as the token
        // for removeMessages(MSG_SEND, obj). Integer.valueOf caches small values, so every call
        // passes the same instance.
        workHandler.obtainMessage(WorkHandler.MSG_SEND, 2, 0, Integer.valueOf(2)).sendToTarget();
    }

    /**
     * Same route as the high-priority path, using slot and token 3. isUrgent makes buildRequest
     * always attach the common header, and without skipRetry an auth error retries once.
     */
    public void enqueueLowPriority(ArrayList<PayloadItem> payloadItemArrayList, ResponseCallback callback) {
        lowPriorityRequest = new Request2(0, true,  false, false, 0, payloadItemArrayList, callback, 0);
        lowPriorityRequest.isUrgent = true;
        workHandler.obtainMessage(WorkHandler.MSG_SEND, 3, 0, Integer.valueOf(3)).sendToTarget();
    }

    /**
     * The main process also triggers a non-forced bootstrap refresh, unless any payload has cmd 2.
     * For example, payload cmds 1001 and 2 enqueue the request without a refresh.
     */
    public void send(boolean requiresSession, int cmd, long batchId, ArrayList<PayloadItem> payloadItemArrayList, ResponseCallback callback) {
        Request2 request = new Request2(cmd, false, false, false, batchId, payloadItemArrayList, callback, 0);
        request.setFlushed(requiresSession);
        enqueue(request);
        boolean shouldBootstrap = environment.config.isMainProcess;
        for (PayloadItem payloadItem : payloadItemArrayList) {
            if (payloadItem.cmd == 2) {
                shouldBootstrap = false;
            }
        }
        if (shouldBootstrap) {
            bootstrapManager.refresh(false, null);
        }
    }

    /**
     * A raw reply becomes the single replyCode byte, with no header or encryption. Other requests
     * get the current session stored on them first, so decodeResponse can decrypt the reply with
     * the session the request was sent under.
     */
    public byte[] buildPayload(Request2 request, boolean useSession, String token, m config) {
        byte[] needData;
        if (request == null) {
            return null;
        }
        if (request.isRawReply) {
            return new byte[]{request.replyCode};
        }
        request.session = sessionManager.getSession();
        needData = encodePacket(
                buildRequest(x.g(), useSession, request, request.session, request.packets, token, config, environment.config.isMainProcess),
                token,
                request);
        return needData;
    }

    /**
     * Builds the payload in layers. The EncodeRequest goes through u.d, the result is wrapped by
     * PacketCodec.encodeBody with a version 20 header that copies the sequence numbers, then it is
     * encrypted, and the outer RequestPacket goes through u.d again. A null from any step, or any
     * Throwable, returns null.
     */
    private byte[] encodePacket(EncodeRequest encodeRequest, String token, Request2 request) {
        try {
            byte[] content = u.d(encodeRequest);
            if (content == null) {
                return null;
            }
            RequestPacket requestPacket = new RequestPacket();
            requestPacket.header = new NotificationController();
            requestPacket.header.version = 20;
            requestPacket.header.token = token;
            requestPacket.header.networkType = environment.getNetworkType();
            requestPacket.header.seqNo = encodeRequest.seqNo;
            requestPacket.header.refSeqNo = encodeRequest.refSeqNo;
            content = PacketCodec.encodeBody(content, requestPacket.header);
            if (content == null) {
                return null;
            }
            // When w.b(request.session) holds, the stored session id goes in the header, no key is
            // attached, and the body is encrypted with that session's key.
            if (w.b(request.session)) {
                requestPacket.sessionKey = null;
                requestPacket.header.sessionId = request.session.c;
                requestPacket.body = PacketCodec.encrypt(content, KeyCodec.decodeKey(request.session.b),
                        environment.getTransportListener());
            } else {
                // no valid session yet: send a fresh key along with the request
                Pair<String, byte[]> pair = sessionManager.newSessionKey(request);
                String keyPair = pair.first;
                requestPacket.sessionKey = pair.second;
                requestPacket.header.sessionId = null;
                requestPacket.body = PacketCodec.encrypt(content, KeyCodec.decodeKey(keyPair),
                        environment.getTransportListener());
                // Reason 21 records that this request went out with a fresh session key.
                reportEvent(request, 21, 0, 0);
            }
            return u.d(requestPacket);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Checks the two priority slots before the map, so a priority request still resolves by id
     * after its map entry is gone. Returns null when nothing matches.
     */
    private Request2 findRequest(int requestId) {
        Request2 request2 = highPriorityRequest;
        if (request2 != null && request2.requestId == requestId) {
            return request2;
        }
        request2 = lowPriorityRequest;
        if (request2 != null && request2.requestId == requestId) {
            return request2;
        }
        synchronized (inFlightRequests) {
            return inFlightRequests.get(requestId);
        }
    }

    /**
     * Cancels the pending timeout and removes the map entry before calling the callback. Any
     * exception the callback throws is swallowed, so the reply path is not interrupted.
     */
    private void finishRequest(boolean success, Request2 request, int code, int extra, ArrayList<ServerPacket> packets) {
        if (request == null) {
            return;
        }
        try {
            timeoutHandler.removeMessages(1, request);
            removeRequest(request.requestId);
            if (request.callback != null) {
                request.callback.onResponse(success, code, extra, packets);
            }
        } catch (Exception e) {
        }
    }

    private Request2 removeRequest(int requestId) {
        synchronized (inFlightRequests) {
            return inFlightRequests.remove(requestId);
        }
    }

    /**
     * The checks run in a fixed order: transport status, empty body, ack packet, decode errors,
     * empty packet list, then packet filtering. Each earlier failure finishes the request, or
     * fails all in-flight requests when the dispatcher gave none. Queued requests are not touched
     * here.
     */
    private void onReceived(boolean connected, int i, byte[] response, Request2 request) {
        if (i != 0) {
            if (request != null) {
                finishRequest(connected, request, i, 0, null);
            } else {
                failPending(connected, i, false);
            }
            return;
        }
        if (response == null || response.length == 0) {
            if (request != null) {
                // An empty body with status 0 maps to -21001805.
                finishRequest(connected, request, -21001805, 0, null);
            } else {
                failPending(connected, -21001805, false);
            }
            return;
        }
        // Ack packets are complete after dispatchPush and are never decoded as full responses.
        if (dispatchPush(response)) {
            return;
        }
        ParseResult parseResult = decodeResponse(response);
        int requestId = -1;
        if (request != null) {
            requestId = request.requestId;
        }
        if (requestId == -1) {
            requestId = parseResult.serverCode;
        }
        // When the dispatcher supplied no request, the one decodeResponse found by the header
        // sequence number is used. That may be null, and the later branches handle null.
        if (request == null) {
            request = parseResult.request;
        }
        if (parseResult.errorCode != 0) {
            handleRetry(connected, request, parseResult);
            return;
        }
        ResponseBody resp = parseResult.response;
        ArrayList<ServerPacket> items = resp.packets;
        if (items == null || items.size() == 0) {
            // A successful decode with no packets reports -21002600, with the response seqNo as
            // extra.
            finishRequest(connected, request, -21002600, resp.seqNo, null);
            return;
        }
        // Runs before filtering, so a flag-3 packet affects the next outgoing header even if this
        // reply is later dropped.
        checkUpdateFlag(items);
        ArrayList<ServerPacket> list = filterResponses(connected, resp, items);
        // Packets that are not kept go to packetListener. When none is kept, no callback runs here
        // and the request stays in inFlightRequests until its timeout fires.
        if (list != null && list.size() > 0) {
            for (ServerPacket packet : list) {
                if (packet != null) {
                    // The logged size string is the byte length plus 4, then the packet count. For
                    // example, a 96-byte response with 3 packets logs "100/3".
                    environment.getRequestManager().logResponse("SharkNetwork", packet.cmd, packet.seqNo, 61, i, response != null ? String.format("%d/%d", response.length + 4, items.size()) : null);
                }
            }
            if (request != null) {
                finishRequest(connected, request, 0, resp.seqNo, list);
            }
        }
    }

    /**
     * Takes the map, and the queue when clearQueued is set, under their locks and clears them. It
     * then calls every callback after releasing the locks, so callbacks can enqueue again without
     * waiting on these monitors.
     */
    private void failPending(boolean connected, int errorCode, boolean clearQueued) {
        ArrayList<Request2> requests = new ArrayList<>();
        synchronized (inFlightRequests) {
            requests.addAll(inFlightRequests.values());
            inFlightRequests.clear();
        }
        if (clearQueued) {
            synchronized (queuedRequests) {
                requests.addAll(queuedRequests);
                queuedRequests.clear();
            }
        }
        for (Request2 request : requests) {
            finishRequest(connected, request, errorCode, 0, null);
        }
    }

    /**
     * The first byte of an ack packet is handed to takeRequestId. A non-negative id that is still
     * in flight finishes with success and code 0. Returns true for any ack, even one that matches
     * no request.
     */
    private boolean dispatchPush(byte[] response) {
        if (!PacketCodec.isAckPacket(response)) {
            return false;
        }

        byte status = response[0];
        int requestId = environment.getRequestManager().takeRequestId(status);
        if (requestId >= 0) {
            Request2 request = null;
            synchronized (inFlightRequests) {
                request = inFlightRequests.get(requestId);
            }
            if (request != null) {
                finishRequest(true, request, 0, 0, null);
            }
        }
        return true;
    }

    /**
     * Each failing stage sets its own code and returns early: -1800 empty input, -2300 outer
     * decode, -2200 no header, the server retCode, -2000 or -1900 session checks, -2100 empty
     * body, -600 decrypt, -2400 inner decode, -2500 exception. errorCode 0 guarantees response is
     * set.
     */
    private ParseResult decodeResponse(byte[] response) {
        ParseResult result = new ParseResult();
        try {
            if (response == null || response.length == 0) {
                result.errorCode = -1800;
                return result;
            }
            ResponsePacket decrypted = u.c(response, new ResponsePacket(), false);
            if (decrypted == null) {
                result.errorCode = -2300;
                return result;
            }
            ResponseHeader header = decrypted.header;
            if (header == null) {
                result.errorCode = -2200;
                return result;
            }
            // A reply with header seqNo 0 may pass the session check without w.b holding.
            // findRequest(0) matches only a request whose id is 0.
            boolean defaultResponse = (header.seqNo == 0);
            result.serverCode = header.seqNo;
            result.request = findRequest(result.serverCode);
            if (header.retCode != 0) {
                result.errorCode = header.retCode;
                // Only retCode 2 is marked as an auth error. For example, retCode 2 gives
                // errorCode 2 and isAuthError true, which handleRetry may retry.
                result.isAuthError = header.retCode == 2;
                return result;
            }
            // Starts from the session recorded on the request at send time. A session key in the
            // reply replaces it through parseSession. Without one, the manager's current session
            // is the fallback.
            w session = result.request != null ? result.request.session : null;
            if (decrypted.sessionKey != null && decrypted.sessionKey.length > 0) {
                session = sessionManager.parseSession(decrypted.sessionKey, session);
                if (!w.b(session)) {
                    result.errorCode = -2000;
                    return result;
                }
            } else {
                if (session == null) {
                    session = sessionManager.getSession();
                }
                if (!w.b(session) && !defaultResponse) {
                    result.errorCode = -1900;
                    return result;
                }
            }
            if (decrypted.body == null || decrypted.body.length == 0) {
                result.errorCode = -2100;
                return result;
            }
            // Decrypts with the chosen session's key and the header's encryptType. The result must
            // be non-empty before the inner body is decoded.
            byte[] payload = PacketCodec.decrypt(x.g(), environment.getTransportListener(), KeyCodec.decodeKey(session.b),
                    decrypted.body, header.encryptType);
            if (payload == null || payload.length <= 0) {
                result.errorCode = -600;
                return result;
            }
            ResponseBody resp = u.c(payload, new ResponseBody(), false);
            if (resp == null) {
                result.errorCode = -2400;
                return result;
            }
            result.errorCode = 0;
            result.response = resp;
        } catch (Exception ex) {
            result.errorCode = -2500;
        }
        return result;
    }

    /**
     * Only auth errors can retry, and only once. The request's session is invalidated first. On
     * the first failure, retryAttempts goes from 0 to 1 and MSG_RETRY is posted after 100 ms,
     * unless skipRetry is set. A second auth failure, or any other error, finishes the request
     * with the error code.
     */
    private void handleRetry(boolean connected, Request2 request, ParseResult result) {
        int errorCode = result.errorCode;
        if (result.isAuthError) {
            if (request != null) {
                w session = request.session;
                sessionManager.invalidate(session, request.requestId);
                if (request.retryAttempts == 0) {
                    reportRequest(request, 22);
                    if (request.skipRetry) {
                        finishRequest(connected, request, errorCode, 0, null);
                    } else {
                        request.retryAttempts++;
                        Message msg = workHandler.obtainMessage(WorkHandler.MSG_RETRY, request);
                        workHandler.sendMessageDelayed(msg, 100L);
                    }
                } else {
                    finishRequest(connected, request, errorCode, 0, null);
                }
            } else {
                failPending(connected, errorCode, false);
            }
        } else {
            if (request != null) {
                finishRequest(connected, request, errorCode, 0, null);
            } else {
                failPending(connected, errorCode, false);
            }
        }
    }

    /**
     * Runs on the pool. removeRequest returns null when a reply already finished the request,
     * which makes a late timeout do nothing. request.isClosed is passed as the success flag.
     */
    private void onTimeout(Request2 request) {
        if (request == null) {
            return;
        }
        NamedRunnable task = new NamedRunnable() {
            @Override
            public void runTask() {
                Request2 pending = removeRequest(request.requestId);
                if (pending == null) {
                    return;
                }
                // isTimedOut picks -21050000; otherwise the code is -21000020.
                int errorCode = pending.isTimedOut ? -21050000 : -21000020;
                finishRequest(request.isClosed, pending, errorCode, 0, null);
            }
        };
        ThreadPools.run(task, "onTimeout");
    }

    public PacketSender getSender() {
        return sendDispatcher.getSender();
    }

    public m getConfig() {
        return config;
    }

    /**
     * Logs reason 23 for queued requests, then fetches the session key. Only outside the main
     * process does the listener feed onBootstrapResult; in the main process the MSG_BOOTSTRAP
     * callback does that.
     */
    private void bootstrap() {
        reportAll(23);
        fetchSessionKey(new d_2() {
            @Override
            public void a(int i, String str) {
                if (!environment.config.isMainProcess) {
                    onBootstrapResult(i);
                }
            }
        }, false);
    }

    /**
     * Logs reason 25 for queued requests. As with bootstrap, onSyncResult is called from this
     * listener only outside the main process.
     */
    private void syncConfig() {
        reportAll(25);
        fetchDeviceKey(new t() {
            @Override
            public void a(int i, String str) {
                if (!environment.config.isMainProcess) {
                    onSyncResult(i);
                }
            }
        }, false);
    }

    /**
     * 0 restarts the queue flush. Any other code moves out by 800000000 and fails both in-flight
     * and queued requests. For example, 5 becomes 800000005 and -3 becomes -800000003.
     */
    private void onBootstrapResult(int i) {
        if (i == 0) {
            workHandler.sendEmptyMessage(WorkHandler.MSG_FLUSH_PENDING);
        } else {
            // shift the result into the bootstrap error range
            if (i > 0) {
                i = Math.abs(-800000000) + i;
            } else {
                i = -800000000 + i;
            }
            failPending(false, i, true);
        }
    }

    /**
     * 0 restarts the queue flush. Other codes move out by 600000000, for example 7 becomes
     * 600000007 and -2 becomes -600000002. Requests are failed only while sync is enabled;
     * otherwise the queue waits.
     */
    private void onSyncResult(int resultCode) {
        if (resultCode == 0) {
            workHandler.sendEmptyMessage(WorkHandler.MSG_FLUSH_PENDING);
            return;
        }

        // shift the result into the sync error range
        int errorCode = resultCode;
        if (errorCode > 0) {
            errorCode = Math.abs(-600000000) + errorCode;
        } else {
            errorCode = -600000000 + errorCode;
        }

        if (!syncManager.isEnabled()) {
            return;
        }
        failPending(false, errorCode, true);
    }

    /**
     * Runs on MSG_HEARTBEAT. In effect it copies config.m() into config.F(..., false) only when
     * m() is non-empty and n() is empty, does the same for y() into O(), then refreshes bootstrap
     * and checks sync.
     */
    private void initCaches() {
        String sessionKey = config.m();
        String provider = config.n();
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(provider) || sessionKey.equals(provider)) {
            if (!TextUtils.isEmpty(sessionKey) && TextUtils.isEmpty(provider)) {
                config.F(sessionKey, false);
            }
        }
        String deviceKey = config.y();
        String newDeviceKey = config.z();
        if (TextUtils.isEmpty(deviceKey) || TextUtils.isEmpty(newDeviceKey) || deviceKey.equals(newDeviceKey)) {
            if (!TextUtils.isEmpty(deviceKey) && TextUtils.isEmpty(newDeviceKey)) {
                config.O(deviceKey, false);
            }
        }
        bootstrapManager.refresh(true, null);
        syncManager.check(true, false, 0);
    }

    /**
     * When forceRefresh is true and config.m() is non-empty, that cached value goes straight to
     * the listener and nothing else happens. Otherwise the provider is asked. Outside the main
     * process a key request is broadcast; in the main process a bootstrap is scheduled.
     */
    public void fetchSessionKey(d_2 listener, boolean forceRefresh) {
        if (forceRefresh) {
            String cachedKey = config.m();
            if (!TextUtils.isEmpty(cachedKey)) {
                listener.a(0, cachedKey);
                return;
            }
        }
        SessionProvider sessionProvider = this.listener;
        if (sessionProvider != null) {
            sessionProvider.requestKey(listener);
        }
        if (!environment.config.isMainProcess) {
            workHandler.removeMessages(WorkHandler.MSG_REQUEST_KEY);
            workHandler.sendEmptyMessage(WorkHandler.MSG_REQUEST_KEY);
        } else {
            scheduleBootstrap();
        }
    }

    /**
     * Mirrors fetchSessionKey: with forceRefresh and a non-empty config.y(), that value is
     * returned. Otherwise the provider is asked, and either a fetch broadcast is posted or a sync
     * is scheduled, depending on the process.
     */
    public void fetchDeviceKey(t listener, boolean forceRefresh) {
        if (forceRefresh) {
            String cachedKey = config.y();
            if (!TextUtils.isEmpty(cachedKey)) {
                listener.a(0, cachedKey);
                return;
            }
        }
        SessionProvider sessionProvider = this.listener;
        if (sessionProvider != null) {
            sessionProvider.fetchSession(listener);
        }
        if (!environment.config.isMainProcess) {
            workHandler.removeMessages(WorkHandler.MSG_FETCH_TOKEN);
            workHandler.sendEmptyMessage(WorkHandler.MSG_FETCH_TOKEN);
        } else {
            scheduleSync();
        }
    }

    /**
     * Outside the main process the provider and a broadcast carry the refresh. In the main process
     * syncManager.refresh runs, and its result goes both to the caller and to a broadcast under
     * broadcastTag.
     */
    public void requestAuth(s listener) {
        if (!environment.config.isMainProcess) {
            if (this.listener != null) {
                this.listener.refreshKey(listener);
            }
            workHandler.removeMessages(WorkHandler.MSG_REFRESH_SESSION);
            workHandler.sendEmptyMessage(WorkHandler.MSG_REFRESH_SESSION);
        } else {
            syncManager.refresh(new s() {
                @Override
                public void a(int code, String message) {
                    listener.a(code, message);
                    SyncManager.notifyRefreshResult(context, environment.config.broadcastTag, code, message);
                }
            }, config, environment);
        }
    }

    /**
     * Returns null without a config. cleanSession true blanks the session id, and a missing
     * session gives an empty id. customId is -1 unless config.Z() is true.
     */
    private CommonHeader buildCommonHeader(Context context, boolean cleanSession, w session, String token, m config, boolean withToken) {
        if (config == null) {
            return null;
        }
        CommonHeader header = new CommonHeader();
        String sessionId = session != null ? session.c : "";
        header.sessionId = cleanSession ? "" : sessionId;
        header.buildno = config.k();
        header.netType = DeviceUtils.getNetType(context);
        header.simType = DeviceUtils.getSimType(context);
        if (config.Z()) {
            header.customId = config.l();
        } else {
            header.customId = -1;
        }
        header.token = token;
        header.productId = config.i();
        header.subProductId = config.j();
        header.channel = config.A();

        header.extra = syncManager.getExtra();
        // The prefix comes from withToken on the first call only. For example, pid 4321 with
        // withToken true gives "b4321", and later calls keep it whatever they pass.
        if (processTag == null) {
            StringBuilder builder = new StringBuilder();
            if (withToken) {
                builder.append("b");
            } else {
                builder.append("f");
            }
            builder.append(Process.myPid());
            processTag = builder.toString();
        }
        header.processTag = processTag;
        return header;
    }

    /**
     * Two nulls count as equal and one null as different. Every field buildCommonHeader sets takes
     * part, so any change in network, session, token or extra makes buildRequest resend the
     * header.
     */
    private static boolean isSameCommonHeader(CommonHeader a, CommonHeader b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.netType == b.netType
                && a.customId == b.customId
                && isSameString(a.token, b.token)
                && isSameString(a.processTag, b.processTag)
                && isSameString(a.sessionId, b.sessionId)
                && a.buildno == b.buildno
                && a.simType == b.simType
                && a.productId == b.productId
                && a.subProductId == b.subProductId
                && isSameString(a.channel, b.channel)
                && isSameExtra(a.extra, b.extra);
    }

    private static boolean isSameExtra(HeaderExtra a, HeaderExtra b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.type == b.type
                && isSameString(a.value, b.value);
    }

    private static boolean isSameString(String a, String b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * The header is always attached when cleanSession is false or the request is skipRetry,
     * isUrgent or isDirect. In that branch, cleanSession true also records it as the last header
     * and clears the resend flag. For example, two ordinary requests with the same header: the
     * first carries it because lastCommonHeader starts null, and the second omits it.
     */
    private EncodeRequest buildRequest(Context context, boolean cleanSession,
            Request2 request, w session, ArrayList<PayloadItem> payloads, String token,
            m config, boolean withToken) {
        EncodeRequest encodeRequest = new EncodeRequest();
        encodeRequest.seqNo = request.requestId;
        encodeRequest.payloads = payloads;

        if (!cleanSession || request.skipRetry || request.isUrgent || request.isDirect) {
            CommonHeader header = buildCommonHeader(context, false, session, token, config, withToken);
            encodeRequest.commonHeader = header;
            if (cleanSession) {
                lastCommonHeader = header;
                sendCommonHeader = false;
            }
        } else {
            if (!request.isRawReply) {
                // only attach the common header when it changed or the server asked for it
                CommonHeader header = buildCommonHeader(context, false, session, token, config, withToken);
                if (!isSameCommonHeader(header, lastCommonHeader)) {
                    encodeRequest.commonHeader = header;
                    lastCommonHeader = header;
                    sendCommonHeader = false;
                } else if (sendCommonHeader) {
                    encodeRequest.commonHeader = header;
                    lastCommonHeader = header;
                    sendCommonHeader = false;
                }
            }
        }
        return encodeRequest;
    }

    /**
     * Clones under the lock so the logging runs without holding it. An empty queue logs nothing.
     */
    private void reportAll(int reason) {
        ArrayList<Request2> requests;
        synchronized (queuedRequests) {
            requests = (ArrayList<Request2>) queuedRequests.clone();
        }
        if (requests == null || requests.size() <= 0) {
            return;
        }
        for (Request2 request : requests) {
            reportRequest(request, reason);
        }
    }

    private void reportRequest(Request2 request, int reason) {
        if (request == null || request.packets == null || request.packets.size() <= 0) {
            return;
        }
        for (PayloadItem payload : request.packets) {
            if (payload == null) {
                continue;
            }
            environment.getRequestManager().logPacket("SharkNetwork", payload.cmd, payload.seqNo, payload, reason);
        }
    }

    public void reportEvent(Request2 request, int reason, int errorCode, int serverCode) {
        environment.getRequestManager().logRequest("SharkNetwork",
                reason, request, errorCode, serverCode);
    }

    /**
     * Stops at the first packet with flag 3. Null packets are skipped.
     */
    private void checkUpdateFlag(ArrayList<ServerPacket> packets) {
        if (packets == null || packets.size() <= 0) {
            return;
        }
        for (ServerPacket packet : packets) {
            if (packet == null) {
                continue;
            }
            if (packet.flag == 3) {
                sendCommonHeader = true;
                return;
            }
        }
    }

    /**
     * Packets for which PacketCodec.isFiltered is true are returned for the callback. Other
     * packets go to submitPacket when isGzip is true, and to onPacketFailed otherwise. Both
     * listener calls receive the connection flag and the response seqNo.
     */
    private final ArrayList<ServerPacket> filterResponses(boolean filtered, ResponseBody response, ArrayList<ServerPacket> packets) {
        if (packets == null) {
            return null;
        }
        ArrayList<ServerPacket> outgoing = new ArrayList<>();
        int size = packets.size();
        for (int i = 0; i < size; i++) {
            ServerPacket packet = packets.get(i);
            if (packet == null) {
                continue;
            }
            boolean isFiltered = PacketCodec.isFiltered(packet);
            boolean isGzip = PacketCodec.isGzip(packet);
            if (isFiltered) {
                outgoing.add(packet);
            } else if (isGzip) {
                packetListener.submitPacket(filtered, response.seqNo, packet);
            } else {
                packetListener.onPacketFailed(filtered, response.seqNo, packet);
            }
        }
        return outgoing;
    }

    /**
     * Removing before sending collapses repeated calls into one pending bootstrap message.
     */
    void scheduleBootstrap() {
        workHandler.removeMessages(WorkHandler.MSG_BOOTSTRAP);
        workHandler.sendEmptyMessage(WorkHandler.MSG_BOOTSTRAP);
    }

    void scheduleSync() {
        workHandler.removeMessages(WorkHandler.MSG_SYNC);
        workHandler.sendEmptyMessage(WorkHandler.MSG_SYNC);
    }

    /**
     * Each call restarts the 1000 ms delay, so a burst of calls gives one bootstrap refresh one
     * second after the last call.
     */
    void scheduleRefresh() {
        workHandler.removeMessages(WorkHandler.MSG_SYNC_UI);
        workHandler.sendEmptyMessageDelayed(WorkHandler.MSG_SYNC_UI, 1000);
    }

    void flushBootstrap() {
        bootstrapManager.flush();
    }

    void flushSync() {
        syncManager.flush();
    }

    /**
     * Has no effect outside the main process. The 3000 ms delay restarts on each call before the
     * heartbeat runs initCaches.
     */
    private void scheduleHeartbeat() {
        if (!environment.config.isMainProcess) {
            return;
        }
        workHandler.removeMessages(WorkHandler.MSG_HEARTBEAT);
        workHandler.sendEmptyMessageDelayed(WorkHandler.MSG_HEARTBEAT, 3000L);
    }

    /**
     * In the main process with sync disabled, the device key is fetched with a cached value
     * preferred and the result ignored. The heartbeat is scheduled on every call.
     */
    public void onForeground() {
        if (!syncManager.isEnabled() && environment.config.isMainProcess) {
            fetchDeviceKey(new t() {
                @Override
                public void a(int resultCode, String message) {
                }
            }, true);
        }
        scheduleHeartbeat();
    }

    /**
     * Restarts a 1000 ms delay before MSG_FLUSH runs syncManager.check.
     */
    void scheduleFlush() {
        workHandler.removeMessages(WorkHandler.MSG_FLUSH);
        workHandler.sendEmptyMessageDelayed(WorkHandler.MSG_FLUSH, 1000);
    }

    /**
     * The outcome of the refresh is discarded.
     */
    void refreshSession() {
        requestAuth(new s() {
            @Override
            public void a(int code, String message) {
            }
        });
    }

    public String getToken() {
        return bootstrapManager.getToken();
    }

    private class WorkHandler extends SafeHandler {
        static final int MSG_SYNC = 2;
        static final int MSG_BOOTSTRAP = 3;
        static final int MSG_FLUSH_PENDING = 1;
        static final int MSG_SYNC_UI = 4;
        static final int MSG_FLUSH = 5;
        static final int MSG_REQUEST_KEY = 6;
        static final int MSG_FETCH_TOKEN = 7;
        static final int MSG_REFRESH_SESSION = 8;
        static final int MSG_RETRY = 11;
        static final int MSG_SEND = 20;
        static final int MSG_HEARTBEAT = 10;

        public WorkHandler(Looper looper) {
            super(looper, "SharkNetwork-WorkHandler");
        }

        @Override
        public void handle(Message msg) {
            // Bootstrap is checked before sync, and either one returns with the queue untouched.
            // Their success results post MSG_FLUSH_PENDING again to finish the drain.
            switch (msg.what) {
                case MSG_FLUSH_PENDING:
                    // Drops other pending flush messages, since this pass takes the whole queue.
                    workHandler.removeMessages(MSG_FLUSH_PENDING);
                    if (bootstrapManager.needsBootstrap()) {
                        bootstrap();
                        return;
                    }
                    if (syncManager.isEnabled() && syncManager.needsSync()) {
                        syncConfig();
                        return;
                    } else {
                        ArrayList<Request2> pending;
                        synchronized (queuedRequests) {
                            if (queuedRequests.size() <= 0) {
                                return;
                            }
                            pending = (ArrayList<Request2>) queuedRequests.clone();
                            queuedRequests.clear();
                        }
                        for (Request2 request : pending) {
                            if (request == null) {
                                continue;
                            }
                            if (request.isRawReply) {
                                submitSend(false, request);
                            } else {
                                submitSend(true, request);
                            }
                        }
                        return;
                    }
                case MSG_SYNC:
                    executor.submit(new NamedRunnable() {
                        @Override
                        public void runTask() {
                            // Skips a start while a run is flagged and TimeUtils.hasElapsed(...,
                            // 3) is false. The callback clears the flag before routing the result.
                            if (syncRunning && !TimeUtils.hasElapsed(System.currentTimeMillis(), lastSyncTime, 3)) {
                                return;
                            }
                            syncRunning = true;
                            lastSyncTime = System.currentTimeMillis();
                            syncManager.start(syncManager.new SyncCallback() {
                                @Override
                                public void onResult(int resultCode, String message) {
                                    syncRunning = false;
                                    onSyncResult(resultCode);
                                }
                            });
                        }
                    });
                    return;
                case MSG_BOOTSTRAP:
                    executor.submit(new NamedRunnable() {
                        @Override
                        public void runTask() {
                            if (bootstrapRunning && !TimeUtils.hasElapsed(System.currentTimeMillis(), lastBootstrapTime, 3)) {
                                return;
                            }
                            bootstrapRunning = true;
                            lastBootstrapTime = System.currentTimeMillis();
                            bootstrapManager.start(new BootstrapManager.BootstrapCallback() {
                                @Override
                                public void onResult(int requestId, int errorCode, int bootstrapCode, String message) {
                                    // The raw bootstrapCode goes through a.e. The mapped code is
                                    // broadcast, fed to onBootstrapResult and logged with reason
                                    // 62.
                                    int resultCode = com.tencent.tmf.shark.api.a.e(bootstrapCode);
                                    bootstrapRunning = false;
                                    BootstrapManager.notifyResult(context, environment.config.broadcastTag, resultCode, message);
                                    onBootstrapResult(resultCode);
                                    environment.getRequestManager().logResult("SharkNetwork", errorCode, requestId,
                                            62, resultCode);
                                    environment.getRequestManager().onRegisterResult(requestId);
                                }
                            });
                        }
                    });
                    return;
                case MSG_SYNC_UI:
                    executor.submit(new NamedRunnable() {
                        @Override
                        public void runTask() {
                            bootstrapManager.refresh(true, null);
                        }
                    });
                    return;
                case MSG_FLUSH:
                    executor.submit(new NamedRunnable() {
                        @Override
                        public void runTask() {
                            syncManager.check(true, false, 0);
                        }
                    });
                    return;
                case MSG_REQUEST_KEY:
                    BootstrapManager.notifyRequest(context, environment.config.broadcastTag);
                    return;
                case MSG_FETCH_TOKEN:
                    SyncManager.notifyFetch(context, environment.config.broadcastTag);
                    return;
                case MSG_REFRESH_SESSION:
                    SyncManager.notifyRefresh(context, environment.config.broadcastTag);
                    return;
                case MSG_HEARTBEAT:
                    initCaches();
                    return;
                case MSG_SEND:
                    // Removes only messages with the same boxed token, so a pending message for
                    // the other priority slot survives.
                    workHandler.removeMessages(MSG_SEND, msg.obj);
                    if (highPriorityRequest != null && msg.arg1 == 2) {
                        submitSend(true, highPriorityRequest);
                    } else if (lowPriorityRequest != null && msg.arg1 == 3) {
                        submitSend(true, lowPriorityRequest);
                    }
                    return;


                // Moves the retried request from in-flight back to the queue. It then passes
                // through the bootstrap and sync gate again before being resent with the same
                // requestId.
                case MSG_RETRY:
                    Request2 request = (Request2) msg.obj;
                    if (request != null) {
                        synchronized (inFlightRequests) {
                            inFlightRequests.remove(request.requestId);
                        }
                        synchronized (queuedRequests) {
                            queuedRequests.add(request);
                        }
                        workHandler.sendEmptyMessage(MSG_FLUSH_PENDING);
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Requests without packets are skipped. The map entry is registered before the timeout is
     * armed and before sending, so a fast reply can already find it.
     */
    private void submitSend(boolean cleanSession, Request2 request) {
        if (request == null || request.packets == null || request.packets.size() == 0) {
            return;
        }
        final ArrayList<PayloadItem> packets = request.packets;
        final Request2 pending = request;
        NamedRunnable task = new NamedRunnable("submitSharkSend") {
            @Override
            public void runTask() {
                try {
                    for (PayloadItem payload : packets) {
                        if (payload == null) {
                            continue;
                        }
                        environment.getRequestManager().logPacket("SharkNetwork", payload.cmd, payload.seqNo, payload, 24);
                    }
                    synchronized (inFlightRequests) {
                        inFlightRequests.put(request.requestId, pending);
                    }
                    // A timeoutMs of zero or less falls back to 600000 ms (10 minutes). The send
                    // and send-later paths build requests with 0, so they use this default.
                    long timeout = request.timeoutMs;
                    if (timeout <= 0) {
                        timeout = 600000L;
                    }

                    Message msg = Message.obtain(timeoutHandler, 1, pending);
                    timeoutHandler.sendMessageDelayed(msg, timeout);
                    sendDispatcher.sendRequest(request);
                } catch (Exception ignored) {

                }
            }
        };
        executor.submit(task);
    }

    /**
     * errorCode and serverCode start at -1. serverCode holds the header seqNo once a header is
     * decoded.
     */
    private static class ParseResult {
        Request2 request;
        ResponseBody response;
        int errorCode = -1;
        int serverCode = -1;
        boolean isAuthError = false;
    }

    /**
     * success carries the connection flag, not the outcome. code is 0 only on success, and extra
     * holds the response seqNo when a response was decoded.
     */
    public interface ResponseCallback {
        void onResponse(boolean success, int code, int extra, ArrayList<ServerPacket> items);
    }

    /**
     * requestId comes from SeqGenerator at construction. It is the map key, the seqNo written by
     * buildRequest and the value matched against the reply header.
     */
    public static class Request2 {
        public int cmd = 0;
        public boolean isLocal = false;
        public boolean skipRetry = false;
        public boolean isUrgent = false;
        public boolean isDirect = false;
        public long batchId;
        public boolean isRawReply = false;
        public byte replyCode = 0;
        public boolean isClosed = false;
        public ArrayList<PayloadItem> packets;
        public long createdAt = System.currentTimeMillis();
        public ResponseCallback callback;
        public boolean isTimedOut = false;
        public w session;
        public int requestId;
        public long timeoutMs = -1L;
        public boolean flushed = false;
        public int retryAttempts = 0;

        public Request2(int cmd, boolean isLocal, boolean isRawReply,boolean isDirect, long batchId, ArrayList<PayloadItem> packets, ResponseCallback callback, long timeoutMs) {
            this.cmd = cmd;
            this.isLocal = isLocal;
            this.isRawReply = isRawReply;
            this.isDirect = isDirect;
            this.batchId = batchId;
            this.packets = packets;
            this.callback = callback;
            this.requestId = SeqGenerator.getInstance().nextSeq();
            this.timeoutMs = timeoutMs;
        }

        /**
         * The absolute difference also counts a backward clock jump as elapsed time. For example,
         * a request created 600000 ms (10 minutes) ago is expired.
         */
        public boolean isExpired() {
            long elapsed = Math.abs(System.currentTimeMillis() - createdAt);
            return elapsed >= 600000L;
        }

        /**
         * True for raw replies and direct requests.
         */
        public boolean isDeferred() {
            return isRawReply || isDirect;
        }

        public boolean isLocalOnly() {
            return isLocal;
        }

        public void setFlushed(boolean v) {
            flushed = v;
        }
    }

    /**
     * fetchSessionKey calls requestKey, requestAuth calls refreshKey outside the main process, and
     * fetchDeviceKey calls fetchSession.
     */
    public interface SessionProvider {
        void requestKey(d_2 listener);
        void refreshKey(s listener);
        void fetchSession(t listener);
    }

    /**
     * Receives the reply packets that filterResponses does not return. The long results are not
     * used here.
     */
    public interface PacketListener {
        long submitPacket(boolean flag, int code, ServerPacket response);
        long onPacketFailed(boolean flag, int code, ServerPacket response);
    }
}
