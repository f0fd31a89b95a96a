/*
 * Keeps a single WebSocket session to a signaling server for one account and device identity, and
 * uses it to exchange peer presence, phone-to-PC bindings, binding config, connection requests and
 * WebRTC SDP/ICE. connect() builds the authenticated URL and opens a socket tagged with a
 * generation number. The socket's callbacks feed handleMessage, which parses on the socket thread
 * and dispatches on a main-looper Handler that updates the shared device and binding maps and
 * notifies listeners. Disconnects go through handleDisconnect, which schedules bounded retries by
 * AlarmManager or by Handler fallback, while a network callback restarts them when connectivity
 * returns. A process-wide registry lets only the newest instance per identity act, and
 * disconnect() disposes an instance for good.
 */
package com.tencent.ep.transfer.signaling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.transport.IdentityOwnerRegistry
import com.tencent.ep.transfer.transport.impl.webrtc.IceCandidate
import com.tencent.ep.transfer.transport.impl.webrtc.InternalSignalingListener
import com.tencent.ep.transfer.transport.impl.webrtc.SdpType
import java.net.URI
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 信令服务客户端（手机端）
 * 通过 WebSocket 连接信令服务器，实现跨设备信令交换
 */
class SignalingClient(
    private val context: Context,
    private val serverUrl: String,
    private val accountId: String,
    private val accountType: Int,
    private val clientGuid: String,
    internal val token: String,
    private val pruCode: Int = 1
) {
    /**
     * Taken from the process-wide INSTANCE_SEQ counter, so the first client created gets 1, the
     * next 2, and so on. The number tags every log line and the live-instance snapshot, which lets
     * instances that share an identity be told apart.
     */
    internal val instanceId: Int = INSTANCE_SEQ.incrementAndGet()
    internal val LOG_TAG = "SignalingClient#$instanceId"
    /**
     * Read from the monotonic elapsed-realtime clock, so wall-clock changes do not affect it. It
     * is used only to report the instance's age in snapshotSelf.
     */
    private val createdAtMs: Long = SystemClock.elapsedRealtime()
    /**
     * Account ID, account type and client GUID joined with NUL separators. This is the key under
     * which ACTIVE_BY_IDENTITY records which instance currently owns the identity; instances with
     * equal keys compete for one slot.
     */
    private val identityKey: String = "$accountId\u0000$accountType\u0000$clientGuid"
    /**
     * Flipped once, by the compare-and-set in disconnect(), and never reset. Once it is true,
     * isActiveOwner() is false, so every guarded method and callback of this instance becomes a
     * no-op.
     */
    private val disposed = AtomicBoolean(false)
    /**
     * Bumped by each connect() and by disconnect(). Each socket captures the value current when it
     * was created, and isCurrentSocket compares it. For example, connect gives generation 1 and
     * disconnect moves it to 2, so a late onClose from the generation-1 socket is ignored.
     */
    private val socketGeneration = AtomicLong(0)
    /**
     * Makes connect()'s check-then-create of the socket and disconnect()'s teardown of
     * webSocketClient mutually exclusive, so a disconnect cannot slip between the "already
     * connecting" check and the assignment of the new socket.
     */
    private val lifecycleLock = Any()

    /**
     * Written by the alarm, Handler-fallback and network reconnect paths and by markConnectReason.
     * It is read when logging and when reporting connect_result, and it is volatile because those
     * writers and the socket callback thread differ.
     */
    @Volatile
    internal var lastConnectReason: String = "init"

    /**
     * Set when an incoming frame looks like a kick or a duplicate login. After that,
     * handleDisconnect and the network-available path stop reconnecting this instance, leaving the
     * connection to whichever client displaced it.
     */
    internal val kickedSilently = AtomicBoolean(false)
    /**
     * Adds the identity, token and pruCode as query parameters, joining with "&" when the server
     * URL already contains "?" and with "?" otherwise. The token comes from currentAuthToken, so a
     * provider set later is picked up on the next connect.
     */
    private fun buildAuthUrl(): String {
        val authToken = currentAuthToken()
        val connector = if (serverUrl.contains("?")) "&" else "?"
        return "$serverUrl${connector}accountId=$accountId&accountType=$accountType&clientGuid=$clientGuid&token=$authToken&pruCode=$pruCode"
    }

    /**
     * isConnecting is true from connect() until onOpen or a failed start. isConnected is true from
     * onOpen until handleDisconnect or disconnect(). Together they keep a second connect from
     * starting while one is in flight.
     */
    internal val isConnected = AtomicBoolean(false)
    internal val isConnecting = AtomicBoolean(false)
    /**
     * Holds the last close code and reason or socket error text, for diagnosis. Nothing in this
     * class branches on it.
     */
    internal var lastDisconnectReason: String = "unknown"
    /**
     * Public callback sink. Most of its callbacks run on the main-looper handler, and disconnect()
     * clears it so that a disposed instance raises no further events.
     */
    internal var listener: SignalingListener? = null
    /**
     * The WebRTC layer's listener. For SDP, ICE and connection requests or responses it is called
     * before the public listener.
     */
    private var internalListener: InternalSignalingListener? = null

    /**
     * Called by currentAuthToken each time an auth URL is built. Its result replaces the
     * constructor token unless it is null, empty or throws.
     */
    @Volatile
    private var tokenProvider: (() -> String)? = null

    /**
     * Receives a continuation to run once the token has been refreshed.
     * triggerReconnectOnNetworkAvailable passes a continuation that connects only if the client is
     * still idle and owned.
     */
    @Volatile
    internal var reconnectTokenRefresher: ((() -> Unit) -> Unit)? = null

    /**
     * Consulted in onOpen. A non-null result replaces the device passed to connect() as the device
     * reported to the server and stored in deviceInfo.
     */
    @Volatile
    var freshLocalDeviceProvider: (() -> DeviceInfo?)? = null
    /**
     * The socket of the latest connect() attempt. It is set null by disconnect() and compared by
     * reference in isCurrentSocket, so callbacks from any earlier socket are dropped.
     */
    private var webSocketClient: WebSocketClient? = null

    /**
     * reconnectAttempts is the retry budget counter. It returns to 0 on a successful open, on
     * network recovery or via resetReconnectBudget, and it is forced to MAX_RECONNECT_ATTEMPTS by
     * a kick or by disconnect() to block retries. reconnectAttemptSeq only counts attempts for
     * reporting and is cleared after a successful open.
     */
    internal var reconnectAttempts = 0
    internal var reconnectAttemptSeq = 0
    /**
     * The Handler-driven heartbeat, used whenever alarms cannot be used. sendHeartbeat reschedules
     * itself, so a single post starts a repeating chain.
     */
    private val heartbeatRunnable = object : Runnable {
        override fun run() {
            sendHeartbeat()
        }
    }
    /**
     * A concurrent set of the Handler fallback reconnect runnables that have been posted and not
     * yet run. It exists so that cancelReconnectFallbacks can remove them from the handler all at
     * once.
     */
    private val reconnectFallbackRunnables =
        Collections.newSetFromMap(ConcurrentHashMap<Runnable, Boolean>())

    /**
     * May be null when the system service is missing. All alarm-based timers then fall back to
     * handler.postDelayed.
     */
    private val alarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
    private var heartbeatPendingIntent: PendingIntent? = null
    private var reconnectPendingIntent: PendingIntent? = null
    private var heartbeatReceiver: BroadcastReceiver? = null
    private var reconnectReceiver: BroadcastReceiver? = null
    /**
     * Guard flags for unregisterReceiver. They are set only after a registration succeeds, so a
     * failed or skipped registration is never unregistered.
     */
    private var heartbeatReceiverRegistered = false
    private var reconnectReceiverRegistered = false

    /**
     * The local device last given to connect, reportDeviceInfo or onOpen. Reconnect paths reuse
     * it, and a null value means handleDisconnect will not schedule a retry. disconnect() clears
     * it.
     */
    internal var deviceInfo: DeviceInfo? = null

    /**
     * All message dispatch, listener notifications, timeout runnables and Handler fallbacks run on
     * the main thread through this handler, so the maps and flags they touch are serialized there.
     */
    internal val handler = Handler(Looper.getMainLooper())
    private val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * hasNetwork is true while at least one network with the INTERNET capability is known. onLost
     * recomputes it from availableNetworks, so losing one of two networks keeps it true.
     */
    private val hasNetwork = AtomicBoolean(false)
    private val availableNetworks = Collections.newSetFromMap(ConcurrentHashMap<Network, Boolean>())
    /**
     * Set when a disconnect finds no network or the retry budget used up. While it is set, the
     * next onAvailable triggers a reconnect even if hasNetwork was already true.
     */
    internal val waitingForNetwork = AtomicBoolean(false)
    private var networkCallbackRegistered = false

    /**
     * PC peer ID of the latest bindRequest. It is cleared by the matching binding_confirm, by
     * unbind of that PC, or by handleBindingAlreadyExists when error 4008 arrives.
     */
    @Volatile
    private var pendingBindPcPeerID: String? = null

    /** 上次上报的设备 IP 列表，用于检测 IP 变更 */
    @Volatile
    internal var lastReportedIpList: List<String>? = null

    /** IP 变更待补发的 modify_config(ipList)，等重新连接并拿到 bindings 后 flush */
    @Volatile
    internal var pendingSyncIpToBindings: List<String>? = null

    // 绑定/配对管理
    private val allBindedDevices = ConcurrentHashMap<String, DeviceInfo>()
    /**
     * Both maps are keyed by the PC's peer ID, which is also its deviceId. bindings holds
     * confirmed bindings, and allBindedDevices holds DeviceInfo with online state for bound or
     * announced peers.
     */
    private val bindings = ConcurrentHashMap<String, BindingInfo>()

    // 最近解绑的设备（防止 PEER_JOINED/QUERY_BINDINGS 竞态导致误复活）
    private val recentlyUnboundDevices = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    /**
     * PC peer IDs for which error 4008 arrived but no local binding existed yet. The next
     * query_bindings reply resolves each one as a rebind success or as a failure.
     */
    private val awaitingRebindConfirm = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    // 埋点：连接阶段计时与事件补充字段
    internal var connectStartAtMs: Long = 0
    /**
     * Marks the moment of onOpen on the elapsed-realtime clock. The connect duration reported is
     * connectedAtMs minus connectStartAtMs.
     */
    internal var connectedAtMs: Long = 0
    /**
     * One-shot per connection: connect() resets it, and the first peers message or
     * registerTimeoutRunnable sets it. Whichever comes first reports the register result, so only
     * one is reported.
     */
    internal var registerReported: Boolean = false

    /**
     * 注册超时：连接后在超时时间内未收到 peers 回包，按超时上报
     */
    internal val registerTimeoutRunnable = Runnable {
        // Posted by onOpen with a 30 s delay. It reports a timeout only when no peers list has
        // arrived and the socket is still connected.
        if (!registerReported && isConnected.get()) {
            registerReported = true
            reportProto(
                "tf_proto_wss_register_result",
                TransferEvents.dimOf("result" to "timeout")
            )
        }
    }

    /**
     * 请求连接（request_connection）超时（未收到 agree/reject 响应）
     */
    private var pendingRequestConnectionAtMs: Long = 0
    /**
     * A value above zero means a request_connection is outstanding. The response handler and this
     * 30 s timeout both zero it before reporting, so exactly one of accepted, rejected or timeout
     * is reported per request; a newer request restarts the timer.
     */
    private val requestConnectionTimeoutRunnable = Runnable {
        if (pendingRequestConnectionAtMs > 0) {
            pendingRequestConnectionAtMs = 0
            reportProto(
                "tf_proto_wss_request_connection_result",
                TransferEvents.dimOf(
                    "result" to "timeout",
                    "reason" to "timeout"
                )
            )
        }
    }

    /**
     * query_bindings 超时（未收到回包）
     */
    private var pendingQueryBindingsAtMs: Long = 0
    /**
     * Same one-shot pattern for query_bindings: the reply zeroes the timestamp and reports success
     * with the count, or this runnable reports a timeout with count 0 after 30 s.
     */
    private val queryBindingsTimeoutRunnable = Runnable {
        if (pendingQueryBindingsAtMs > 0) {
            pendingQueryBindingsAtMs = 0
            reportProto(
                "tf_proto_wss_query_bindings_result",
                TransferEvents.dimOf(
                    "result" to "timeout",
                    "count" to 0
                )
            )
        }
    }

    /**
     * modify_config 超时兜底（未收到 success/fail 回包）
     */
    private var pendingModifyConfigAtMs: Long = 0
    /**
     * Same pattern for modify_config. A missing reply is reported as a failure with code "timeout"
     * rather than as a separate result.
     */
    private val modifyConfigTimeoutRunnable = Runnable {
        if (pendingModifyConfigAtMs > 0) {
            pendingModifyConfigAtMs = 0
            reportProto(
                "tf_proto_wss_modify_config_result",
                TransferEvents.dimOf(
                    "result" to "fail",
                    "code" to "timeout"
                )
            )
        }
    }

    /**
     * Every protocol event is sent with its already-formatted dimension string under the single
     * key "dimension".
     */
    internal fun reportProto(event: String, dimension: String) {
        TransferReport.report(event, mapOf("dimension" to dimension))
    }

    /**
     * Each instance takes two consecutive numbers from the shared alarmSeq; the first instance
     * gets suffixes 0 and 1, the second 2 and 3. Because the actions differ, instances neither
     * receive each other's alarm broadcasts nor share a PendingIntent, even though all use request
     * code 0.
     */
    private val heartbeatAction = "com.tencent.ep.transfer.SIGNALING_HEARTBEAT." + alarmSeq.getAndIncrement()
    private val reconnectAction = "com.tencent.ep.transfer.SIGNALING_RECONNECT." + alarmSeq.getAndIncrement()

    /**
     * Under the class-wide lock, this instance becomes the registered owner of identityKey and
     * joins LIVE_INSTANCES. The previous owner and every other live instance with the same account
     * ID, type and client GUID are returned for cleanup.
     */
    init {
        // 登记为该身份的当前持有者，并找出同账号同 clientGuid 的其他存活实例
        val (previousOwner, staleInstances) = synchronized(IDENTITY_LIFECYCLE_LOCK) {
            val previous = ACTIVE_BY_IDENTITY.replace(identityKey, this)
            LIVE_INSTANCES.add(this)
            previous to LIVE_INSTANCES.filter {
                it !== this && it.accountId == accountId && it.clientGuid == clientGuid && it.accountType == accountType
            }
        }
        // Another constructor may have replaced this instance in the registry between the locked
        // block and here. In that case this instance is already stale and must not disconnect the
        // others.
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "SignalingClient ownership superseded during construction; skip stale cleanup")
        } else {
            if (staleInstances.isNotEmpty()) {
                TransferLog.e(
                    LOG_TAG,
                    "⚠️ 发现 ${staleInstances.size} 个同账号同 clientGuid 的旧 SignalingClient 实例，主动 disconnect 它们以避免 duplicate_login 死循环。stale=${staleInstances.joinToString { "#${it.instanceId}" }}"
                )
            }
            // Each stale duplicate is disposed. Failures are caught and logged so that one failing
            // instance does not stop the rest from being disconnected.
            for (stale in staleInstances) {
                try {
                    stale.disconnect()
                } catch (e: Throwable) {
                    TransferLog.w(LOG_TAG, "disconnect stale instance #${stale.instanceId} failed: ${e.message}")
                }
            }
            // The previous owner is disconnected separately only when it was not in the stale list
            // already, so no instance is disconnected twice from here.
            if (previousOwner != null && previousOwner !== this && !staleInstances.contains(previousOwner)) {
                try {
                    previousOwner.disconnect()
                } catch (e: Throwable) {
                    TransferLog.w(LOG_TAG, "disconnect previous owner #${previousOwner.instanceId} failed: ${e.message}")
                }
            }
        }
        // The Throwable is logged only to capture the stack of whoever created this client, which
        // helps trace where duplicate instances come from.
        TransferLog.w(
            LOG_TAG,
            "🆕 SignalingClient created (totalCreated=$instanceId, alive=${LIVE_INSTANCES.size}, accountId=$accountId, clientGuid=$clientGuid, token=${token.take(8)}...)",
            Throwable("SignalingClient<init> stacktrace")
        )
    }

    /**
     * The gate used by almost every entry point and callback. An instance counts as active only
     * while it is not disposed and the registry still names it as the owner of its identity.
     */
    internal fun isActiveOwner(): Boolean {
        return !disposed.get() && ACTIVE_BY_IDENTITY.isCurrent(identityKey, this)
    }

    /**
     * Accepts a socket callback only when all three checks hold: the instance still owns the
     * identity, no later connect or disconnect has bumped the generation, and the socket is still
     * the one stored in webSocketClient.
     */
    internal fun isCurrentSocket(socket: WebSocketClient, generation: Long): Boolean {
        return isActiveOwner() && socketGeneration.get() == generation && webSocketClient === socket
    }

    /**
     * 取消心跳定时器
     */
    private fun cancelHeartbeatAlarm() {
        // Cancels the pending heartbeat alarm if one was created. Cancellation errors are only
        // logged.
        try {
            heartbeatPendingIntent?.let { alarmManager?.cancel(it) }
        } catch (e: Exception) {
            TransferLog.w(TAG, "取消心跳 alarm 失败: ${e.message}")
        }
    }

    /**
     * 统计 config_update 携带了哪些配置字段
     */
    private fun configUpdateFields(payload: JSONObject): String {
        // For each (payload key, label) pair whose key is present, the label is collected, with
        // duplicates dropped. A payload with enableAutoBackup yields "autoBackup", and a payload
        // with none of the keys yields "none".
        val fields = CONFIG_UPDATE_FIELD_LABELS.filter { payload.has(it.first) }.map { it.second }.distinct()
        return if (fields.isEmpty()) "none" else fields.joinToString(",")
    }

    /**
     * A TLS context initialised with null key managers, trust managers and random source uses the
     * platform defaults for each.
     */
    private fun createSSLSocketFactory(): SSLSocketFactory {
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, null, null)
        return sslContext.socketFactory
    }

    /**
     * Prefers the provider's token and falls back to the constructor token when there is no
     * provider, the provider throws, or it returns null or an empty string.
     */
    private fun currentAuthToken(): String {
        val freshToken = try {
            tokenProvider?.invoke()
        } catch (e: Throwable) {
            TransferLog.w(LOG_TAG, "tokenProvider failed, fallback to initial token: ${e.message}")
            null
        }
        return if (freshToken.isNullOrEmpty()) token else freshToken
    }

    /**
     * Closes a 4008 "binding already exists" outcome as if it were a confirmation: the listener is
     * told, a pending IP sync is flushed, and the bind result is reported as "rebind" with code
     * 4008.
     */
    private fun emitRebindConfirmed(binding: BindingInfo, errorMessage: String) {
        listener?.onBindingConfirmed(binding)
        tryFlushPendingIpModifyConfig()

        reportProto(
            "tf_proto_wss_bind_pc_result",
            TransferEvents.dimOf(
                "result" to "rebind",
                "code" to ERR_BINDING_ALREADY_EXISTS.toString(),
                "reason" to errorMessage
            )
        )
        // The pair-success event is sent only when finishPair() returns true, the same gate used
        // by the binding_confirm success path.
        if (TransferFunnelSession.finishPair()) {
            TransferReport.report("tf_pair_success_new", mapOf("dimension" to TransferEvents.dimOfWithOptionalScene(
                TransferFunnelSession.sceneOrNull(),
                "source" to TransferFunnelSession.sourceOrEmpty(),
                "connectDuration_ms" to TransferFunnelSession.connectDurationMs(),
                "pairDuration_ms" to TransferFunnelSession.pairDurationMs()
            )))
        }
    }

    /**
     * 确保心跳广播接收器已注册
     */
    private fun ensureHeartbeatReceiver() {
        // Without an AlarmManager the heartbeat is posted on the handler and the registered flag
        // stays false, so later calls post again instead of registering.
        if (!isActiveOwner()) return
        if (heartbeatReceiverRegistered) return
        if (alarmManager == null) {
            TransferLog.w(TAG, "AlarmManager 不可用，心跳回退到 Handler.postDelayed")
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
            return
        }
        // The receiver ignores other actions and does nothing once this instance is no longer the
        // active owner.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                if (isActiveOwner() && intent?.action == heartbeatAction) {
                    sendHeartbeat()
                }
            }
        }
        val filter = IntentFilter(heartbeatAction)
        try {
            // API 34 起，注册应用内部广播需显式指定 RECEIVER_NOT_EXPORTED
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Context.RECEIVER_NOT_EXPORTED
            } else {
                0
            }
            // The three-argument registerReceiver with a flags value is used only on API 34 and
            // later, where flags are required for receivers of non-system broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.applicationContext.registerReceiver(receiver, filter, flags)
            } else {
                context.applicationContext.registerReceiver(receiver, filter)
            }
            // The receiver is recorded and flagged only after registration succeeds, so
            // unregisterHeartbeatReceiver runs only for a receiver that was actually registered.
            heartbeatReceiver = receiver
            heartbeatReceiverRegistered = true

            // API 23+ 使用 IMMUTABLE
            val piFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // Limiting the intent to this app's package keeps the alarm broadcast from being
            // delivered to other apps.
            val intent = Intent(heartbeatAction).setPackage(context.packageName)
            // FLAG_UPDATE_CURRENT reuses the same PendingIntent for the per-instance action, so
            // rescheduling replaces the previous alarm rather than adding one.
            heartbeatPendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                0,
                intent,
                piFlags
            )
            TransferLog.i(TAG, "心跳广播接收器已注册: $heartbeatAction")
        } catch (e: Exception) {
            TransferLog.w(TAG, "注册心跳接收器失败，回退到 Handler: ${e.message}")
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
        }
    }

    /**
     * 注册网络变化监听
     */
    private fun ensureNetworkCallback() {
        // Called from every connect(), but the registered flag limits it to one registration until
        // unregisterNetworkCallback runs in disconnect().
        if (!isActiveOwner()) return
        if (networkCallbackRegistered) return
        val cm = connectivityManager
        if (cm == null) {
            TransferLog.w(TAG, "ConnectivityManager 不可用，跳过网络监听")
            return
        }
        val callback = object : ConnectivityManager.NetworkCallback() {
            // A reconnect is triggered when the client moves from no network to some network, or
            // when it was waiting. For example, a second network appearing while one is up, with
            // no wait pending, only raises onLocalNetworkChanged.
            override fun onAvailable(network: Network) {
                if (!isActiveOwner()) return
                availableNetworks.add(network)
                val prev = hasNetwork.getAndSet(true)
                TransferLog.i(TAG, "Network available: $network, prev=$prev")
                if (!prev || waitingForNetwork.get()) {
                    triggerReconnectOnNetworkAvailable()
                }
                listener?.onLocalNetworkChanged()
            }

            // Only logs networks that are not yet validated. hasNetwork is not changed here.
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                if (!isActiveOwner()) return
                if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    TransferLog.d(TAG, "Network capabilities changed but not validated yet: $network")
                }
            }

            // Recomputed from the remaining set, so hasNetwork becomes false only when the last
            // known network is lost.
            override fun onLost(network: Network) {
                if (!isActiveOwner()) return
                TransferLog.w(TAG, "Network lost: $network")
                availableNetworks.remove(network)
                hasNetwork.set(availableNetworks.isNotEmpty())
            }
        }
        // The request asks only for the INTERNET capability, so the callbacks report any network
        // that claims internet access, validated or not.
        try {
            cm.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(),
                callback
            )
            networkCallback = callback
            networkCallbackRegistered = true
            // 读取当前网络状态
            hasNetwork.set(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
                        ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                } else {
                    @Suppress("DEPRECATION")
                    cm.activeNetworkInfo?.isConnected == true
                }
            )
            TransferLog.i(TAG, "NetworkCallback 已注册, current hasNetwork=${hasNetwork.get()}")
        } catch (e: Exception) {
            TransferLog.w(TAG, "注册 NetworkCallback 失败: ${e.message}")
        }
    }

    /**
     * 确保重连 BroadcastReceiver 已注册
     */
    private fun ensureReconnectReceiver() {
        // Unlike the heartbeat, there is no Handler fallback here. scheduleReconnectAlarm notices
        // the missing PendingIntent and posts a fallback itself.
        if (!isActiveOwner()) return
        if (reconnectReceiverRegistered) return
        if (alarmManager == null) {
            TransferLog.w(TAG, "AlarmManager 不可用，重连回退到 Handler.postDelayed")
            return
        }
        val receiver = object : BroadcastReceiver() {
            // A reconnect fires only if the instance still owns its identity, is neither connected
            // nor connecting, has budget left, and still has a device to register. Otherwise the
            // alarm is only logged.
            override fun onReceive(ctx: Context?, intent: Intent?) {
                if (intent?.action == reconnectAction) {
                    TransferLog.i(LOG_TAG, "🔁 重连 alarm 触发 (instance=$instanceId, alive=${SignalingClient.LIVE_INSTANCES.size})")
                    if (isActiveOwner() && !isConnected.get() && !isConnecting.get() && reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
                        val info = deviceInfo
                        if (info != null) {
                            // The reason records the attempt count at firing time, for example
                            // "alarm-reconnect#3", and is reported with the connect result.
                            lastConnectReason = "alarm-reconnect#$reconnectAttempts"
                            connect(info)
                        }
                    } else {
                        TransferLog.i(LOG_TAG, "重连 alarm 触发但已连接/连接中，跳过")
                    }
                }
            }
        }
        val filter = IntentFilter(reconnectAction)
        try {
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                Context.RECEIVER_NOT_EXPORTED
            } else {
                0
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.applicationContext.registerReceiver(receiver, filter, flags)
            } else {
                context.applicationContext.registerReceiver(receiver, filter)
            }
            reconnectReceiver = receiver
            reconnectReceiverRegistered = true

            val piFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            val intent = Intent(reconnectAction).setPackage(context.packageName)
            reconnectPendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                0,
                intent,
                piFlags
            )
            TransferLog.i(TAG, "重连广播接收器已注册: $reconnectAction")
        } catch (e: Exception) {
            TransferLog.w(TAG, "注册重连接收器失败: ${e.message}")
        }
    }

    /**
     * Returns false only when no bind request is pending, letting the 4008 error fall through to
     * onError. Otherwise it consumes the error: with a cached binding it confirms immediately, and
     * without one it queues the PC in awaitingRebindConfirm and asks the server for bindings.
     */
    private fun handleBindingAlreadyExists(errorMessage: String): Boolean {
        val pendingId = pendingBindPcPeerID ?: return false
        pendingBindPcPeerID = null
        val existingBinding = bindings[pendingId]

        if (existingBinding != null) {
            TransferLog.w(
                LOG_TAG,
                "♻️ [REBIND] 4008 绑定关系已存在，按重绑成功收口: pcPeerID=${pendingId.take(8)}..., bindingId=${existingBinding.bindingId}"
            )
            emitRebindConfirmed(existingBinding, errorMessage)
            return true
        }

        TransferLog.w(
            LOG_TAG,
            "♻️ [REBIND] 4008 但本地尚无该绑定，等 query_bindings 回包再定夺: pcPeerID=${pendingId.take(8)}..."
        )
        awaitingRebindConfirm.add(pendingId)
        queryBindings()
        return true
    }

    /**
     * Returns false when the payload is not a capability message, so it goes on to
     * onMessageReceived. Capability messages are consumed even when the sender is unknown, in
     * which case they are only logged.
     */
    private fun handleCapabilityExchange(from: String, payload: JSONObject): Boolean {
        val action = CapabilityExchange.parseAction(payload) ?: return false
        val device = allBindedDevices[from]
        if (device == null) {
            TransferLog.w(TAG, "[capability] handshake from unknown peer ${from.take(8)}..., ignored")
            return true
        }
        // The peer's declared signaling-control support is stored on the cached DeviceInfo. The
        // peers and peer_left handlers reset it to false when a peer goes offline.
        device.supportsSignalingControl = CapabilityExchange.parseSignalingControl(payload)
        TransferLog.i(
            TAG,
            "[capability] $action from ${from.take(8)}..., signalingControl=${device.supportsSignalingControl}"
        )
        // Only a hello is answered, with an ack, and an ack gets no reply, so two clients cannot
        // ping-pong handshakes.
        if (action == "hello") {
            sendMessage(from, CapabilityExchange.build("ack"))
        }
        listener?.onDeviceListUpdated(allBindedDevices.values.toList())
        return true
    }

    /**
     * 处理断开连接
     */
    internal fun handleDisconnect() {
        // Ignored for stale or disposed instances so that a replaced client cannot reconnect or
        // raise callbacks.
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "handleDisconnect ignored: instance is disposed or stale")
            return
        }
        TransferLog.w(
            LOG_TAG,
            "💔 handleDisconnect (instance=$instanceId, alive=${SignalingClient.LIVE_INSTANCES.size}, attempts=$reconnectAttempts, kickedSilently=${kickedSilently.get()})"
        )
        isConnected.set(false)
        isConnecting.set(false)
        stopHeartbeat()

        // 所有设备标记为离线
        for (device in allBindedDevices.values) {
            device.isOnline = false
        }

        // The listener is notified on the main thread, and ownership is checked again because
        // disconnect() may run before the post executes.
        handler.post {
            if (isActiveOwner()) {
                listener?.onDisconnected()
            }
        }

        // 被服务器踢下线 → 不重连，把机会让给对方实例
        if (kickedSilently.get()) {
            TransferLog.w(LOG_TAG, "💔 kickedSilently=true → 放弃重连，结束本实例")
            return
        }

        // deviceInfo is null before the first connect() and after disconnect(); with no device to
        // register there is nothing to reconnect.
        if (deviceInfo == null) {
            TransferLog.i(LOG_TAG, "handleDisconnect: deviceInfo is null, skip reconnect")
            return
        }
        // With no network the retry is deferred. The network callback's onAvailable sees
        // waitingForNetwork and reconnects.
        if (!hasNetwork.get()) {
            TransferLog.w(LOG_TAG, "handleDisconnect: no network available, waiting for network to recover")
            waitingForNetwork.set(true)
            handler.post {
                if (isActiveOwner()) {
                    listener?.onWaitingForNetwork()
                }
            }
            return
        }
        // The budget is 9 attempts at least 5 s apart, so about 45 s plus connect time. After
        // that the client waits for a network change or resetReconnectBudget().
        if (reconnectAttempts + 1 < MAX_RECONNECT_ATTEMPTS) {
            // Worked case: at reconnectAttempts 8 the test 9 < 10 holds, so it becomes 9 and an
            // alarm is set. At 9 the test 10 < 10 fails, so the client sets waitingForNetwork and
            // reports onReconnectFailed instead.
            reconnectAttempts++
            reconnectAttemptSeq++
            TransferLog.i(TAG, "Reconnecting in ${RECONNECT_DELAY}ms via AlarmManager (attempt $reconnectAttempts/$MAX_RECONNECT_ATTEMPTS)")
            scheduleReconnectAlarm(RECONNECT_DELAY)
        } else {
            TransferLog.w(TAG, "Reached MAX_RECONNECT_ATTEMPTS=$MAX_RECONNECT_ATTEMPTS, stop periodic reconnect, waiting for network change")
            waitingForNetwork.set(true)
            handler.post {
                if (isActiveOwner()) {
                    listener?.onReconnectFailed()
                }
            }
        }
    }

    /**
     * 调度重连（AlarmManager 不可用时回退到 Handler.postDelayed）
     */
    private fun scheduleReconnectAlarm(delayMs: Long) {
        // Also returns early when a kick or disconnect() has filled the budget, so those states
        // cannot schedule another attempt.
        if (!isActiveOwner() || reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) return
        ensureReconnectReceiver()
        val am = alarmManager
        val pi = reconnectPendingIntent
        if (am == null || pi == null) {
            TransferLog.w(LOG_TAG, "AlarmManager/PendingIntent 不可用，重连回退 Handler.postDelayed")
            scheduleReconnectFallback(delayMs, "handler-fallback")
            return
        }
        try {
            // Cancelling first keeps at most one reconnect alarm pending for this instance.
            am.cancel(pi)
        } catch (e: Exception) { /* ignore */ }
        // Trigger time is on the elapsed-realtime clock, matching ELAPSED_REALTIME_WAKEUP, so it
        // is unaffected by wall-clock changes and can wake the device.
        val triggerAt = SystemClock.elapsedRealtime() + delayMs
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // An exact alarm that also fires in Doze. If exact alarms are not permitted, a
                    // SecurityException drops to the inexact idle-allowed variant, which may fire
                    // later.
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                } catch (e: SecurityException) {
                    TransferLog.w(TAG, "重连精确闹钟无权限，降级 setAndAllowWhileIdle: ${e.message}")
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                }
            } else {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
            }
        } catch (e: Exception) {
            TransferLog.w(LOG_TAG, "调度重连 alarm 失败，回退 Handler: ${e.message}")
            scheduleReconnectFallback(delayMs, "handler-onError")
        }
    }

    private fun scheduleReconnectFallback(delayMs: Long, reason: String) {
        // lateinit lets the runnable refer to itself, so that when it runs it removes its own
        // entry from reconnectFallbackRunnables.
        lateinit var runnable: Runnable
        runnable = Runnable {
            reconnectFallbackRunnables.remove(runnable)
            if (!isActiveOwner()) return@Runnable
            // Applies the same idle, budget and device checks as the reconnect alarm receiver,
            // because the state may have changed during the delay.
            if (!isConnected.get() && !isConnecting.get() && reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
                val info = deviceInfo
                if (info != null) {
                    lastConnectReason = "$reason#$reconnectAttempts"
                    connect(info)
                }
            }
        }
        reconnectFallbackRunnables += runnable
        handler.postDelayed(runnable, delayMs)
    }

    /**
     * 取消 Handler 兜底重连任务
     */
    private fun cancelReconnectFallbacks() {
        // Removes every tracked fallback from the handler and then empties the set, so none of
        // them can run afterwards.
        for (runnable in reconnectFallbackRunnables) {
            handler.removeCallbacks(runnable)
        }
        reconnectFallbackRunnables.clear()
    }

    /**
     * Cancels both kinds of pending reconnect, the Handler fallbacks and the alarm. It is used
     * after a successful open, on network recovery, on a kick, on a budget reset and in
     * disconnect().
     */
    internal fun cancelReconnectAlarm() {
        cancelReconnectFallbacks()
        try {
            reconnectPendingIntent?.let { alarmManager?.cancel(it) }
        } catch (e: Exception) {
            TransferLog.w(TAG, "取消重连 alarm 失败: ${e.message}")
        }
    }

    /**
     * 处理收到的消息
     * 在调用线程解析 JSON，再切到主线程分发。
     */
    internal fun handleMessage(text: String) {
        // Handles one text frame from the current socket. It runs on the socket's thread and
        // returns early when the instance is no longer the owner.
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "Ignoring message for disposed or stale SignalingClient")
            return
        }
        // The frame is logged with password and keyB64 values masked.
        TransferLog.d(LOG_TAG, "Received: ${maskSecrets(text)}")

        // 检测被踢下线（多端登录场景），在 post 之前同步处理
        if (text.contains("\"type\":\"kicked\"") || text.contains("duplicate_login")) {
            val snapshot = snapshotLiveInstances()
            TransferLog.e(
                LOG_TAG,
                "🚨🚨🚨 KICKED by server! (instance=$instanceId, alive=${SignalingClient.LIVE_INSTANCES.size}, accountId=$accountId, clientGuid=$clientGuid, myToken=${token.take(8)}...) raw=$text"
            )
            TransferLog.e(
                LOG_TAG,
                "🚨🚨🚨 KICKED snapshot of all live SignalingClient instances: $snapshot"
            )
            kickedSilently.set(true)
            // 把重连预算打满并取消已调度的重连
            reconnectAttempts = MAX_RECONNECT_ATTEMPTS
            cancelReconnectAlarm()
            TransferLog.w(
                LOG_TAG,
                "🚨 已设置 kickedSilently，本实例放弃重连，让挤掉我的那条留下来"
            )
        }
        try {
            // Parsing happens on the socket thread. If fromJson throws, the catch at the end logs
            // the error and the frame is dropped without a dispatch.
            val message = SignalingMessage.fromJson(text)
            handler.post {
                // Ownership is checked again because disconnect() or a newer instance may have
                // taken over between the post and its execution.
                if (!isActiveOwner()) {
                    TransferLog.d(LOG_TAG, "Ignoring queued message for disposed or stale SignalingClient")
                    return@post
                }
                when (message.type) {
                    "peers" -> {
                        // A peers frame lists the peers the server considers online. A missing
                        // array is treated as empty, which marks every cached device offline.
                        val devicesArray = message.payloadArray ?: JSONArray()
                        val allDevices = devicesArray.toDeviceList()
                        // 排除自己
                        val myDeviceId = deviceInfo?.deviceId
                        // Skipping the local device and recently unbound PCs keeps this device out
                        // of its own list and stops a stale server list from bringing back a
                        // device the user just unbound.
                        val filteredDevices = allDevices.filter { it.deviceId != myDeviceId }
                            // 过滤掉最近解绑的设备（防止竞态复活）
                            .filter { !recentlyUnboundDevices.contains(it.deviceId) }

                        TransferLog.w(LOG_TAG, "📋 [PEERS] Received ${devicesArray.length()} peers from server, after filter (exclude self + unbound): ${filteredDevices.size} devices, myDeviceId=${myDeviceId?.take(8)}, devices=[${filteredDevices.joinToString { it.deviceName }}], recentlyUnbound=${recentlyUnboundDevices.size}")

                        // 先把所有已绑定设备标记为离线，再依据服务端列表更新在线设备
                        for (existing in allBindedDevices.values) {
                            existing.isOnline = false
                            existing.supportsSignalingControl = false
                        }
                        // 更新在线设备
                        for (device in filteredDevices) {
                            device.isOnline = true
                            // The server's DeviceInfo replaces the cached object, and stamping its
                            // name time lets keepFreshDeviceNameIfNeeded prefer this name over
                            // older binding data.
                            markDeviceNameFresh(device)
                            allBindedDevices[device.deviceId] = device
                        }

                        // 为在线设备发起 capability hello
                        for (device in filteredDevices) {
                            sendCapabilityHello(device.deviceId)
                        }

                        // 通知设备列表更新
                        listener?.onDeviceListUpdated(allBindedDevices.values.toList())

                        // The first peers frame after connect() completes registration: the
                        // timeout runnable is removed and success is reported once.
                        if (!registerReported) {
                            registerReported = true
                            handler.removeCallbacks(registerTimeoutRunnable)
                            reportProto(
                                "tf_proto_wss_register_result",
                                TransferEvents.dimOf("result" to "success")
                            )
                        }
                    }

                    "peer_joined" -> {
                        // A single peer came online. It is added or replaced in the cache and
                        // greeted with a capability hello unless it is this device or was recently
                        // unbound.
                        val peerInfo = message.payload
                        if (peerInfo != null) {
                            val device = DeviceInfo.fromJson(peerInfo)
                            if (device != null) {
                                // 排除自己，不将自己添加到 allBindedDevices
                                if (device.deviceId == deviceInfo?.deviceId) return@post
                                // 过滤掉最近解绑的设备
                                if (recentlyUnboundDevices.contains(device.deviceId)) {
                                    TransferLog.i(TAG, "PEER_JOINED skip recently unbound device ${device.deviceId.take(8)}...")
                                    return@post
                                }
                                device.isOnline = true
                                TransferLog.w(LOG_TAG, "🟢 [PEER_JOINED] device=${device.deviceName} (${device.deviceId.take(8)}...), ipList=${device.ipList}, platform=${device.platform}, alreadyInBindedDevices=${allBindedDevices.containsKey(device.deviceId)}, totalBindedDevices=${allBindedDevices.size}")
                                markDeviceNameFresh(device)
                                allBindedDevices[device.deviceId] = device
                                // 新设备上线 → hello 握手声明本端能力
                                sendCapabilityHello(device.deviceId)

                                listener?.onDeviceOnline(device)
                            }
                        }
                    }

                    "peer_left" -> {
                        val peerInfo = message.payload
                        if (peerInfo != null) {
                            // The peer ID is read from the payload. leftReason defaults to
                            // "offline" when absent.
                            val deviceId = peerInfo.optString("peerID") ?: return@post
                            val leftReason = peerInfo.optString("leftReason", "offline")
                            TransferLog.w(LOG_TAG, "🔴 [PEER_LEFT] deviceId=${deviceId.take(8)}..., leftReason=$leftReason, wasInBindedDevices=${allBindedDevices.containsKey(deviceId)}, wasOnline=${allBindedDevices[deviceId]?.isOnline}, totalBindedDevices=${allBindedDevices.size}")
                            // With reason "unbind" the PC is removed from both maps; any other
                            // reason only marks it offline and clears its capability. The listener
                            // receives the reason in both cases.
                            if (leftReason == "unbind") {
                                // 解绑：从所有列表移除
                                allBindedDevices.remove(deviceId)
                                bindings.remove(deviceId)
                                TransferLog.i(TAG, "Device ${deviceId.take(8)}... left due to unbind, removed from all lists")
                            } else {
                                // 普通离线：只标记离线，保留在 allBindedDevices
                                val device = allBindedDevices[deviceId]
                                if (device != null) {
                                    device.isOnline = false
                                    device.supportsSignalingControl = false
                                }
                                TransferLog.i(TAG, "Device ${deviceId.take(8)}... went offline (kept in binded list)")
                            }
                            listener?.onDeviceOffline(deviceId, leftReason)
                        }
                    }

                    "message" -> {
                        // The sender comes from the envelope and, failing that, from payload.from.
                        // A message with neither, or with no payload, is dropped.
                        val fromPeer = message.from
                            ?: message.payload?.optString("from")
                            ?: return@post
                        val messagePayload = message.payload ?: return@post
                        // capability 握手消息在此消化，不再交给 onMessageReceived
                        if (handleCapabilityExchange(fromPeer, messagePayload)) {
                            return@post
                        }
                        listener?.onMessageReceived(fromPeer, messagePayload)
                    }

                    "sdp" -> {
                        // A missing type counts as an offer, and any type other than "offer" is
                        // treated as an answer. The WebRTC layer is told before the public
                        // listener.
                        val from = message.from ?: return@post
                        val sdpObj = message.payload?.optJSONObject("sdp") ?: return@post
                        val sdpType = sdpObj.optString("type", "offer")
                        val sdpStr = sdpObj.optString("sdp") ?: return@post

                        if (sdpType == "offer") {
                            internalListener?.onSdpReceived(from, sdpStr, SdpType.OFFER)
                            listener?.onOffer(from, sdpStr)
                        } else {
                            internalListener?.onSdpReceived(from, sdpStr, SdpType.ANSWER)
                            listener?.onAnswer(from, sdpStr)
                        }
                    }

                    "ice" -> {
                        // sdpMid may be null, and a missing sdpMLineIndex defaults to 0. Both
                        // listeners receive the same candidate.
                        val from = message.from ?: return@post
                        val iceObj = message.payload?.optJSONObject("ice") ?: return@post
                        val candidate = iceObj.optString("candidate") ?: return@post
                        val sdpMid = iceObj.optString("sdpMid", null)
                        val sdpMLineIndex = iceObj.optInt("sdpMLineIndex", 0)

                        internalListener?.onIceReceived(from, IceCandidate(candidate, sdpMLineIndex, sdpMid))
                        listener?.onIceCandidate(from, candidate, sdpMid, sdpMLineIndex)
                    }

                    "request_connection" -> {
                        // 请求与响应同为 request_connection，通过 payload.agree 区分
                        val payload = message.payload ?: return@post
                        // Requests and responses share one type. A payload with an "agree" key is
                        // a response to this client's request; one without it is an incoming
                        // request from a peer.
                        val hasAgree = payload.has("agree")
                        if (hasAgree) {
                            val agree = payload.optBoolean("agree", false)
                            val from = message.from ?: return@post
                            TransferLog.w(LOG_TAG, "🔗 [REQUEST_CONNECTION] Response received: from=${from.take(8)}..., agree=$agree")

                            // 埋点：请求连接结果
                            if (pendingRequestConnectionAtMs > 0) {
                                pendingRequestConnectionAtMs = 0
                                handler.removeCallbacks(requestConnectionTimeoutRunnable)
                                reportProto(
                                    "tf_proto_wss_request_connection_result",
                                    TransferEvents.dimOf(
                                        "result" to if (agree) "accepted" else "rejected",
                                        "reason" to if (agree) "" else "rejected"
                                    )
                                )
                            }

                            internalListener?.onConnectionResponse(from, agree)
                            if (agree) {
                                listener?.onConnectionAccepted(from)
                            } else {
                                listener?.onConnectionRejected(from, null)
                            }
                        } else {
                            // The requester may not be cached yet. In that case the listener gets
                            // a placeholder DeviceInfo with name "Unknown" and platform "pc".
                            val from = message.from ?: payload.optString("from", null) ?: return@post
                            val device = allBindedDevices[from] ?: DeviceInfo(from, "Unknown", "pc", "unknown", emptyList())
                            TransferLog.w(LOG_TAG, "🔗 [REQUEST_CONNECTION] Request received: from=${from.take(8)}..., knownDevice=${allBindedDevices.containsKey(from)}, deviceName=${device.deviceName}")

                            internalListener?.onConnectionRequest(from)
                            listener?.onConnectionRequest(device)
                        }
                    }

                    "binding_confirm" -> {
                        // Server reply to bindRequest. Missing fields default to false or to empty
                        // strings.
                        val confirmPayload = message.payload ?: return@post
                        val success = confirmPayload.optBoolean("success", false)
                        val pcPeerID = confirmPayload.optString("pcPeerID", "")
                        val bindingId = confirmPayload.optString("bindingId", "")
                        val errorMessage = confirmPayload.optString("message", "")

                        // The pending bind is cleared only when the reply names the same PC, so a
                        // reply for another PC does not cancel an outstanding request.
                        if (pendingBindPcPeerID == pcPeerID) pendingBindPcPeerID = null
                        awaitingRebindConfirm.remove(pcPeerID)
                        TransferLog.w(LOG_TAG, "✅ [BINDING_CONFIRM] success=$success, pcPeerID=${pcPeerID.take(8)}..., bindingId=$bindingId, message=$errorMessage, recentlyUnbound=${recentlyUnboundDevices.contains(pcPeerID)}, alreadyInBindings=${bindings.containsKey(pcPeerID)}, alreadyInAllBindedDevices=${allBindedDevices.containsKey(pcPeerID)}")
                        if (success) {
                            // 再次检查：如果该设备已被解绑，不接受绑定确认
                            if (recentlyUnboundDevices.contains(pcPeerID)) {
                                TransferLog.w(TAG, "Binding confirmed but ${pcPeerID.take(8)}... is recently unbound (PC auto-rebind?), ignoring")
                                return@post
                            }
                            // Checked before the store, so the report can tell a fresh binding
                            // ("success") from one that replaced an existing entry ("rebind").
                            val existingBindingBeforeStore = bindings.containsKey(pcPeerID)
                            // The PC info from the reply gets the peer ID as its deviceId, is
                            // marked online, and keeps a newer cached name and an already
                            // negotiated capability before it replaces the cache entry.
                            val pcInfo = confirmPayload.optJSONObject("pcDeviceInfo")?.let { DeviceInfo.fromJson(it) }
                            pcInfo?.deviceId = pcPeerID
                            pcInfo?.isOnline = true
                            pcInfo?.let { keepFreshDeviceNameIfNeeded(it) }
                            pcInfo?.let { keepHandshakedCapabilityIfNeeded(it) }
                            // The binding config is parsed from the whole confirm payload, not
                            // from a nested object.
                            val binding = BindingInfo(bindingId, pcPeerID, true, pcInfo, BindingConfig.fromJson(confirmPayload))
                            bindings[pcPeerID] = binding
                            pcInfo?.let { allBindedDevices[pcInfo.deviceId] = it }
                            TransferLog.w(TAG, "📋 [BINDING_CONFIRM] Binding stored: pcPeerID=${pcPeerID.take(8)}..., pcDeviceName=${pcInfo?.deviceName}, pcIpList=${pcInfo?.ipList}, totalBindings=${bindings.size}, totalAllBindedDevices=${allBindedDevices.size}")
                            listener?.onBindingConfirmed(binding)
                            tryFlushPendingIpModifyConfig()

                            reportProto(
                                "tf_proto_wss_bind_pc_result",
                                TransferEvents.dimOf(
                                    "result" to if (existingBindingBeforeStore) "rebind" else "success",
                                    "code" to "",
                                    "reason" to errorMessage
                                )
                            )
                            if (TransferFunnelSession.finishPair()) {
                                TransferReport.report("tf_pair_success_new", mapOf("dimension" to TransferEvents.dimOfWithOptionalScene(
                                    TransferFunnelSession.sceneOrNull(),
                                    "source" to TransferFunnelSession.sourceOrEmpty(),
                                    "connectDuration_ms" to TransferFunnelSession.connectDurationMs(),
                                    "pairDuration_ms" to TransferFunnelSession.pairDurationMs()
                                )))
                            }
                        } else {
                            TransferLog.w(TAG, "❌ [BINDING_CONFIRM] Binding failed: pcPeerID=${pcPeerID.take(8)}..., message=$errorMessage")
                            listener?.onBindingFailed(pcPeerID, errorMessage)

                            // Failure codes are classified by substring in the message, in this
                            // order: text containing "4008" gives "4008", then "4005", then
                            // "network" in any letter case gives "network", and anything else
                            // gives "other".
                            val code = when {
                                errorMessage.contains("4008") -> "4008"
                                errorMessage.contains("4005") -> "4005"
                                errorMessage.contains("network", true) -> "network"
                                else -> "other"
                            }
                            reportProto(
                                "tf_proto_wss_bind_pc_result",
                                TransferEvents.dimOf(
                                    "result" to "fail",
                                    "code" to code,
                                    "reason" to errorMessage
                                )
                            )
                            if (TransferFunnelSession.finishPair()) {
                                // The failure reason is normalised once and sent both inside the
                                // dimension and as a separate top-level "reason" field.
                                val reasonTag = TransferEvents.normalizePairFailReason(errorMessage)
                                TransferReport.report("tf_pair_fail_new", mapOf(
                                    "dimension" to TransferEvents.dimOfWithOptionalScene(
                                        TransferFunnelSession.sceneOrNull(),
                                        "reason" to reasonTag
                                    ),
                                    "reason" to reasonTag
                                ))
                            }
                        }
                    }

                    "unbind" -> {
                        // Reply to unbind(). Both success and failure remove the PC from
                        // recentlyUnboundDevices, so later peers or bindings lists are no longer
                        // filtered for it.
                        val unbindPayload = message.payload ?: return@post
                        val success = unbindPayload.optBoolean("success", false)
                        val pcPeerID = unbindPayload.optString("pcPeerID", "")

                        if (success) {
                            // The local maps were already emptied for this PC by unbind();
                            // removing again covers entries that arrived in between.
                            bindings.remove(pcPeerID)
                            allBindedDevices.remove(pcPeerID)
                            recentlyUnboundDevices.remove(pcPeerID)
                            TransferLog.i(TAG, "Unbind success: $pcPeerID")
                            listener?.onUnbindSuccess(pcPeerID)
                        } else {
                            val errorMessage = unbindPayload.optString("message", "")
                            recentlyUnboundDevices.remove(pcPeerID)
                            TransferLog.w(TAG, "Unbind failed: $errorMessage")
                            listener?.onUnbindFailed(pcPeerID, errorMessage)
                        }
                    }

                    "get_aes_key" -> {
                        // Password and key are read from the same payload, and either one defaults
                        // to an empty string when missing.
                        val keyPayload = message.payload
                        val keyB64 = keyPayload?.optString("keyB64")
                        val pwdPayload = message.payload
                        val password = pwdPayload?.optString("password")

                        listener?.onAesKeyReceived(password ?: "", keyB64 ?: "")
                    }

                    "query_bindings" -> {
                        // The server's full binding list. It replaces bindings entirely and prunes
                        // allBindedDevices to the bound PCs, minus any recently unbound ones.
                        val responsePayload = message.payload ?: return@post
                        val bindingsArray = responsePayload.optJSONArray("bindings") ?: JSONArray()
                        val bindingList = bindingsArray.toBindingList().filter {
                            !recentlyUnboundDevices.contains(it.pcPeerID)
                        }

                        // 更新本地缓存
                        TransferLog.w(LOG_TAG, "📋 [QUERY_BINDINGS] Received ${bindingsArray.length()} bindings from server, after unbound filter: ${bindingList.size}, bindings=[${bindingList.joinToString { it.pcPeerID }}], recentlyUnbound=${recentlyUnboundDevices.size}, previousAllBindedDevices=${allBindedDevices.size}")
                        bindings.clear()
                        // 只移除不再绑定的设备，保留已确认绑定设备的 DeviceInfo（含在线状态）
                        allBindedDevices.keys.retainAll(bindingList.map { it.pcPeerID }.toSet())
                        for (binding in bindingList) {
                            bindings[binding.pcPeerID] = binding
                            // 用绑定里携带的 PC DeviceInfo 更新在线状态
                            binding.pcDeviceInfo?.let { pcDevice ->
                                // binding 的 pcPeerID 即设备 deviceId
                                pcDevice.deviceId = binding.pcPeerID
                                // The binding's own online flag decides the PC's online state, and
                                // a newer cached name and negotiated capability are carried over
                                // before the entry is replaced.
                                pcDevice.isOnline = binding.isOnline
                                keepFreshDeviceNameIfNeeded(pcDevice)
                                keepHandshakedCapabilityIfNeeded(pcDevice)
                                allBindedDevices[binding.pcPeerID] = pcDevice
                            }
                        }

                        val onlineCount = allBindedDevices.values.count { it.isOnline }
                        TransferLog.i(TAG, "📋 [QUERY_BINDINGS] Updated: totalBindings=${bindings.size}, totalAllBindedDevices=${allBindedDevices.size}, onlineDevices=$onlineCount")
                        listener?.onBindingsUpdated(bindingList)
                        listener?.onDeviceListUpdated(allBindedDevices.values.toList())
                        // Bindings may have just become non-empty, so an IP change waiting for
                        // them can now be sent.
                        tryFlushPendingIpModifyConfig()

                        // Iterates over a copy while removing entries. Each PC held by an earlier
                        // 4008 error is closed as a rebind if the fresh list contains it, and as a
                        // failure otherwise.
                        for (pendingPcPeerId in awaitingRebindConfirm.toList()) {
                            awaitingRebindConfirm.remove(pendingPcPeerId)
                            val binding = bindings[pendingPcPeerId]
                            if (binding != null) {
                                TransferLog.w(LOG_TAG, "♻️ [REBIND] query_bindings 已确认既有绑定: pcPeerID=${pendingPcPeerId.take(8)}..., bindingId=${binding.bindingId}")
                                emitRebindConfirmed(binding, "绑定关系已存在")
                            } else {
                                TransferLog.w(LOG_TAG, "♻️ [REBIND] 4008 后 query_bindings 仍无该绑定，按失败收口: pcPeerID=${pendingPcPeerId.take(8)}...")
                                listener?.onBindingFailed(pendingPcPeerId, "绑定关系已存在，但未查到绑定信息")
                            }
                        }

                        // 埋点：查询绑定结果
                        if (pendingQueryBindingsAtMs > 0) {
                            pendingQueryBindingsAtMs = 0
                            handler.removeCallbacks(queryBindingsTimeoutRunnable)
                            reportProto(
                                "tf_proto_wss_query_bindings_result",
                                TransferEvents.dimOf(
                                    "result" to "success",
                                    "count" to bindingList.size
                                )
                            )
                        }
                    }

                    "modify_config" -> {
                        // Replies and broadcasts for config changes share this type. A missing
                        // success field counts as failure.
                        val configPayload = message.payload ?: return@post
                        val success = configPayload.optBoolean("success", false)
                        val bindingId = configPayload.optString("bindingId", "")

                        // 自己发出的 modify_config 回包：只做埋点收尾，不更新缓存
                        val fromSelf = message.from?.let { it == deviceInfo?.deviceId } == true
                        if (fromSelf) {
                            TransferLog.i(TAG, "Modify config response from self, skip cache update (bindingId=$bindingId, success=$success)")
                            if (pendingModifyConfigAtMs > 0) {
                                pendingModifyConfigAtMs = 0
                                handler.removeCallbacks(modifyConfigTimeoutRunnable)
                                val dim = if (success) {
                                    TransferEvents.dimOf("result" to "success", "code" to "")
                                } else {
                                    TransferEvents.dimOf("result" to "fail", "code" to configPayload.optString("message", ""))
                                }
                                reportProto("tf_proto_wss_modify_config_result", dim)
                            }
                            return@post
                        }

                        // A change made elsewhere updates the cached binding with that bindingId
                        // by copying it with the new config. If no binding matches, only the
                        // listener is told.
                        if (success) {
                            val newConfig = BindingConfig.fromJson(configPayload)
                            val binding = bindings.values.firstOrNull { it.bindingId == bindingId }
                            binding?.let { bindings[it.pcPeerID] = it.copy(config = newConfig) }
                            TransferLog.i(TAG, "Modify config success: bindingId=$bindingId")
                            listener?.onConfigModified(bindingId, newConfig)

                            // A reply from another device still closes this client's outstanding
                            // modify_config timer, if one is pending.
                            if (pendingModifyConfigAtMs > 0) {
                                pendingModifyConfigAtMs = 0
                                handler.removeCallbacks(modifyConfigTimeoutRunnable)
                                reportProto(
                                    "tf_proto_wss_modify_config_result",
                                    TransferEvents.dimOf("result" to "success", "code" to "")
                                )
                            }
                        } else {
                            val errorMessage = configPayload.optString("message", "")
                            TransferLog.w(TAG, "Modify config failed: $errorMessage")
                            listener?.onConfigModifyFailed(bindingId, errorMessage)

                            if (pendingModifyConfigAtMs > 0) {
                                pendingModifyConfigAtMs = 0
                                handler.removeCallbacks(modifyConfigTimeoutRunnable)
                                reportProto(
                                    "tf_proto_wss_modify_config_result",
                                    TransferEvents.dimOf("result" to "fail", "code" to errorMessage)
                                )
                            }
                        }
                    }

                    "device_info" -> {
                        // 服务器收到后回传确认
                        TransferLog.i(TAG, "Device info acknowledged by server")
                    }

                    "error" -> {
                        // A missing payload gives code 0 and message "Unknown error".
                        val errorCode = message.payload?.optInt("code", 0) ?: 0
                        val errorMessage = message.payload?.optString("message") ?: "Unknown error"

                        // 4008 表示绑定已存在，按重绑成功收口
                        if (errorCode == ERR_BINDING_ALREADY_EXISTS && handleBindingAlreadyExists(errorMessage)) {
                            return@post
                        }

                        listener?.onError("[$errorCode] $errorMessage")
                    }

                    "config_update" -> {
                        // A config change pushed by the server for one binding. Changes that this
                        // device made itself are ignored.
                        val configPayload = message.payload ?: return@post
                        val bindingId = configPayload.optString("bindingId", "")
                        // 跳过自己触发的配置更新
                        val fromSelf = message.from?.let { it == deviceInfo?.deviceId } == true
                        if (fromSelf) {
                            TransferLog.i(TAG, "Config update from self, ignore (bindingId=$bindingId)")
                            return@post
                        }
                        val newConfig = BindingConfig.fromJson(configPayload)
                        // config_update 携带的 ipList 同步回 binding.pcDeviceInfo / allBindedDevices，
                        // 并通过 onPcIpListUpdated 通知上层
                        val latestPcIps = newConfig.ipList.filter { it.isNotBlank() }.distinct()
                        val legacyBinding = bindings.values.firstOrNull { it.bindingId == bindingId }
                        val pcPeerId = legacyBinding?.pcPeerID
                        if (legacyBinding != null) {
                            if (latestPcIps.isNotEmpty()) {
                                // An empty list leaves the cached PC addresses untouched.
                                // Otherwise both the binding's PC info and the device cache get
                                // the new list.
                                legacyBinding.pcDeviceInfo?.ipList = latestPcIps
                                allBindedDevices[legacyBinding.pcPeerID]?.ipList = latestPcIps
                            }
                            // The binding is replaced by a copy with the new config even when the
                            // payload carried no IPs.
                            bindings[legacyBinding.pcPeerID] = legacyBinding.copy(config = newConfig)
                        }
                        TransferLog.i(
                            TAG,
                            "Config update received: bindingId=$bindingId, pcPeerID=${pcPeerId?.take(8)}, latestPcIps=$latestPcIps"
                        )
                        listener?.onConfigUpdated(bindingId, newConfig)
                        reportProto(
                            "tf_proto_wss_config_update_received",
                            TransferEvents.dimOf("fields" to configUpdateFields(configPayload))
                        )

                        // onPcIpListUpdated fires only when there are usable addresses and the
                        // bindingId matched a cached binding.
                        if (latestPcIps.isNotEmpty() && pcPeerId != null) {
                            TransferLog.i(TAG, "Config update 携带 ipList: pcPeerID=${pcPeerId.take(8)}..., ips=$latestPcIps")
                            listener?.onPcIpListUpdated(pcPeerId, latestPcIps)
                        }
                    }

                    else -> {
                        TransferLog.w(TAG, "Unhandled message type: ${message.type}")
                    }
                }
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to parse message: ${e.message}", e)
        }
    }

    /**
     * Replaces any string value of a "password" or "keyB64" key with "***". For example,
     * "password" : "x" becomes "password":"***", while non-string values are left as they are.
     */
    private fun maskSecrets(json: String): String =
        json.replace(Regex("\"(password|keyB64)\"\\s*:\\s*\"[^\"]*\""), "\"\$1\":\"***\"")

    /**
     * Mutates and returns the incoming device. The cached name wins only when it is non-empty and
     * its timestamp is newer; for instance, a cached "A" at 200 beats an incoming "B" at 0.
     */
    private fun keepFreshDeviceNameIfNeeded(incoming: DeviceInfo): DeviceInfo {
        val existing = allBindedDevices[incoming.deviceId] ?: return incoming
        if (existing.nameUpdatedAtMs > incoming.nameUpdatedAtMs && existing.deviceName.isNotEmpty()) {
            TransferLog.w(
                LOG_TAG,
                "📋 [DEVICE_NAME_MERGE] keep fresh name: deviceId=${incoming.deviceId.take(8)}..., ${incoming.deviceName} -> ${existing.deviceName}, ts=${existing.nameUpdatedAtMs}"
            )
            incoming.deviceName = existing.deviceName
            incoming.nameUpdatedAtMs = existing.nameUpdatedAtMs
        }
        return incoming
    }

    /**
     * A handshake result is carried over only to a device that is still online, because a device
     * coming in offline must renegotiate after it returns.
     */
    private fun keepHandshakedCapabilityIfNeeded(incoming: DeviceInfo): DeviceInfo {
        val existing = allBindedDevices[incoming.deviceId] ?: return incoming
        if (existing.supportsSignalingControl && incoming.isOnline) {
            incoming.supportsSignalingControl = true
        }
        return incoming
    }

    /**
     * Stamps with wall-clock milliseconds. Empty names get no stamp and so cannot later override a
     * real name.
     */
    private fun markDeviceNameFresh(device: DeviceInfo) {
        if (device.deviceName.isNotEmpty()) {
            device.nameUpdatedAtMs = System.currentTimeMillis()
        }
    }

    /**
     * 调度下一次心跳（AlarmManager 不可用时回退到 Handler.postDelayed）
     */
    private fun scheduleNextHeartbeatAlarm() {
        // Each heartbeat sets one one-shot alarm 30 s ahead, and sendHeartbeat calls back in here,
        // forming a chain that stops once the socket is down.
        if (!isActiveOwner()) return
        val am = alarmManager
        val pi = heartbeatPendingIntent
        if (am == null || pi == null) {
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
            return
        }
        val now = SystemClock.elapsedRealtime()
        try {
            val triggerAt = now + HEARTBEAT_INTERVAL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                } catch (e: SecurityException) {
                    TransferLog.w(TAG, "精确闹钟无权限，降级 setAndAllowWhileIdle: ${e.message}")
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                }
            } else {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "调度心跳 alarm 失败，回退 Handler: ${e.message}")
            handler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL)
        }
    }

    /**
     * Nothing is queued: a frame sent while disconnected or stale is only logged and lost. Callers
     * such as the IP sync keep their own pending state for this reason.
     */
    internal fun send(message: SignalingMessage) {
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "Skip send ${message.type}: instance is disposed or stale")
            return
        }
        if (!isConnected.get()) {
            val target = message.to?.let { " → $it" } ?: ""
            TransferLog.w(TAG, "Not connected, cannot send message: type=${message.type}$target")
            return
        }
        val json = message.toJson()
        TransferLog.d(TAG, "Sending: type=${message.type} ${maskSecrets(json)}")
        try {
            webSocketClient?.send(json)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to send message: type=${message.type} err=${e.message}")
        }
    }

    private fun sendCapabilityHello(targetDeviceId: String) {
        sendMessage(targetDeviceId, CapabilityExchange.build("hello"))
    }

    /**
     * Sends a WebSocket ping and schedules the next one. When not connected it neither pings nor
     * reschedules, which ends the chain until startHeartbeat runs again on the next open.
     */
    private fun sendHeartbeat() {
        if (!isActiveOwner()) return
        if (isConnected.get()) {
            try {
                webSocketClient?.sendPing()
                TransferLog.i(TAG, "Sent WebSocket ping")
            } catch (e: Exception) {
                TransferLog.w(TAG, "Failed to send ping: ${e.message}")
            }
            scheduleNextHeartbeatAlarm()
        } else {
            TransferLog.w(TAG, "sendHeartbeat skipped - not connected")
        }
    }

    /**
     * One line per instance for kick diagnostics. The token is cut to its first 8 characters.
     */
    internal fun snapshotSelf(): String {
        return "SignalingClient#$instanceId{token=${token.take(8)}..., isConnected=${isConnected.get()}, isConnecting=${isConnecting.get()}, disposed=${disposed.get()}, reconnectAttempts=$reconnectAttempts, ageMs=${SystemClock.elapsedRealtime() - createdAtMs}}"
    }

    /**
     * 开始心跳（优先 AlarmManager，失败回退到 Handler.postDelayed）
     */
    internal fun startHeartbeat() {
        // Called from onOpen. The first ping goes out at once, and the receiver is set up before
        // the first alarm is scheduled, because that alarm relies on the PendingIntent created
        // there.
        if (!isActiveOwner()) return
        TransferLog.i(TAG, "startHeartbeat - sending first ping immediately")
        // 立即发一次 ping
        try {
            webSocketClient?.sendPing()
            TransferLog.i(TAG, "Sent first WebSocket ping")
        } catch (e: Exception) {
            TransferLog.w(TAG, "Failed to send first ping: ${e.message}")
        }
        ensureHeartbeatReceiver()
        scheduleNextHeartbeatAlarm()
    }

    /**
     * 停止心跳（取消定时器 + 注销 receiver）
     */
    private fun stopHeartbeat() {
        // Covers both heartbeat paths, removing the Handler runnable and cancelling the alarm,
        // then drops the receiver, so a late broadcast finds nothing registered.
        TransferLog.d(TAG, "stopHeartbeat")
        handler.removeCallbacks(heartbeatRunnable)
        cancelHeartbeatAlarm()
        unregisterHeartbeatReceiver()
    }

    /**
     * 网络恢复后在主线程触发重连
     */
    private fun triggerReconnectOnNetworkAvailable() {
        // The reconnect runs on the main thread. The checks are repeated there because a kick, a
        // connect or a disconnect may have happened in the meantime.
        if (!isActiveOwner()) return
        handler.post {
            if (!isActiveOwner() || kickedSilently.get()) return@post
            if (isConnected.get() || isConnecting.get()) return@post
            val info = deviceInfo ?: return@post
            TransferLog.i(LOG_TAG, "Network available, reconnecting (waitingForNetwork=${waitingForNetwork.get()})")
            waitingForNetwork.set(false)
            // Network recovery grants a fresh budget, and any pending alarm or fallback is
            // cancelled so that only this attempt runs.
            reconnectAttempts = 0
            cancelReconnectAlarm()
            lastConnectReason = "network_available"
            val refresher = reconnectTokenRefresher
            if (refresher == null) {
                connect(info)
            } else {
                // The refresher may complete later, possibly on another thread, so ownership and
                // idleness are checked again before connecting.
                refresher {
                    if (isActiveOwner() && !isConnected.get() && !isConnecting.get()) {
                        connect(info)
                    }
                }
            }
        }
    }

    /**
     * 已连接且有绑定时，补发挂起的 modify_config(ipList)
     */
    internal fun tryFlushPendingIpModifyConfig() {
        // Keeps the IP list pending until the socket is connected and at least one binding is
        // known. Bindings with blank IDs are skipped, and the pending list is discarded when none
        // have a usable ID.
        val pendingIps = pendingSyncIpToBindings ?: return
        if (!isConnected.get()) {
            TransferLog.d(TAG, "pending modify_config(ipList) 但未连接，继续挂起: $pendingIps")
            return
        }
        if (bindings.isEmpty()) {
            TransferLog.d(TAG, "pending modify_config(ipList)=$pendingIps，等待 bindings 就绪")
            return
        }
        val bindingIds = bindings.values.mapNotNull { binding -> binding.bindingId.takeIf { !it.isBlank() } }
        if (bindingIds.isEmpty()) {
            TransferLog.w(TAG, "bindings 无有效 bindingId，放弃 pending IP sync: $pendingIps")
            pendingSyncIpToBindings = null
            return
        }
        TransferLog.i(TAG, "🌐 IP 已变更，对 ${bindingIds.size} 条绑定补发 modify_config: ipList=$pendingIps")
        // One modify_config is sent per binding. Each call restarts the single shared timeout, so
        // only the last request is timed.
        for (bindingId in bindingIds) {
            modifyConfig(bindingId, ipList = pendingIps)
        }
        pendingSyncIpToBindings = null
    }

    /**
     * 注销心跳 BroadcastReceiver
     */
    private fun unregisterHeartbeatReceiver() {
        // Only a receiver actually registered is unregistered; the flags are cleared even if
        // unregistration throws.
        if (!heartbeatReceiverRegistered) return
        try {
            heartbeatReceiver?.let { context.applicationContext.unregisterReceiver(it) }
        } catch (e: Exception) {
            TransferLog.w(TAG, "注销心跳接收器失败: ${e.message}")
        }
        heartbeatReceiver = null
        heartbeatReceiverRegistered = false
    }

    /**
     * 连接信令服务器
     */
    fun connect(device: DeviceInfo) {
        // Starts a connection for the given local device. It returns early when the instance is
        // stale, already connected or already connecting.
        if (!isActiveOwner()) {
            TransferLog.w(LOG_TAG, "connect() ignored: instance is disposed or no longer owns identity")
            return
        }
        // The token is read here only for the log; buildAuthUrl reads it again inside the lock.
        val authToken = currentAuthToken()
        TransferLog.w(
            LOG_TAG,
            "🔗 connect() called (instance=$instanceId, alive=${LIVE_INSTANCES.size}, isConnected=${isConnected.get()}, isConnecting=${isConnecting.get()}, reconnectAttempts=$reconnectAttempts, token=${authToken.take(8)}..., reason=$lastConnectReason)",
            Throwable("SignalingClient.connect() stacktrace")
        )
        // Because synchronized is inline, the returns inside this block leave connect() itself.
        // The block yields the new socket, its generation and its URL for use outside the lock.
        val attempt = synchronized(lifecycleLock) {
            if (!isActiveOwner()) {
                TransferLog.w(LOG_TAG, "connect() ignored after lifecycle lock: instance is no longer active")
                return
            }
            if (isConnected.get() || isConnecting.get()) {
                TransferLog.w(LOG_TAG, "Already connected or connecting, skip")
                return
            }
            // Connection state is set inside the lock, so disconnect() either runs before this
            // block and makes it return, or runs after it and bumps the generation of the socket
            // created here.
            deviceInfo = device
            isConnecting.set(true)
            waitingForNetwork.set(false)
            connectStartAtMs = SystemClock.elapsedRealtime()
            registerReported = false
            ensureNetworkCallback()
            val authUrl = buildAuthUrl()
            // The generation is captured by the socket's callbacks, and isCurrentSocket checks it.
            val generation = socketGeneration.incrementAndGet()
            val socket = object : WebSocketClient(URI(authUrl)) {
                override fun onOpen(handshakedata: ServerHandshake?) {
                    // Runs on the library's socket thread once the handshake succeeds. A stale
                    // socket returns here without touching any state.
                    if (!isCurrentSocket(this, generation)) {
                        TransferLog.w(LOG_TAG, "Ignoring onOpen for stale socket generation=$generation")
                        return
                    }
                    isConnecting.set(false)
                    isConnected.set(true)
                    waitingForNetwork.set(false)
                    // A successful open restores the full retry budget and cancels any queued
                    // reconnects.
                    reconnectAttempts = 0
                    cancelReconnectAlarm()
                    connectedAtMs = SystemClock.elapsedRealtime()
                    val durationMs = if (connectStartAtMs > 0) connectedAtMs - connectStartAtMs else 0L
                    TransferLog.i(LOG_TAG, "WebSocket connected in ${durationMs}ms, reason=$lastConnectReason")
                    reportProto(
                        "tf_proto_wss_connect_result",
                        TransferEvents.dimOf(
                            "result" to "success",
                            "reason" to lastConnectReason,
                            "duration_ms" to durationMs,
                            "attempt" to reconnectAttemptSeq
                        )
                    )
                    // A reconnect success is reported only when the open followed scheduled
                    // retries, after which the counter is cleared.
                    if (reconnectAttemptSeq > 0) {
                        reportProto(
                            "tf_proto_wss_reconnect_attempt",
                            TransferEvents.dimOf("attempt" to reconnectAttemptSeq, "result" to "success")
                        )
                        reconnectAttemptSeq = 0
                    }
                    // 连接建立后上报本机设备信息（优先使用最新的本机信息）
                    val localDevice = freshLocalDeviceProvider?.invoke() ?: device
                    deviceInfo = localDevice
                    this@SignalingClient.send(SignalingMessage.deviceInfo(localDevice))
                    // The IP sync is queued only when an earlier report exists and its list
                    // differs. The first connection of an instance therefore never triggers one.
                    val previousIps = lastReportedIpList
                    if (previousIps != null && previousIps != localDevice.ipList) {
                        pendingSyncIpToBindings = localDevice.ipList.toList()
                    }
                    lastReportedIpList = localDevice.ipList.toList()
                    // The peers reply is given 30 s to arrive before registration is reported as a
                    // timeout.
                    handler.removeCallbacks(registerTimeoutRunnable)
                    handler.postDelayed(registerTimeoutRunnable, HEARTBEAT_INTERVAL)
                    startHeartbeat()
                    handler.post {
                        if (isCurrentSocket(this, generation)) {
                            listener?.onConnected()
                        }
                    }
                    // Sends the queued IP sync if bindings are already cached. Otherwise it waits
                    // for a binding_confirm or query_bindings reply.
                    tryFlushPendingIpModifyConfig()
                }

                override fun onMessage(message: String?) {
                    // Frames from stale sockets and null frames are dropped before reaching
                    // handleMessage.
                    if (message != null && isCurrentSocket(this, generation)) {
                        handleMessage(message)
                    }
                }

                // Only the current socket's close starts the offline and reconnect handling.
                override fun onClose(code: Int, reason: String?, remote: Boolean) {
                    if (!isCurrentSocket(this, generation)) return
                    lastDisconnectReason = "code=$code, reason=$reason, remote=$remote"
                    TransferLog.w(LOG_TAG, "WebSocket closed: $lastDisconnectReason")
                    handleDisconnect()
                }

                // Errors only record a reason. Retrying is left to the close callback that ends
                // the socket.
                override fun onError(ex: Exception?) {
                    TransferLog.e(TAG, "WebSocket error: ${ex?.message}")
                    if (isCurrentSocket(this, generation)) {
                        lastDisconnectReason = "error: ${ex?.message}"
                    }
                }

                // As in ConnectSocket: below Android 7.0 the base class's call does not exist, so
                // the host name is checked with the platform's default HostnameVerifier instead.
                override fun onSetSSLParameters(sslParameters: SSLParameters?) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        super.onSetSSLParameters(sslParameters)
                    } else if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(this.uri.host, (this.socket as SSLSocket).session)) {
                        throw SSLPeerUnverifiedException("Host name not verified: ${this.uri.host}")
                    }
                }
            }
            webSocketClient = socket
            SocketAttempt(socket, generation, authUrl)
        }
        TransferLog.i(LOG_TAG, "✅ enter connecting state, alive=${LIVE_INSTANCES.size}")
        TransferLog.i(LOG_TAG, "Connecting to ${attempt.authUrl.replace(Regex("token=[^&]*"), "token=***")} ...")
        try {
            val socket = attempt.socket
            // 放宽连接丢失检测超时
            socket.connectionLostTimeout = 120
            if (attempt.authUrl.startsWith("wss://")) {
                socket.setSocketFactory(createSSLSocketFactory())
            }
            // disconnect() or a newer connect may have run after the lock was released. A stale
            // attempt is closed without connecting.
            if (!isCurrentSocket(attempt.socket, attempt.generation)) {
                TransferLog.w(LOG_TAG, "Skipping WebSocket connect for stale attempt generation=${attempt.generation}")
                attempt.socket.close()
                return
            }
            // The library's connect() starts its own thread and returns at once, so success or
            // failure arrives later through the callbacks.
            attempt.socket.connect()
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to create WebSocket: ${e.message}")
            // Only a failure to start the current attempt is handled here. isConnecting is cleared
            // and the failure reported, but no reconnect is scheduled on this path.
            if (isCurrentSocket(attempt.socket, attempt.generation)) {
                isConnecting.set(false)
                val durationMs = if (connectStartAtMs > 0) SystemClock.elapsedRealtime() - connectStartAtMs else 0L
                reportProto(
                    "tf_proto_wss_connect_result",
                    TransferEvents.dimOf(
                        "result" to "fail",
                        "reason" to "network",
                        "duration_ms" to durationMs,
                        "attempt" to reconnectAttemptSeq
                    )
                )
                val attemptSeq = reconnectAttemptSeq
                if (attemptSeq > 0) {
                    reportProto(
                        "tf_proto_wss_reconnect_attempt",
                        TransferEvents.dimOf("attempt" to attemptSeq, "result" to "fail")
                    )
                }
                handler.post {
                    if (isCurrentSocket(attempt.socket, attempt.generation)) {
                        listener?.onError("Failed to connect: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * 断开连接（释放本实例：清空监听器、取消定时器、断开 WebSocket，移出活跃表）。
     */
    fun disconnect() {
        // The compare-and-set makes disconnect idempotent: only the first call tears anything
        // down.
        if (!disposed.compareAndSet(false, true)) {
            TransferLog.d(LOG_TAG, "disconnect() ignored: instance already disposed")
            return
        }
        TransferLog.w(
            LOG_TAG,
            "\uD83D\uDED1 disconnect() called (instance=$instanceId, alive=${SignalingClient.LIVE_INSTANCES.size}, isConnected=${isConnected.get()}, isConnecting=${isConnecting.get()})",
            Throwable("SignalingClient.disconnect() stacktrace")
        )
        val staleSocket: WebSocketClient?
        synchronized(lifecycleLock) {
            socketGeneration.incrementAndGet()
            staleSocket = webSocketClient
            webSocketClient = null
            isConnected.set(false)
            isConnecting.set(false)
        }
        // A full budget and a cleared wait flag keep every retry path from firing, even before the
        // ownership checks see the disposed flag.
        reconnectAttempts = MAX_RECONNECT_ATTEMPTS
        waitingForNetwork.set(false)

        stopHeartbeat()
        // 一次性释放所有 AlarmManager 闹钟和广播接收器
        cancelReconnectAlarm()
        unregisterReconnectReceiver()
        unregisterNetworkCallback()

        // The socket is closed outside the lock. Any error is only logged, since the instance is
        // already detached from it.
        if (staleSocket != null) {
            try {
                staleSocket.close()
            } catch (e: Exception) {
                TransferLog.w(LOG_TAG, "Error closing WebSocket: ${e.message}")
            }
        }

        // 清空业务侧状态
        allBindedDevices.clear()
        bindings.clear()
        recentlyUnboundDevices.clear()
        pendingBindPcPeerID = null
        awaitingRebindConfirm.clear()
        deviceInfo = null
        lastReportedIpList = null
        pendingSyncIpToBindings = null
        listener = null
        internalListener = null
        tokenProvider = null
        reconnectTokenRefresher = null
        freshLocalDeviceProvider = null
        // Finally the instance leaves the identity registry and the live set, after which a new
        // client for the same identity can take over.
        ACTIVE_BY_IDENTITY.clear(identityKey, this)
        LIVE_INSTANCES.remove(this)

        TransferLog.i(LOG_TAG, "\uD83D\uDED1 disconnect() done, alive=${SignalingClient.LIVE_INSTANCES.size}")
    }

    /**
     * 注销重连 BroadcastReceiver
     */
    private fun unregisterReconnectReceiver() {
        // Mirrors unregisterHeartbeatReceiver for the reconnect receiver.
        if (!reconnectReceiverRegistered) return
        try {
            reconnectReceiver?.let { context.applicationContext.unregisterReceiver(it) }
        } catch (e: Exception) {
            TransferLog.w(TAG, "注销重连接收器失败: ${e.message}")
        }
        reconnectReceiver = null
        reconnectReceiverRegistered = false
    }

    /**
     * 【调试方法】输出当前状态摘要
     */
    fun dumpState(): String {
        // A one-line summary of connection, network and retry state plus the device count.
        return ("SignalingClient{"
                + "connected=" + isConnected.get() + ", "
                + "connecting=" + isConnecting.get() + ", "
                + "waitingForNetwork=" + waitingForNetwork.get() + ", "
                + "hasNetwork=" + hasNetwork.get() + ", "
                + "reconnectAttempts=" + reconnectAttempts + ", "
                + "deviceInfoRegistered=" + (deviceInfo != null) + ", "
                + "boundedDevices=" + allBindedDevices.size
                + "}")
    }

    /**
     * 注销网络变化监听
     */
    private fun unregisterNetworkCallback() {
        // The flag is cleared even when unregistering throws, so a later registration is not
        // blocked.
        if (!networkCallbackRegistered) return
        try {
            networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        } catch (e: Exception) {
            TransferLog.w(TAG, "注销 NetworkCallback 失败: ${e.message}")
        }
        networkCallback = null
        networkCallbackRegistered = false
    }

    /**
     * 用户接受连接请求
     */
    fun acceptConnection(fromDeviceId: String) {
        // Like the other senders below, it goes through send(), so it is dropped when the client
        // is not connected.
        send(SignalingMessage.acceptConnection(fromDeviceId))
    }

    /**
     * 绑定请求（手机 → PC 单向绑定）
     */
    fun bindRequest(pcPeerID: String, deviceAlias: String = "") {
        // Starts a bind to a PC. The PC is taken out of the recently-unbound filter so that its
        // confirmation is accepted, and it is recorded for the 4008 handling.
        TransferLog.i(TAG, "Sending bind request to PC: $pcPeerID, deviceAlias=${deviceAlias.ifEmpty { "(none)" }}")
        recentlyUnboundDevices.remove(pcPeerID)
        pendingBindPcPeerID = pcPeerID
        awaitingRebindConfirm.remove(pcPeerID)

        // 配对漏斗：开始配对
        val tryBeginPair = TransferFunnelSession.tryBeginPair()
        TransferFunnelSession.markPairStart()
        if (tryBeginPair) {
            TransferReport.report("tf_pair_start_new", TransferEvents.pairStartParams(TransferFunnelSession.sceneOrNull()))
        }

        send(SignalingMessage.bindRequest(pcPeerID, deviceAlias))
    }

    /**
     * 拒绝连接请求
     */
    fun rejectConnection(fromDeviceId: String, reason: String? = null) {
        // Sends a rejection for the requesting device through send().
        send(SignalingMessage.rejectConnection(fromDeviceId))
    }

    /**
     * 请求查询绑定关系
     */
    fun queryBindings() {
        // Arms the 30 s query timer before sending. A newer query restarts the timer, and its
        // reply clears it.
        TransferLog.i(TAG, "Querying bindings...")
        pendingQueryBindingsAtMs = SystemClock.elapsedRealtime()
        handler.removeCallbacks(queryBindingsTimeoutRunnable)
        handler.postDelayed(queryBindingsTimeoutRunnable, HEARTBEAT_INTERVAL)
        send(SignalingMessage.queryBindings())
    }

    /**
     * 通知服务端解绑设备
     */
    fun unbind(pcPeerID: String) {
        // Local state is removed optimistically. The PC stays in recentlyUnboundDevices until the
        // server's unbind reply, so peers, peer_joined, binding_confirm and query_bindings cannot
        // restore it meanwhile.
        TransferLog.i(TAG, "Unbinding PC: $pcPeerID")
        recentlyUnboundDevices.add(pcPeerID)
        if (pendingBindPcPeerID == pcPeerID) {
            pendingBindPcPeerID = null
        }
        awaitingRebindConfirm.remove(pcPeerID)
        allBindedDevices.remove(pcPeerID)
        bindings.remove(pcPeerID)
        send(SignalingMessage.unbind(pcPeerID))
    }

    /**
     * 发送消息给指定设备
     */
    fun sendMessage(targetDeviceId: String, payload: JSONObject) {
        // The payload is wrapped as a "message" frame addressed to the target device.
        send(SignalingMessage.message(targetDeviceId, payload))
    }

    /**
     * 请求获取配对 AES Key
     */
    fun getAesKey(password: String) {
        send(SignalingMessage.getAesKey(password))
    }

    /**
     * 获取所有设备
     */
    fun getAllBindedDevices(): List<DeviceInfo> {
        // The getters return copies of the current values, so callers cannot change the maps
        // through them.
        return allBindedDevices.values.toList()
    }

    /**
     * 获取所有绑定
     */
    fun getBindings(): List<BindingInfo> {
        return bindings.values.toList()
    }

    /**
     * 获取指定设备
     */
    fun getDevice(deviceId: String): DeviceInfo? {
        return allBindedDevices[deviceId]
    }

    /**
     * 获取在线设备列表
     */
    val onlineDevices: List<DeviceInfo>
        get() = allBindedDevices.values.filter { it.isOnline }

    /**
     * 是否连接
     */
    fun isConnected(): Boolean {
        // Snapshot of the connected flag; it can change right after the call returns.
        return isConnected.get()
    }

    /**
     * 是否有网络
     */
    fun hasNetwork(): Boolean {
        return hasNetwork.get()
    }

    /**
     * 记录连接原因（用于埋点），未调用时默认为 "init"。
     */
    fun markConnectReason(reason: String) {
        // Ignored once the instance is stale, so a replaced client's reason cannot show up in
        // reports.
        if (!isActiveOwner()) return
        lastConnectReason = reason
    }

    /**
     * 更新配置
     */
    fun modifyConfig(
        bindingId: String,
        enableAlbumBackup: Boolean? = null,
        enableOptimizeStorage: Boolean? = null,
        thumbnailBackupRange: Int? = null,
        enableAlbumMigrate: Boolean? = null,
        enableAutoBackup: Boolean? = null,
        deviceAlias: String? = null,
        ipList: List<String>? = null
    ) {
        // Only the non-null arguments are meant to change. Arms the shared 30 s timeout, which a
        // reply or the next call replaces.
        TransferLog.i(TAG, "Modifying config for binding: $bindingId, ipList=$ipList")
        pendingModifyConfigAtMs = SystemClock.elapsedRealtime()
        handler.removeCallbacks(modifyConfigTimeoutRunnable)
        handler.postDelayed(modifyConfigTimeoutRunnable, HEARTBEAT_INTERVAL)
        send(
            SignalingMessage.modifyConfig(
                bindingId,
                enableAlbumBackup,
                enableOptimizeStorage,
                thumbnailBackupRange,
                enableAlbumMigrate,
                enableAutoBackup,
                deviceAlias,
                ipList
            )
        )
    }

    /**
     * 发送 ICE Candidate
     */
    @Throws(JSONException::class)
    fun sendIceCandidate(targetDeviceId: String, candidate: String, sdpMid: String?, sdpMLineIndex: Int) {
        // Builds an "ice" frame addressed to the target and sends it through send().
        send(SignalingMessage.ice(targetDeviceId, candidate, sdpMid, sdpMLineIndex))
    }

    /**
     * 设置重连前刷新 token 的回调
     */
    fun setReconnectTokenRefresher(refresher: (((() -> Unit)) -> Unit)?) {
        // Both setters are ignored on a stale or disposed instance, so a caller cannot re-attach
        // callbacks to a replaced client.
        if (!isActiveOwner()) return
        reconnectTokenRefresher = refresher
    }

    /**
     * 设置业务层 token provider。
     * 每次构建 WebSocket 鉴权 URL 时调用它读取最新 token。
     */
    fun setTokenProvider(provider: (() -> String)?) {
        if (!isActiveOwner()) return
        tokenProvider = provider
    }

    /**
     * 发送应答消息
     */
    fun sendAnswer(targetDeviceId: String, sdp: String) {
        send(SignalingMessage.sdpAnswer(targetDeviceId, sdp))
    }

    /**
     * 发送 Offer 消息
     */
    fun sendOffer(targetDeviceId: String, sdp: String) {
        send(SignalingMessage.sdpOffer(targetDeviceId, sdp))
    }

    /**
     * Unlike most entry points, this checks only disposal and not ownership.
     */
    fun setListener(listener: SignalingListener?) {
        if (disposed.get()) return
        this.listener = listener
    }

    /**
     * 设置内部监听器
     */
    internal fun setInternalListener(listener: InternalSignalingListener?) {
        if (disposed.get()) return
        this.internalListener = listener
    }

    /**
     * 请求连接
     */
    fun requestConnection(targetDeviceId: String) {
        // 埋点：请求连接发出
        pendingRequestConnectionAtMs = SystemClock.elapsedRealtime()
        // Marks a request outstanding and arms its 30 s timeout; the response handler in
        // handleMessage clears both.
        handler.removeCallbacks(requestConnectionTimeoutRunnable)
        handler.postDelayed(requestConnectionTimeoutRunnable, HEARTBEAT_INTERVAL)
        send(SignalingMessage.requestConnection(targetDeviceId))
    }

    /**
     * 重连预算重置
     */
    fun resetReconnectBudget() {
        // Restores the retry budget and clears the network wait without connecting. A later
        // disconnect, alarm or network event still has to start the attempt, and kickedSilently is
        // not cleared.
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "resetReconnectBudget ignored: instance is disposed or stale")
            return
        }
        val oldAttempts = reconnectAttempts
        val oldWaitingForNetwork = waitingForNetwork.getAndSet(false)
        reconnectAttempts = 0
        cancelReconnectAlarm()
        TransferLog.w(
            LOG_TAG,
            "🔄 resetReconnectBudget: reconnectAttempts $oldAttempts→0, waitingForNetwork $oldWaitingForNetwork→false, isConnected=${isConnected.get()}, isConnecting=${isConnecting.get()}, kickedSilently=${kickedSilently.get()}"
        )
    }

    /**
     * Stores the device for future connects. When connected, it is also reported at once, and a
     * changed IP list is queued and flushed to every binding.
     */
    fun reportDeviceInfo(device: DeviceInfo) {
        if (!isActiveOwner()) {
            TransferLog.d(LOG_TAG, "reportDeviceInfo ignored: instance is disposed or stale")
            return
        }
        deviceInfo = device
        if (isConnected.get()) {
            // Computed before lastReportedIpList is overwritten. The first report of an instance,
            // when the last list is null, never counts as a change.
            val ipChanged = lastReportedIpList != null && lastReportedIpList != device.ipList
            send(SignalingMessage.deviceInfo(device))
            lastReportedIpList = device.ipList.toList()
            TransferLog.i(TAG, "📤 重新上报设备信息（IP 变更/网络恢复）: ipList=${device.ipList}")

            if (ipChanged) {
                pendingSyncIpToBindings = device.ipList.toList()
                tryFlushPendingIpModifyConfig()
            }
        } else {
            TransferLog.d(TAG, "📤 设备信息已更新（未连接，下次 connect 时上报）: ipList=${device.ipList}")
        }
    }

    /**
     * Carries the result of the locked block out to the unlocked part of connect().
     */
    private data class SocketAttempt(
        val socket: WebSocketClient,
        val generation: Long,
        val authUrl: String
    )

    /**
     * Timers here are milliseconds: reconnects wait 5 s, and heartbeats and every request timeout
     * use 30 s.
     */
    companion object {
        private const val TAG = "SignalingClient"

        // 重连配置
        private const val RECONNECT_DELAY = 5000L // 5秒
        /**
         * The budget check in handleDisconnect stops scheduling when one more attempt would reach
         * this value.
         */
        private const val MAX_RECONNECT_ATTEMPTS = 10

        // 心跳配置
        private const val HEARTBEAT_INTERVAL = 30000L // 30秒

        /**
         * 服务端错误码：绑定关系已存在，按重绑成功处理
         */
        private const val ERR_BINDING_ALREADY_EXISTS = 4008
        /**
         * Maps config_update payload keys to short labels for the config_update_received report.
         */
        private val CONFIG_UPDATE_FIELD_LABELS: List<Pair<String, String>> = listOf(
            "enableAutoBackup" to "autoBackup"
        )
        /**
         * Shared across instances so that every instance's alarm actions are unique within the
         * process.
         */
        private val alarmSeq = AtomicInteger(0)
        private val INSTANCE_SEQ = AtomicInteger(0)
        /**
         * Every constructed instance that has not yet been disconnected, whether or not it owns
         * its identity. It is used to find duplicates and for snapshots.
         */
        internal val LIVE_INSTANCES: MutableSet<SignalingClient> =
            Collections.newSetFromMap(ConcurrentHashMap<SignalingClient, Boolean>())
        /**
         * Maps an identity key to its current owning instance. init replaces the entry, and
         * disconnect clears it for this instance.
         */
        private val ACTIVE_BY_IDENTITY = IdentityOwnerRegistry<SignalingClient>()
        private val IDENTITY_LIFECYCLE_LOCK = Any()

        /**
         * 所有存活实例的状态快照
         */
        @JvmStatic
        fun snapshotLiveInstances(): String {
            // A copy of the concurrent set is taken first, so the output is consistent even while
            // instances are added or removed.
            val instances = LIVE_INSTANCES.toList()
            if (instances.isEmpty()) {
                return "[]"
            }
            return instances.joinToString(", ", "[", "]") { it.snapshotSelf() }
        }
    }
}
