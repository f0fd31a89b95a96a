/*
 * Connects this phone, for one account, to its paired PC devices over two paths: a signaling
 * client for binding, connection setup and, where a device supports it, control messages, and
 * per-device WebRTC connections for control messages and backup/restore notices. Inbound control
 * bytes are parsed by the protocol manager, checked for duplicates per device and request id by
 * the channel tracker, and passed to a protocol handler that calls the handle* methods here; those
 * methods answer list, meta, pull and delete requests from local storage. Outbound requests
 * register a pending reply by message id, send, await the reply under a timeout, and cancel the
 * pending entry on failure. An instance is one-shot: disconnect() cancels its coroutine scope and
 * tears down every connection and the signaling client, and most later calls are refused.
 */
package com.tencent.ep.transfer

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.webkit.MimeTypeMap
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.file.FileTransferHandler
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlCommand
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.model.FileType
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import com.tencent.ep.transfer.transport.TransportManager
import com.tencent.ep.transfer.transport.impl.ConnectionListener
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnectionFactory
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import android.app.RecoverableSecurityException
import android.media.MediaScannerConnection
import android.os.Environment
import android.provider.MediaStore
import com.tencent.ep.transfer.protocol.ControlMessage
import com.tencent.ep.transfer.protocol.FileDeleteMessage
import com.tencent.ep.transfer.protocol.FileListMessage
import com.tencent.ep.transfer.protocol.FileMetaMessage
import com.tencent.ep.transfer.protocol.FilePullMessage
import com.tencent.ep.transfer.protocol.ReplyMessage
import com.tencent.ep.transfer.protocol.SendFileFinishMessage
import com.tencent.ep.transfer.protocol.SendFileFinishResult
import com.tencent.ep.transfer.protocol.SendFileListMessage
import com.tencent.ep.transfer.protocol.SendFileListResult
import com.tencent.ep.transfer.protocol.SendToPhoneFile
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.ErrorCode
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileState
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.transport.impl.webrtc.IceCandidate
import com.tencent.ep.transfer.transport.impl.webrtc.InternalSignalingListener
import com.tencent.ep.transfer.transport.impl.webrtc.SdpType
import com.tencent.ep.transfer.util.KopiaPathMapper
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.PeerConnection

/**
 * The constructor values go straight into SignalingClient. accountId, accountType and clientGuid
 * also serve as the identity key: the init block disconnects any older live instance that has the
 * same key.
 */
class TransferManager(
    private val context: Context,
    private val serverUrl: String,
    private val accountId: String,
    private val accountType: Int,
    private val clientGuid: String,
    internal val token: String,
    private val pruCode: Int
) {
    /**
     * Process-wide state is shared by every TransferManager: the peer-connection hook and the
     * live-instance bookkeeping used to find duplicate instances.
     */
    companion object {
        private const val TAG = "TransferManager"

        private const val REPLY_TIMEOUT_MS = 30000L
        
        /**
         * A WebRTC-delivered file delete closes its channel only after this delay. The delete
         * reply is sent on a launched coroutine, so the delay gives that send room to go out
         * before the connection is closed.
         */
        private const val CONTROL_OPERATION_DISCONNECT_DELAY_MS = 2000L

        private const val LOCAL_NETWORK_CHANGE_MIN_INTERVAL_MS = 3000L

        /**
         * This process-wide hook is shared by all instances. It must be installed before any
         * PeerConnection is needed, because createPeerConnection logs an error and returns null
         * while it is unset.
         */
        var peerConnectionCreator: ((PeerConnection.RTCConfiguration, PeerConnection.Observer) -> PeerConnection)? = null // 用来拿创建peerConnetion的方法

        /**
         * Extensions are stored lower-case and without the dot. They are matched against
         * realFile.extension.lowercase(), so "IMG_1.JPG" matches "jpg" and routes the delete
         * through the MediaStore images table.
         */
        private val MEDIA_IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "jpe", "png", "heic", "heif", "webp", "gif", "bmp", "wbmp", "dng")
        /**
         * This is the video counterpart of the image set. A match selects the MediaStore video
         * table, and a file matching neither set skips MediaStore cleanup entirely.
         */
        private val MEDIA_VIDEO_EXTENSIONS = setOf("mp4", "mov", "m4v", "3gp", "3gpp", "mkv", "avi", "webm", "ts", "mts", "m2ts")

        // ==================== 实例生命周期跟踪 ====================
        /** 全局递增实例 ID，用于区分多个 TransferManager */
        private val INSTANCE_SEQ = AtomicInteger(0)
        /** 当前存活的 TransferManager 实例数量 */
        internal val INSTANCE_LIVE = AtomicInteger(0)
        /** 已登记的 TransferManager 实例集合（强引用） */
        private val LIVE_INSTANCES: MutableSet<TransferManager> = Collections.newSetFromMap(
            ConcurrentHashMap<TransferManager, Boolean>()
        )

        /** Returns a null PeerConnection when no factory has been installed. */
        @JvmStatic
        fun createPeerConnection(
            rtcConfig: PeerConnection.RTCConfiguration,
            observer: PeerConnection.Observer
        ): PeerConnection? {
            // The hook is read once into a local, so the null check and the call use the same
            // value even if another thread reassigns the hook in between.
            val creator = peerConnectionCreator
            if (creator == null) {
                TransferLog.e("TransferManager", "peerConnectionCreator is not set!")
                return null
            }
            return creator(rtcConfig, observer)
        }

        /** Renders the manager instances that are still tracked as live. */
        @JvmStatic
        fun snapshotLiveTransferManagers(): String =
            LIVE_INSTANCES.toList().joinToString(prefix = "[", postfix = "]") { it.toString() }
    }

    /**
     * Assigning a listener wraps it in a new ListenerGate and stores the gate in the backing
     * field. Every internal listener?.x call therefore goes through the gate, and reading this
     * property returns the gate rather than the object that was assigned.
     */
    var listener: TransferListener? = null
        set(value) {
            // A non-null listener is refused once disconnected, so callbacks cannot restart on a
            // torn-down instance. Assigning null is still accepted so the current gate can be
            // switched off.
            if (disconnected.get() && value != null) {
                TransferLog.w(LOG_TAG, "setListener ignored: TransferManager is already disconnected")
                return
            }

            // The swap happens under listenerDispatchLock, the same monitor every gate dispatches
            // under. A callback already running through the old gate finishes before the gate is
            // deactivated, and no callback from the old listener starts afterwards.
            synchronized(listenerDispatchLock) {
                listenerGate?.deactivate()
                val newGate = value?.let { ListenerGate(it, listenerDispatchLock) }
                listenerGate = newGate
                field = newGate
            }
        }

    /**
     * This keeps the same gate that sits in listener's backing field, so the setter can deactivate
     * the previous one before replacing it.
     */
    private var listenerGate: ListenerGate? = null

    // ==================== 实例标识/生命周期 ====================
    /** 本实例在进程内的唯一递增 ID */
    internal val instanceId: Int = INSTANCE_SEQ.incrementAndGet().also {
        // Initialising the id also bumps INSTANCE_LIVE. disconnect() decrements the count only on
        // its first call, so the count equals the instances created but not yet disconnected.
        INSTANCE_LIVE.incrementAndGet()
        // The message is logged at warn level with a Throwable so the creating call site's stack
        // trace lands in the log. Only the first 8 characters of the token are printed.
        TransferLog.w(TAG, "🆕 TransferManager#$it created (totalCreated=$it, alive=${INSTANCE_LIVE.get()}, " +
                "accountId=$accountId, clientGuid=$clientGuid, token=${token.take(8)}...)", Throwable("TransferManager<init> stacktrace"))
    }

    /** 日志用的短名称，包含实例 ID */
    internal val LOG_TAG: String = "$TAG#$instanceId"

    /** 构造时间（elapsedRealtime） */
    internal val createdAtMs: Long = SystemClock.elapsedRealtime()

    /** 已 disconnect 标记 */
    internal val disconnected = AtomicBoolean(false)

    /**
     * The client is created with every constructor value. disconnect() later clears both of its
     * listeners and disconnects it.
     */
    internal val signalingClient = SignalingClient(context, serverUrl, accountId, accountType, clientGuid, token, pruCode)
    
    private val protocolManager = ControlProtocolManager()

    private val controlChannelTracker = ControlChannelTracker()

    private val fileHandler = FileTransferHandler()

    /**
     * The scope runs on Main with a SupervisorJob, so one failing child does not cancel its
     * siblings. disconnect() cancels the whole scope, ending launched sends, listener posts and
     * pending delayed disconnects.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Maps a device id to the generation of its latest scheduled control-operation disconnect. A
     * delayed job acts only if its own generation is still the stored value.
     */
    private val deferredControlDisconnects = ConcurrentHashMap<String, Long>()
    /**
     * This sequence produces the generations. It is shared across devices, so a value is never
     * reused within an instance.
     */
    private val deferredControlDisconnectSeq = AtomicLong(0)
    /**
     * Marks devices whose WebRTC link was closed by a deferred control-operation disconnect.
     * consumeControlOperationDisconnect reads the flag once and clears it.
     */
    private val completedControlDisconnects = ConcurrentHashMap<String, Boolean>()
    internal val transportManager = TransportManager()

    /**
     * The flag is volatile because IO coroutines read it while callers set it. When false,
     * connectDevice starts nothing, but incoming connection requests are still accepted through
     * handleConnectionRequest.
     */
    @Volatile
    internal var webRtcOutboundEnabled = true
    
    /**
     * The device manager shares this scope, so its launched work also ends when disconnect()
     * cancels the scope.
     */
    internal val deviceManager = DeviceManager(context, scope)
    
    // 备份进度上报频率控制
    private val lastBackupProgressTime = ConcurrentHashMap<String, Long>()
    /**
     * Progress messages for one backup id that arrive less than 100 ms apart are dropped unless
     * forced. For example, sends at 0 ms and 60 ms: the second is dropped, and one at 130 ms goes
     * out.
     */
    private val BACKUP_PROGRESS_MIN_INTERVAL = 100L
    internal val lastLocalNetworkChangeAtMs = AtomicLong(0L)
    /**
     * This single monitor serialises listener swaps in the setter with every ListenerGate
     * dispatch.
     */
    private val listenerDispatchLock = Any()
    
    // WebRTC 连接工厂
    internal val webRTCFactory = WebRTCConnectionFactory(context, SignalingAdapter())

    /**
     * The handlers for signaling, WebRTC connection requests, protocol messages and reachability
     * are all wired first. The duplicate-instance scan runs last, so older instances are
     * disconnected only after this one is fully set up.
     */
    init {
        // The signaling client pulls the local device through this provider. Each pull refreshes
        // the device manager first, so it always reads a freshly rebuilt localDevice.
        signalingClient.freshLocalDeviceProvider = {
            // 刷新后返回最新的本机设备信息
            deviceManager.refreshLocalDevice()
            deviceManager.localDevice
        }
        // Every signaling event is routed through TransferSignalingListener, which holds this
        // manager.
        setupSignalingListener()
        
        // 设置 WebRTC 被动连接请求监听器
        webRTCFactory.setOnConnectionRequest { fromDeviceId ->
            // 统一转发到 handleConnectionRequest 逻辑
            handleConnectionRequest(fromDeviceId)
        }
        
        // 协议处理器
        setupProtocolHandler()

        // 监听设备可达性变更，通知调用方
        deviceManager.setReachabilityListener(object : DeviceManager.ReachabilityListener {
            // Reachability changes are dropped after disconnect. Otherwise they are forwarded
            // through the listener gate.
            override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
                if (disconnected.get()) return
                listener?.onDeviceReachabilityChanged(deviceId, reachableIp)
            }
        })

        // 多 TransferManager 并存检测
        // 登记自己到存活集合，并主动 disconnect 所有同 (accountId + accountType + clientGuid) 的旧实例
        LIVE_INSTANCES.add(this)
        // Failures while scanning or while disconnecting old instances are logged and swallowed,
        // so construction always completes.
        try {
            // Instances are matched by account id, account type and client guid. The identity
            // check `!==` keeps this new instance out of its own duplicate list.
            val duplicates = LIVE_INSTANCES.filter {
                it !== this &&
                        it.accountId == this.accountId &&
                        it.accountType == this.accountType &&
                        it.clientGuid == this.clientGuid
            }
            // When duplicates exist they are disconnected. Otherwise only an info line is logged.
            if (duplicates.isNotEmpty()) {
                TransferLog.e(LOG_TAG, "⚠️ 发现 ${duplicates.size} 个同账号同 clientGuid 的旧 TransferManager 实例，主动 disconnect 它们：${duplicates.joinToString { "#${it.instanceId}" }}")
                for (old in duplicates) {
                    try {
                        // Each old instance is disconnected inside its own try, so one failure
                        // does not stop the rest. disconnect() also removes that instance from
                        // LIVE_INSTANCES.
                        old.disconnect()
                    } catch (e: Throwable) {
                        TransferLog.e(LOG_TAG, "主动 disconnect 旧 TransferManager#${old.instanceId} 失败: ${e.message}", e)
                    }
                }
            } else {
                TransferLog.i(LOG_TAG, "构造完成，无同账号同 clientGuid 的旧实例需要清理（alive=${INSTANCE_LIVE.get()}）")
            }
        } catch (e: Throwable) {
            TransferLog.e(LOG_TAG, "扫描旧 TransferManager 实例时异常: ${e.message}", e)
        }
    }
    
    // 存储正在连接的设备（使用注册表避免重复发起）
    internal val connectingDevices: ConnectionAttemptRegistry = ConnectionAttemptRegistry()
    
    /**
     * Stores the elapsedRealtime at which each device's WebRTC link came up. disconnectDevice
     * subtracts it to report how long the connection lasted.
     */
    internal val rtcConnectedAtMs  = ConcurrentHashMap<String, Long>()
    
    // 对象锁，防止并发操作
    internal val connectionStateLock = Object()

    /** 该连接是否仍是设备当前登记在 [transportManager] 中的 WebRTC 连接 */
    internal fun isCurrentWebRtcConnection(deviceId: String, connection: Any): Boolean =
        transportManager.getWebRTCConnection(deviceId) === connection

    /** 被动接受连接成功：仅当连接仍为当前连接时通知 onDeviceConnected(true) */
    internal fun onAcceptSuccess(fromDeviceId: String, connection: WebRTCConnection, durationMs: Long) {
        AcceptSuccessCheck(connection, this, fromDeviceId, durationMs).execute()
    }

    /**
     * 设备的 WebRTC 连接已建立（source 为 "passive" 时为被动接受）：挂上监听、记录连接时间，
     * 连接仍为当前连接时通知 onDeviceConnected(true)
     */
    internal fun handleWebRTCConnectionRecovered(deviceId: String, source: String) {
        // If transportManager holds no connection for the device, nothing happens: no listener is
        // attached and nothing is reported.
        val connection = transportManager.getWebRTCConnection(deviceId) ?: return
        // start() runs only after the connection is already registered, so the first inbound
        // message is handled against the current entry.
        setupConnectionListener(deviceId, connection)
        // The timestamp is overwritten on each recovery, so the duration later reported covers
        // only the latest link.
        rtcConnectedAtMs[deviceId] = SystemClock.elapsedRealtime()
        TransferReport.report(
            "tf_proto_rtc_connection_state_change",
            mapOf("dimension" to TransferEvents.dimOf("result" to "connected", "source" to source))
        )
        // onAcceptSuccess always runs on Main whatever the calling thread, and it is given a
        // duration of 0.
        scope.launch(Dispatchers.Main) {
            onAcceptSuccess(deviceId, connection, 0L)
        }
    }

    /** 日志用：设备的 WebRTC 通道状态 */
    internal fun webRtcChannelDiagnostic(deviceId: String): String =
        "connected=${transportManager.isWebRTCConnected(deviceId)}, channels=${transportManager.getWebRTCConnectionCount()}"

    /** 被动接受连接失败：没有新的连接尝试、也没有存活连接时通知 onDeviceConnected(false) */
    internal fun onAcceptFailure(fromDeviceId: String, durationMs: Long) {
        AcceptFailureCheck(this, fromDeviceId, durationMs).execute()
    }

    /**
     * 启动 WebRTC 连接并挂上监听：收到的控制消息按 WEBRTC 来源登记后交给协议管理器，
     * 错误只上报当前连接，断开时仅移除仍为当前的连接并通知设备断连。
     */
    internal fun setupConnectionListener(deviceId: String, connection: WebRTCConnection) {
        // The listener closes over this exact connection object. That lets onError and
        // onDisconnect tell the connection apart from a newer one for the same device.
        connection.start(object : ConnectionListener {
            override fun onMessage(data: ByteArray) {
                // Messages that arrive after disconnect are dropped before they are parsed.
                if (disconnected.get()) return
                val message = protocolManager.parse(data)
                // A payload the protocol manager cannot parse is logged with its size and dropped.
                // The sender gets no error reply.
                if (message == null) {
                    TransferLog.w(TAG, "[setupConnectionListener] unparsable message from ${deviceId.take(8)}..., size=${data.size}")
                    return
                }
                // Messages parsed from WebRTC enter the same path as signaling-delivered ones,
                // tagged with the WEBRTC channel so a reply can be sent back the same way.
                handleIncomingMigratedControl(deviceId, message, ControlChannel.WEBRTC)
            }

            override fun onError(error: String) {
                // Errors are passed along with the connection object, so only the current
                // connection's error is reported.
                reportConnectionError(deviceId, connection, error)
            }

            override fun onDisconnect() {
                // Only the connection that is still current is removed; a replaced one is ignored.
                if (transportManager.removeWebRTCConnectionIfCurrent(deviceId, connection)) {
                    // The timestamp is cleared and the listener told only in this case. A replaced
                    // connection closing late therefore does not announce a disconnect for its
                    // successor.
                    rtcConnectedAtMs.remove(deviceId)
                    notifyDeviceDisconnected(deviceId)
                }
            }
        })
    }

    /** 入站控制消息（WSS 或 WebRTC）均按控制消息处理 */
    internal fun isSignalingControlMessage(message: ControlMessage): Boolean =
        ControlCommand.fromString(message.command.name) != null

    /**
     * 入站控制消息：应答直接交给协议管理器；请求先按来源通道登记，重复到达的请求不再处理，
     * 若已有缓存应答则按原通道重发。
     */
    internal fun handleIncomingMigratedControl(fromDeviceId: String, message: ControlMessage, channel: ControlChannel) {
        // Replies skip the tracker. The protocol manager matches them to pending requests by id,
        // and they must not be treated as duplicate requests.
        if (message is ReplyMessage) {
            protocolManager.handleMessage(fromDeviceId, message)
            return
        }
        // register returns false when this device and request id were already seen, for example
        // the same request arriving over both WSS and WebRTC. The first arrival is handled, and a
        // duplicate is never handled again.
        if (!controlChannelTracker.register(fromDeviceId, message.id, channel)) {
            val cached = controlChannelTracker.cachedReply(fromDeviceId, message.id)
            TransferLog.w(TAG, "duplicate control ${message.command} id=${message.id} from ${fromDeviceId.take(8)}... via $channel, cachedReply=${cached != null}")
            // A cached reply is resent on the channel the duplicate came in on, not the original
            // one. Without a cached reply, the duplicate is dropped silently.
            if (cached != null) {
                scope.launch(Dispatchers.IO) {
                    if (channel == ControlChannel.WSS) {
                        // The cached bytes are decoded as UTF-8 and parsed back into a JSONObject,
                        // because the signaling path sends JSON objects rather than raw bytes.
                        signalingClient.sendMessage(fromDeviceId, JSONObject(String(cached, Charsets.UTF_8)))
                    } else {
                        transportManager.sendViaWebRTC(fromDeviceId, cached)
                    }
                }
            }
            return
        }
        protocolManager.handleMessage(fromDeviceId, message)
    }

    /** 拒收 WSS 控制消息：经信令回复错误应答 */
    internal fun rejectSignalingControl(fromDeviceId: String, message: ControlMessage, reason: String) {
        // A reply is never answered, so rejecting one does nothing.
        if (message is ReplyMessage) return
        // The error reply reuses the request's id and command with PERMISSION_DENIED. It always
        // goes over signaling, whatever the tracker recorded.
        val reply = protocolManager.createErrorReply(message.id, message.command, ErrorCode.PERMISSION_DENIED, reason)
        signalingClient.sendMessage(fromDeviceId, JSONObject(reply.toJsonString()))
    }

    /** 本机网络变化后重新探测所有已绑定设备的可达性 */
    internal fun probeAllDeviceReachability() {
        // Each bound device gets its own asynchronous forced probe. The loop does not wait for any
        // of them.
        for (device in deviceManager.getBindedDevices()) {
            deviceManager.probeDeviceReachabilityAsync(device, force = true)
        }
    }

    /** 信令事件统一交给 [TransferSignalingListener] 处理 */
    private fun setupSignalingListener() {
        signalingClient.setListener(TransferSignalingListener(this))
    }

    /** 控制协议消息统一交给 [TransferProtocolHandler] 处理 */
    private fun setupProtocolHandler() {
        protocolManager.setMessageHandler(TransferProtocolHandler(this))
    }

    /**
     * This is the passive side of WebRTC setup, reached only from handleConnectionRequest.
     */
    private fun acceptConnection(fromDeviceId: String) {
        val handleStartElapsed = SystemClock.elapsedRealtime()
        // The state checks and begin() run together under connectionStateLock. disconnectDevice
        // and disconnect() change the registry under the same lock, so they cannot interleave with
        // registration.
        val registration = synchronized(connectionStateLock) {
            if (disconnected.get() || transportManager.isWebRTCConnected(fromDeviceId)) {
                null
            } else {
                connectingDevices.begin(fromDeviceId)
            }
        }
        // registration is null when the instance is disconnected or the device already has a live
        // connection. The log then reports all three states for diagnosis.
        if (registration == null) {
            TransferLog.w(TAG, "[acceptConnection] skipped: disconnected=${disconnected.get()}, connected=${transportManager.isWebRTCConnected(fromDeviceId)}, connecting=${connectingDevices.isConnecting(fromDeviceId)}, device=${fromDeviceId.take(8)}...")
            return
        }

        TransferLog.i(TAG, "[acceptConnection] Accepting connection from ${fromDeviceId.take(8)}...")

        scope.launch(Dispatchers.IO) {
            try {
                // accept() produces the answering-side connection. acceptWebRTCConnection returns
                // false when the transport does not take it, which is reported as
                // "transport_rejected".
                val answer = webRTCFactory.accept(fromDeviceId)
                val result = transportManager.acceptWebRTCConnection(fromDeviceId, answer)
                val costMs = SystemClock.elapsedRealtime() - handleStartElapsed
                // WebRTC 被动接受连接埋点：记录结果和耗时
                val acceptResultFlag = if (result) "success" else "transport_rejected"
                TransferReport.report("tf_proto_rtc_passive_accepted", mapOf("dimension" to TransferEvents.dimOf(
                    "result" to acceptResultFlag, "costMs" to costMs.toString(), "deviceId" to fromDeviceId.take(8)
                )))

                // On success, the IPv6 query and the protocol and device-manager notifications run
                // before handleWebRTCConnectionRecovered, which attaches the message listener and
                // reports the connection.
                if (result) {
                    deviceManager.queryNativeIpv6Availability(fromDeviceId)
                    protocolManager.onConnectionEstablished(fromDeviceId)
                    deviceManager.onWebRTCConnectionEstablished(fromDeviceId)
                    handleWebRTCConnectionRecovered(fromDeviceId, "passive")
                    TransferLog.i(LOG_TAG, "[acceptConnection] ✅ Connection accepted successfully, costMs=${costMs}ms (webrtc=${webRtcChannelDiagnostic(fromDeviceId)})")
                } else {
                    TransferLog.e(LOG_TAG, "[acceptConnection] ❌ Accept failed, costMs=${costMs}ms")
                    // On failure, the registration from begin() is handed back under the same
                    // lock, so the device is no longer recorded as connecting by this attempt.
                    synchronized(connectionStateLock) {
                        connectingDevices.finish(fromDeviceId, registration)
                    }
                    // Failure callbacks run on this IO coroutine, not on Main.
                    listener?.onConnectionFailed(fromDeviceId, "Accept failed")
                }
            } catch (e: Exception) {
                // An exception from accept or registration takes the same cleanup path as a
                // rejected accept and is reported with its message.
                TransferLog.e(LOG_TAG, "[acceptConnection] ❌ Exception: ${e.message}")
                synchronized(connectionStateLock) {
                    connectingDevices.finish(fromDeviceId, registration)
                }
                TransferReport.report("tf_proto_rtc_passive_accepted", mapOf("dimension" to TransferEvents.dimOf(
                    "result" to "exception", "error" to (e.message ?: "accept exception"), "deviceId" to fromDeviceId.take(8)
                )))
                listener?.onConnectionFailed(fromDeviceId, "Accept exception: ${e.message}")
            }
        }
    }

    /**
     * Returns false until a root directory is set, and false when the local hash cannot be
     * computed. Otherwise the local MD5 of fileId must equal md5 exactly, so a case difference
     * counts as a mismatch.
     */
    private fun checkFileExistsByMd5(fileId: String, md5: String): Boolean {
        if (!fileHandler.isRootDirectorySet()) return false
        val localMd5 = fileHandler.calculateMd5(fileId)
        return localMd5 != null && localMd5 == md5
    }

    /**
     * 计算文件的 MD5 校验和（十六进制字符串），失败时返回空字符串
     */
    private fun computeMd5(file: File): String {
        // Any failure, including a missing file or a directory, is logged and turned into an empty
        // string instead of an exception.
        return try {
            val digest = MessageDigest.getInstance("MD5")
            // The file is read in 8 KiB chunks, so memory use stays flat for large files. use
            // closes the stream even when a read throws.
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8 * 1024)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            // Each digest byte becomes two lower-case hex digits, giving 32 characters. "%02x" on
            // a negative byte prints its unsigned form, so -1 becomes "ff".
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Throwable) {
            TransferLog.w(TAG, "computeMd5 failed for ${file.absolutePath}: ${e.message}")
            ""
        }
    }

    /**
     * 删除真实文件，并在图片/视频场景下同步清理 MediaStore（相册/视频索引）。
     */
    private fun deleteRealFileAndMediaStoreEntry(
        realFile: File,
        pendingPermissionUris: MutableList<Uri>? = null
    ): TransferResult<Unit> {
        // Callers treat any returned success as deleted. On failure, the message comes from
        // fileDeleteFailureMessage and depends on the SDK level.
        val absolutePath = realFile.absolutePath
        val extension = realFile.extension.lowercase()
        val isImage = extension in MEDIA_IMAGE_EXTENSIONS
        val isVideo = extension in MEDIA_VIDEO_EXTENSIONS
        // MediaStore cleanup is tried only for the listed image and video extensions. Its
        // exceptions are logged and counted as not deleted.
        val deletedByMediaStore = if (isImage || isVideo) {
            runCatching {
                tryDeleteFromMediaStore(
                    realFile = realFile,
                    isImage = isImage,
                    pendingPermissionUris = pendingPermissionUris
                )
            }.onFailure { e ->
                TransferLog.w(LOG_TAG, "⚠️ MediaStore 删除流程异常: $absolutePath, err=${e.javaClass.simpleName}: ${e.message}")
            }.getOrDefault(false)
        } else {
            false
        }

        // The plain file delete runs whatever the MediaStore outcome. An exception becomes false,
        // and its message is kept for the log.
        val (deletedAsFile, fileErr) = runCatching { realFile.delete() }
            .fold(
                onSuccess = { it to null },
                onFailure = { false to it.message }
            )

        // Either path is enough. For example, a removed MediaStore row with File.delete()
        // returning false still counts as success.
        if (deletedByMediaStore || deletedAsFile) {
            TransferLog.i(LOG_TAG, "✅ 已删除: $absolutePath (mediaStore=$deletedByMediaStore, file=$deletedAsFile)")
            return TransferResult.success(Unit)
        }

        val errMsg = fileDeleteFailureMessage()
        TransferLog.w(LOG_TAG, "❌ $errMsg path=$absolutePath fileErr=$fileErr sdk=${Build.VERSION.SDK_INT}")
        return TransferResult.failure(Exception(errMsg))
    }

    /**
     * Returns WSS only when the device is known, supports signaling control, and signaling is
     * currently connected. An unknown device always falls back to WEBRTC.
     */
    private fun fallbackControlChannel(deviceId: String): ControlChannel {
        val device = deviceManager.getDevice(deviceId)
        return if (device?.supportsSignalingControl == true && signalingClient.isConnected()) {
            ControlChannel.WSS
        } else {
            ControlChannel.WEBRTC
        }
    }

    /**
     * The text depends only on the SDK level. From Android 11 (R) it asks the user to enable file
     * access on the phone; below R it says this phone version cannot delete from the PC.
     */
    private fun fileDeleteFailureMessage(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            "删除失败，请在手机端开启文件访问权限"
        } else {
            "删除失败，此手机版本不支持电脑端删除"
        }
    }

    private fun getTypeName(file: File): String {
        // The extension is everything after the last dot, lower-cased. "photo.JPG" gives "jpg" and
        // then image/jpeg, so IMAGE. A name without a dot, or ending with one, yields "" and
        // returns OTHER without consulting MimeTypeMap.
        val ext = file.name.substringAfterLast('.', "").lowercase(Locale.getDefault())
        if (ext.isEmpty()) return FileType.OTHER.name
        // An extension unknown to MimeTypeMap gives a null type, which falls through to OTHER.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        return when {
            mimeType?.startsWith("image/") == true -> FileType.IMAGE.name
            mimeType?.startsWith("video/") == true -> FileType.VIDEO.name
            else -> FileType.OTHER.name
        }
    }

    /**
     * Handles a WebRTC connection request that arrives through the factory. It decides among
     * reject, ignore and accept.
     */
    private fun handleConnectionRequest(fromDeviceId: String) {
        // Requests after disconnect are ignored without any report or reject.
        if (disconnected.get()) return
        val device = deviceManager.getDevice(fromDeviceId)
        val alreadyConnected = transportManager.isWebRTCConnected(fromDeviceId)
        // isDuplicate covers both an existing connection and an in-flight attempt. Only the first
        // case stops the request; the second is accepted again.
        val isDuplicate = alreadyConnected || connectingDevices.isConnecting(fromDeviceId)

        // [DIM] WebRTC 被动连接请求处理埋点：记录对端、是否重复连接、是否存在已连接通道
        TransferReport.report("tf_proto_rtc_connection_request_received", mapOf("dimension" to TransferEvents.dimOf(
            "deviceId" to fromDeviceId.take(8),
            "isDuplicate" to if (isDuplicate) "yes" else "no",
            "existingAlive" to if (alreadyConnected) "yes" else "no"
        )))

        // A device missing from the bound list is actively rejected through the factory and
        // reported with reason "no_listener".
        if (device == null) {
            TransferLog.w(TAG, "[handleConnectionRequest] from unknown device: ${fromDeviceId.take(8)}..., deviceManager has ${deviceManager.getBindedDevices().size} devices, deviceIds=[${deviceManager.getBindedDevices().joinToString { it.deviceId.take(8) }}]")
            webRTCFactory.reject(fromDeviceId)
            TransferReport.report("tf_proto_rtc_reject", mapOf("dimension" to TransferEvents.dimOf("reason" to "no_listener")))
            return
        }

        TransferLog.w(TAG, "[handleConnectionRequest] from: ${device.deviceName} (${fromDeviceId.take(8)}...), isOnline=${device.isOnline}, ipList=${device.ipList}, webrtcConnected=${transportManager.isWebRTCConnected(fromDeviceId)}, outboundEnabled=$webRtcOutboundEnabled")

        if (isDuplicate) {
            // When already connected, the request is reported and dropped without calling reject,
            // so the live connection is left untouched.
            if (alreadyConnected) {
                // [DIM] RTC 重复连接被拒（对端要求建连但本地已有存活连接）
                TransferReport.report("tf_proto_rtc_reject", mapOf("dimension" to TransferEvents.dimOf("reason" to "duplicate")))
                return
            }
            // 仅处于连接中时仍重新接受
        }
        
        // Reached for known devices with no live connection, including ones still connecting.
        // acceptConnection checks the state again under the lock.
        acceptConnection(fromDeviceId)
    }


    /**
     * 从媒体库中移除该文件的索引：逐条尝试 MediaStore.delete。
     *
     * Android 10+ 上遇到 RecoverableSecurityException 时，把需要用户授权的 uri
     * 追加到 [pendingPermissionUris]，便于调用方统一申请授权；Android 10 以下
     * 未删除任何索引时触发一次 MediaScannerConnection 扫描。
     *
     * @return 是否删除了至少一条索引
     */
    private fun tryDeleteFromMediaStore(
        realFile: File,
        isImage: Boolean,
        pendingPermissionUris: MutableList<Uri>? = null,
    ): Boolean {
        // Removes media index rows for a path before the caller deletes the file itself.
        val sdk = Build.VERSION.SDK_INT
        // The images or videos table is picked by the caller's extension check. Other media tables
        // are never queried.
        val contentUri = if (isImage) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        val idColumn = MediaStore.MediaColumns._ID
        val targetPath = realFile.absolutePath
        val resolver = context.contentResolver
        var removed = false

        // Rows are looked up by exact match of the DATA column against the absolute path. Several
        // rows may match, and each is deleted separately. A null cursor means no rows were
        // touched.
        resolver.query(
            contentUri,
            arrayOf(idColumn),
            "${MediaStore.MediaColumns.DATA} = ?",
            arrayOf(targetPath),
            null,
        )?.use { cursor ->
            val idIdx = cursor.getColumnIndexOrThrow(idColumn)
            while (cursor.moveToNext()) {
                val rowUri = Uri.withAppendedPath(
                    contentUri,
                    cursor.getLong(idIdx).toString(),
                )
                try {
                    // Rows are built from the row's _ID appended to the table uri. A delete count
                    // of 0 leaves removed unchanged.
                    val deleted = resolver.delete(rowUri, null, null)
                    if (deleted > 0) {
                        removed = true
                        TransferLog.i(LOG_TAG, "🗂️ MediaStore 索引已移除: $rowUri")
                    }
                } catch (e: SecurityException) {
                    // Only from Android 10 (Q) is a RecoverableSecurityException queued for user
                    // consent. Any other SecurityException is logged and that row is skipped.
                    // Other exception types propagate to the caller's runCatching.
                    if (sdk >= Build.VERSION_CODES.Q &&
                        e is RecoverableSecurityException
                    ) {
                        // When the caller passes no list, the uri needing consent is only logged.
                        pendingPermissionUris?.add(rowUri)
                        TransferLog.w(
                            LOG_TAG,
                            "⚠️ MediaStore.delete 需要用户授权 (RecoverableSecurityException): $rowUri",
                        )
                    } else {
                        TransferLog.w(
                            LOG_TAG,
                            "⚠️ MediaStore.delete 被拒 (scoped storage): $rowUri, err=${e.message}",
                        )
                    }
                }
            }
        }

        // Below Android 10, when no row was removed, a media scan of the path is requested. Scan
        // failures are ignored.
        if (!removed && sdk < Build.VERSION_CODES.Q) {
            try {
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(targetPath),
                    null,
                    null,
                )
            } catch (e: Throwable) {
                // ignore
            }
        }
        // True if at least one row was deleted, even if other rows failed.
        return removed
    }


    /**
     * 绑定到 PC 端
     * 
     * @param pcPeerID PC 端的 peerID
     * @param deviceAlias 设备别名，可为空
     */
    fun bindPC(pcPeerID: String, deviceAlias: String) {
        // "(none)" is used only in the log line.
        val alias = if (deviceAlias.isNotEmpty()) deviceAlias else "(none)"
        TransferLog.i("TransferManager", "Binding to PC: $pcPeerID, deviceAlias=$alias")
        // The alias is sent exactly as given, including an empty string.
        signalingClient.bindRequest(pcPeerID, deviceAlias)
    }


    /**
     * 广播消息给所有已连接的 peer
     * 
     * @param data 要发送的数据
     */
    fun broadcast(data: ByteArray) {
        // Each connected device goes through send(), which launches its own IO coroutine.
        // Per-device send results are not collected.
        transportManager.getConnectedWebRTCDevices().forEach { peerID ->
            send(peerID, data)
        }
    }


    /**
     * 计算文件的 MD5
     */
    fun calculateFileMd5(relativePath: String): String? {
        return fileHandler.calculateMd5(relativePath)
    }


    /**
     * 取消针对某台设备的控制操作延迟断开。
     */
    fun cancelDeferredControlDisconnect(deviceId: String, reason: String) {
        // Blank ids are ignored, matching the guard in disconnectDeviceAfterControlOperation.
        if (deviceId.isBlank()) return
        // Removing the entry means the pending delayed job finds no matching generation and exits
        // without disconnecting. Nothing is logged when no job was pending.
        val removed = deferredControlDisconnects.remove(deviceId) ?: return
        TransferLog.i(
            "TransferManager",
            "🔌 取消控制操作延迟断开: device=${deviceId.take(8)} reason=$reason generation=$removed",
        )
    }


    /**
     * 取消传输
     * 
     * @param transferId 传输 ID
     */
    fun cancelTransfer(transferId: String) {
        // 取消接收方传输
        fileHandler.cancelReceive(transferId)
        // 取消发送方传输
        fileHandler.cancelSend(transferId)
    }


    /**
     * 连接到中转服务器
     * 
     * disconnect() 之后再调用会被忽略。
     */
    fun connect() {
        // connect() is one-shot like the instance: after disconnect it only logs.
        if (disconnected.get()) {
            TransferLog.w(LOG_TAG, "connect() ignored: TransferManager is already disconnected")
            return
        }
        TransferLog.w(
            LOG_TAG,
            "🔗 connect() called (instance=$instanceId, alive=${INSTANCE_LIVE.get()}, server=$serverUrl)",
            Throwable("TransferManager.connect() stacktrace")
        )
        // The probe responder starts before signaling connects, so peers probing reachability are
        // answered as soon as the device is announced.
        deviceManager.startProbeResponder()
        // The reason is recorded first so the signaling client can log why this connect happened.
        signalingClient.markConnectReason("app-layer:TransferManager.connect")
        signalingClient.connect(getLocalDevice())
    }


    /**
     * 连接到 PC 端设备
     * 
     * @param deviceId 目标设备 ID
     */
    fun connectDevice(deviceId: String) {
        // With outbound WebRTC disabled, nothing is registered or started.
        if (!webRtcOutboundEnabled) {
            TransferLog.i(
                "TransferManager",
                "connectDevice ignored: WebRTC outbound disabled, device=${deviceId.take(8)}"
            )
            return
        }
        // 在锁内一次性完成「状态检查 + 登记」，已断开、已连接或正在连接时不再发起
        val attemptNonce: Long? = synchronized(connectionStateLock) {
            // The check and the registration happen together under the lock. attemptNonce
            // identifies this attempt to runConnectDevice and to the registry.
            if (disconnected.get() || transportManager.isWebRTCConnected(deviceId)) {
                null
            } else {
                connectingDevices.begin(deviceId)
            }
        }
        if (attemptNonce == null) {
            TransferLog.w(
                "TransferManager",
                "connectDevice skipped: disconnected=${disconnected.get()}, connected=" +
                    "${transportManager.isWebRTCConnected(deviceId)}, connecting=" +
                    "${connectingDevices.isConnecting(deviceId)}, device=$deviceId",
            )
            return
        }
        // The actual connection work runs off the calling thread in runConnectDevice, carrying the
        // nonce from registration.
        scope.launch(Dispatchers.IO) {
            runConnectDevice(deviceId, attemptNonce)
        }
    }


    /**
     * 读取并移除该设备的控制操作断开标记，返回是否存在该标记。
     */
    fun consumeControlOperationDisconnect(deviceId: String): Boolean {
        // remove() both reads and clears the flag, so the first call after a control-operation
        // disconnect returns true and later calls return false.
        return completedControlDisconnects.remove(deviceId) == true
    }


    /**
     * 批量删除 [deviceId] 上的多个文件。
     *
     * 发出一条删除控制消息，最多等待 30 秒回复，返回每个路径的删除结果。
     */
    suspend fun deleteFiles(
        deviceId: String,
        paths: List<String>,
    ): TransferResult<List<DeleteResult>> {
        // This request goes through sendControlRequest, so it may travel over signaling, unlike
        // the WebRTC-only queries below.
        val message = protocolManager.createFileDeleteMessage(paths)
        // The pending reply is registered before sending, so a reply that arrives quickly still
        // finds its waiter.
        val replyDeferred = protocolManager.registerPendingRequest(message.id)
        return try {
            // A send failure is thrown by getOrThrow and handled by the catch, which cancels the
            // pending entry.
            sendControlRequest(deviceId, message).getOrThrow()
            // On timeout, TimeoutCancellationException is thrown; as an Exception it lands in the
            // same catch.
            val reply = withTimeout(30000L) { replyDeferred.await() }
            val resultJson = reply.result
            if (reply.success && resultJson != null) {
                // A successful reply without a "results" array throws JSONException, which the
                // catch turns into a failure.
                val resultsArray = resultJson.getJSONArray("results")
                TransferResult.success(
                    (0 until resultsArray.length()).map {
                        DeleteResult.fromJson(resultsArray.getJSONObject(it))
                    }
                )
            } else {
                TransferResult.failure(
                    Exception(reply.error?.message ?: "Unknown error")
                )
            }
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }


    /**
     * 断开连接并清理资源
     * 
     * ⚠️ 实例语义：一次性（one-shot）。disconnect() 之后本实例不能再 connect()。
     */
    fun disconnect() {
        // compareAndSet lets teardown run exactly once, even with concurrent callers. Later calls
        // only log.
        val firstTime = disconnected.compareAndSet(false, true)
        TransferLog.w(
            LOG_TAG,
            "🛑 disconnect() called (instance=$instanceId, alive=${INSTANCE_LIVE.get()}, firstTime=$firstTime)",
            Throwable("TransferManager.disconnect() stacktrace")
        )
        // The warn log above still prints a stack trace for a repeated call before returning.
        if (!firstTime) {
            TransferLog.w(LOG_TAG, "disconnect() 已被调用过，忽略重复调用")
            return
        }
        // 取消内部协程
        scope.coroutineContext.cancel()
        // 活实例计数减一
        INSTANCE_LIVE.decrementAndGet()
        // Removing the instance from LIVE_INSTANCES stops later instances from trying to
        // disconnect it again.
        LIVE_INSTANCES.remove(this)
        // 停止探测响应
        deviceManager.stopProbeResponder()
        // 清理所有未完成的请求
        protocolManager.clearPendingRequests()
        // Dropping tracked origins and cached replies means a request repeated after this point
        // would be treated as new.
        controlChannelTracker.clear()
        // 清空并发连接注册表并清理所有 session
        synchronized(connectionStateLock) {
            // The registry is cleared and the sessions dropped under the lock, so no accept or
            // connect can register in between.
            connectingDevices.clear()
            webRTCFactory.cleanupAllSessions()
        }
        // 断开所有 WebRTC 连接
        for (deviceId in transportManager.getConnectedWebRTCDevices()) {
            // Each device goes through disconnectDevice with notification on. The listener gate is
            // still active, so onDeviceDisconnected is still delivered.
            disconnectDevice(deviceId)
        }
        // After the per-device pass, any remaining entries are cleared in one step.
        transportManager.clearWebRTCConnections()
        // transportManager.cleanup() 是 suspend 方法，放到协程中执行，disconnect() 本身立即返回
        val tmCapture = transportManager
        // A fresh scope is used because this instance's scope was cancelled above. disconnect()
        // returns without waiting for cleanup to finish.
        CoroutineScope(Dispatchers.IO).launch {
            tmCapture.cleanup()
        }
        // 清理设备管理器
        deviceManager.clear()
        // 清理信令客户端：解除 listener 并断开
        signalingClient.setListener(null)
        signalingClient.setInternalListener(null)
        // Both listeners are cleared before disconnecting, so late signaling events do not reach
        // this instance.
        signalingClient.disconnect()
    }


    /**
     * 断开与指定设备的连接
     * 
     * @param deviceId 要断开的设备 ID
     */
    fun disconnectDevice(deviceId: String) = disconnectDevice(deviceId, notifyListener = true)


    // ===== Controller 发起控制操作完成后的统一延迟断开 =====

    /**
     * 控制操作完成后延迟断开 WebRTC；同一设备的新调度会使旧调度失效。
     */
    fun disconnectDeviceAfterControlOperation(
        deviceId: String,
        reason: String,
        delayMs: Long = 0L
    ) {
        // Blank ids are ignored.
        if (deviceId.isBlank()) return

        // Each schedule takes a new generation and overwrites the device's entry, which
        // invalidates earlier schedules. For example, scheduling 5 and then 6 makes the job
        // holding 5 fail remove(deviceId, 5) and exit.
        val generation = deferredControlDisconnectSeq.incrementAndGet()
        deferredControlDisconnects[deviceId] = generation
        TransferLog.i("TransferManager", "🔌 安排控制操作完成后断开: device=${deviceId.take(8)} reason=$reason delayMs=$delayMs generation=$generation")

        scope.launch(Dispatchers.IO) {
            // A negative delay is treated as 0.
            delay(delayMs.coerceAtLeast(0))
            // remove(key, value) succeeds only while the generation is unchanged, and it also
            // consumes the entry. A later cancel or disconnectDevice then finds nothing.
            if (!deferredControlDisconnects.remove(deviceId, generation)) {
                TransferLog.d("TransferManager", "🔌 延迟断开已失效: device=${deviceId.take(8)} generation=$generation")
                return@launch
            }
            // If the link is already gone, the schedule is used up without setting the completion
            // flag.
            if (!transportManager.isWebRTCConnected(deviceId)) {
                TransferLog.d("TransferManager", "🔌 延迟断开跳过，设备已断开: ${deviceId.take(8)}")
                return@launch
            }
            TransferLog.i("TransferManager", "🔌 控制操作已结束，主动断开 WebRTC: device=${deviceId.take(8)} reason=$reason")
            // The flag is set before disconnecting, so whatever reacts to the disconnect can
            // detect this planned close through consumeControlOperationDisconnect.
            completedControlDisconnects[deviceId] = true
            // disconnectDevice also removes the deferred entry, which is already absent here.
            disconnectDevice(deviceId)
        }
    }


    // ===== 控制请求处理 =====

    private suspend fun doFileDeleteRequest(fromDeviceId: String, message: FileDeleteMessage, paths: List<String>) {
        // The list is filled by every delete in the batch and handed to the listener in one call
        // once the reply is queued.
        val tempUrisGathered = ArrayList<Uri>() // deleteRealFileAndMediaStoreEntry 收集的待授权 URI
        // Each path is resolved separately. An invalid path fails with its own message, and a file
        // that no longer exists counts as success, so deleting twice reports success both times.
        val results = paths.map { logicalPath ->
            val realFile = KopiaPathMapper.resolveRealFile(logicalPath)
            val deleteResult = if (realFile == null) {
                TransferResult.failure(Exception("路径无效: $logicalPath"))
            } else {
                if (!realFile.exists()) TransferResult.success(Unit)
                else deleteRealFileAndMediaStoreEntry(realFile, tempUrisGathered)
            }
            TransferLog.i("TransferManager", "delete file:$logicalPath result:${deleteResult.isSuccess}")
            // A failure without a message falls back to the SDK-dependent text from
            // fileDeleteFailureMessage.
            DeleteResult(
                logicalPath,
                deleteResult.isSuccess,
                if (deleteResult.isSuccess) "删除成功"
                else (deleteResult.exceptionOrNull()?.message ?: fileDeleteFailureMessage())
            )
        }

        // 1. 回复删除结果
        val reply = protocolManager.createFileDeleteReply(message.id, results)

        // 查询请求来源通道
        val originChannel = controlChannelTracker.origin(fromDeviceId, message.id)

        // effectiveChannel is used only for logging and for the disconnect decision.
        // sendTrackedReply picks its own channel and may choose WSS when no origin is recorded.
        val effectiveChannel = originChannel ?: ControlChannel.WEBRTC
        // The reply is cached by request id, so a duplicate of this delete request gets the same
        // results rather than running the deletes again.
        sendTrackedReply(fromDeviceId, message.id, reply)
        TransferLog.i("TransferManager", "Auto replied file delete: ${results.size} files via $effectiveChannel")

        // 2. 通知监听器
        scope.launch(Dispatchers.Main) {
            listener?.onFileDeleteRequest(fromDeviceId, paths, results)
            if (tempUrisGathered.isNotEmpty()) {
                listener?.onMediaDeletePermissionRequired(tempUrisGathered)
            }
        }

        // 3. WebRTC 控制操作闭环后，断开该通道
        if (effectiveChannel == ControlChannel.WEBRTC) {
            disconnectDeviceAfterControlOperation(fromDeviceId, "file_delete_done", CONTROL_OPERATION_DISCONNECT_DELAY_MS)
        }
    }


    /**
     * 查询状态信息（监控可观察性用）
     */
    fun dumpState(): String {
        // Any exception while listing connections yields an empty list, so this part of the dump
        // does not throw.
        val connected: Collection<String> = kotlin.runCatching { transportManager.getConnectedWebRTCDevices() }.getOrElse { emptyList() } // 已连接的 WebRTC 设备
        return buildString {
            append("TransferManager{")
            append("signaling=")
            append(signalingClient.dumpState())
            append(", ")
            append("connectingDevices=${connectingDevices.getSize()}, ")
            append("webrtcConnected=${connected.size}")
            if (connected.isNotEmpty()) {
                append("(${connected.joinToString(",")})")
            }
            append("}")
        }
    }


    // ===== 公开方法 =====

    /**
     * 获取本地设备信息
     *
     * @return 本地设备信息
     */
    fun getLocalDevice(): DeviceInfo {
        return deviceManager.localDevice
    }


    /**
     * 获取已绑定设备列表
     *
     * @return 已绑定设备列表
     */
    fun getBindedDevices(): List<DeviceInfo> {
        return deviceManager.getBindedDevices()
    }


    /**
     * 获取设备信息
     *
     * @param deviceId 目标设备ID
     * @return 设备信息，如果不存在则返回null
     */
    fun getDevice(deviceId: String): DeviceInfo? {
        return deviceManager.getDevice(deviceId)
    }


    /**
     * 获取绑定关系列表
     *
     * @return 绑定关系列表
     */
    fun getBindings(): List<BindingInfo> {
        return signalingClient.getBindings()
    }


    /**
     * 获取根目录
     *
     * @return 根目录文件对象
     */
    fun getRootDirectory(): File? {
        return fileHandler.getRootDirectory()
    }


    /**
     * 获取绝对路径
     *
     * 将相对路径转换为绝对路径
     *
     * @param relativePath 相对路径
     * @return 对应的文件，无法转换时返回null
     */
    fun getAbsolutePath(relativePath: String): File? {
        return fileHandler.getAbsoluteFile(relativePath)
    }


    /**
     * 获取当前已连接的设备集合
     *
     * 返回当前已建立 WebRTC P2P 连接的设备ID集合。
     *
     * @return 已连接设备ID集合
     */
    fun getConnectedDeviceIds(): Set<String> {
        // The set comes straight from the transport. Devices that are only signaling-reachable are
        // not included.
        return transportManager.getConnectedWebRTCDevices()
    }


    /**
     * 根据密码获取 AES 密钥，委托给 WebRTC 连接工厂
     */
    fun getAesKey(password: String) {
        webRTCFactory.getAesKey(password)
    }


    /**
     * 获取 FileHandler
     *
     * @return FileTransferHandler 实例
     */
    fun getFileHandler(): FileTransferHandler = fileHandler


    /**
     * 处理文件删除请求
     *
     * 正在向手机发送时直接拒绝，否则在删除门控内执行删除并回复结果。
     *
     * @param fromDeviceId 发起删除的设备ID，用于回复结果
     * @param message 文件删除消息对象
     */
    suspend fun handleFileDeleteRequest(fromDeviceId: String, message: FileDeleteMessage) {
        val paths = message.paths
        // While a send-to-phone is in progress, every path is rejected with the same message and
        // no file is touched.
        if (InboundOperationGate.isSending()) {
            TransferLog.w("TransferManager", "Rejecting file delete: send-to-phone in progress")
            val replyTo = message.id
            val rejected = paths.map { DeleteResult(it, false, "手机正在接收照片，请稍后再试") }
            replyFileDelete(fromDeviceId, replyTo, rejected)
            return
        }
        // beginDelete comes before the try and endDelete sits in finally, so the gate is released
        // even if deletion throws.
        InboundOperationGate.beginDelete()
        try {
            doFileDeleteRequest(fromDeviceId, message, paths)
        } finally {
            InboundOperationGate.endDelete()
        }
    }


    /**
     * 处理文件列表请求
     *
     * 根据远端路径列出目录并响应。
     *
     * @param fromDeviceId 发起请求的设备ID，用于回复结果
     * @param message 文件列表请求消息对象
     */
    suspend fun handleFileListRequest(fromDeviceId: String, message: FileListMessage) {
        val logicalPath = message.path
        // An empty path or "/" maps to the external storage root. Other paths go through
        // KopiaPathMapper and may resolve to null.
        val realDir = if (logicalPath.isEmpty() || logicalPath == "/") {
            Environment.getExternalStorageDirectory()
        } else {
            KopiaPathMapper.resolveRealFile(logicalPath)
        }

        // A missing, null or non-directory target replies with an empty list rather than an error.
        val fileMetas = if (realDir != null && realDir.exists() && realDir.isDirectory) {
            // listFiles returns null on an I/O error or when access is denied; that case is
            // treated as an empty directory.
            val files = realDir.listFiles()?.toList() ?: emptyList()
            // 目录在前，再按名称排序
            val sortedFiles = files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name }))
            // Ensures one slash between parent and child. "DCIM" becomes "DCIM/", "DCIM/" and "/"
            // stay as they are, and an empty path gives bare child names. So a child of "/" is
            // "/Camera".
            val parentLogicalPath = if (logicalPath.isEmpty()) "" else if (logicalPath.endsWith("/")) logicalPath else "$logicalPath/"
            sortedFiles.map { file ->
                val childLogicalPath = parentLogicalPath + file.name
                // Directories report size 0.
                val fileSize = if (file.isFile) file.length() else 0L
                // MD5 is left empty here. handleFileMetaRequest is where hashes are computed.
                FileMeta(
                    childLogicalPath,
                    true,
                    fileSize,
                    "",
                    file.name,
                    getTypeName(file),
                    file.lastModified()
                )
            }
        } else {
            TransferLog.w("TransferManager", "listDirectory: real dir not found, path=$logicalPath, realDir=$realDir")
            emptyList()
        }

        // The list reply goes out over WebRTC only. A send failure is just logged.
        replyFileList(fromDeviceId, message.id, fileMetas)
        TransferLog.i("TransferManager", "Auto replied file list: ${fileMetas.size} files in path: $logicalPath")
    }


    /**
     * 处理文件元信息请求
     *
     * 根据远端路径列表获取文件元信息，响应发起方，并触发监听。
     *
     * @param fromDeviceId 发起请求的设备ID，用于回复结果
     * @param message 文件元信息请求消息对象
     */
    suspend fun handleFileMetaRequest(fromDeviceId: String, message: FileMetaMessage) {
        val logicalPaths = message.paths
        val fileMetas = logicalPaths.map { logicalPath ->
            val realFile = KopiaPathMapper.resolveRealFile(logicalPath)
            // A path that resolves to nothing, or to a missing file, gets a not-found entry
            // instead of failing the whole batch.
            if (realFile != null && realFile.exists()) {
                // Hashing reads each existing file in full. A directory yields an empty MD5
                // because computeMd5 catches the read error.
                val md5 = computeMd5(realFile)
                FileMeta(
                    logicalPath,
                    true,
                    realFile.length(),
                    md5,
                    realFile.name,
                    getTypeName(realFile),
                    realFile.lastModified()
                )
            } else {
                // The name is taken from the text after the last slash, and the type is guessed
                // from that name alone.
                val fileName = logicalPath.substringAfterLast('/')
                FileMeta(logicalPath, false, 0L, "", fileName, getTypeName(File(fileName)), 0L)
            }
        }

        // The reply is sent through sendReply, so it follows the device's signaling-control
        // capability and is not cached per request.
        replyFileMeta(fromDeviceId, message.id, fileMetas)
        TransferLog.i("TransferManager", "Auto replied file meta: ${fileMetas.size} files")

        // The listener gets the same metadata that was sent, posted to Main after the reply is
        // queued.
        scope.launch(Dispatchers.Main) {
            listener?.onFileMetaRequest(fromDeviceId, logicalPaths, fileMetas)
        }
    }

    
    // ==================== Protocol Callbacks ====================
    
    /**
     * 处理文件拉取请求
     */
    internal suspend fun handleFilePullRequest(fromDeviceId: String, message: FilePullMessage) {
        val paths = message.paths
        
        // 自动回复文件信息
        val files = paths.map { path ->
            val file = KopiaPathMapper.resolveRealFile(path)
            // Directories are reported with their File.length() and type "directory". Missing
            // paths get zero size and time with type "file".
            if (file != null && file.exists()) {
                FilePullInfo(
                    path = path,
                    exists = true,
                    size = file.length(),
                    type = if (file.isDirectory) "directory" else "file",
                    modifiedTime = file.lastModified()
                )
            } else {
                FilePullInfo(
                    path = path,
                    exists = false,
                    size = 0L,
                    type = "file",
                    modifiedTime = 0L
                )
            }
        }
        
        // 发送文件拉取回复
        replyFilePull(fromDeviceId, message.id, files)
        TransferLog.i("TransferManager", "Auto replied file pull: ${files.size} files")
        
        // 通知监听器
        scope.launch(Dispatchers.Main) {
            listener?.onFilePullRequest(fromDeviceId, paths, files)
        }
    }

    
    /**
     * 处理文件发送完成通知
     */
    internal suspend fun handleReceivedFileFinish(fromDeviceId: String, message: SendFileFinishMessage) {
        val batchId = message.batchId
        val fileStates = message.fileStates
        
        // 统计传输结果
        val completedCount = fileStates.count { it.state == FileState.COMPLETE }
        // States other than COMPLETE and ERROR are counted in neither total.
        val failedCount = fileStates.count { it.state == FileState.ERROR }
        // totalSize adds every state's size whatever its outcome. For example, COMPLETE 10 plus
        // ERROR 5 gives completed 1, failed 1 and totalSize 15.
        val totalSize = fileStates.map { it.size }.sum()
        
        // 自动回复发送完成消息
        replyFileFinish(fromDeviceId, message.id, batchId, completedCount, failedCount, totalSize)
        TransferLog.i("TransferManager", "Auto replied file finish: completed=$completedCount, failed=$failedCount, size=$totalSize")
        
        // 通知监听器
        scope.launch(Dispatchers.Main) {
            // Counts reach the listener exactly as computed for the reply.
            listener?.onFileFinishReceived(fromDeviceId, batchId, fileStates, completedCount, failedCount, totalSize)
        }
    }

    
    /**
     * 处理文件列表（自动回复）
     */
    internal suspend fun handleReceivedFileList(fromDeviceId: String, message: SendFileListMessage) {
        // 自动回复文件列表
        replyFileList(fromDeviceId, message.id, false)
    }

    
    // ==================== Public API ====================
    
    /**
     * 检查设备是否在线（WebRTC 已连接）
     */
    fun isDeviceConnected(deviceId: String): Boolean {
        // Connection here means a live WebRTC link. Signaling presence is not considered.
        return transportManager.isWebRTCConnected(deviceId)
    }


    /**
     * Reports only the outbound flag set by setWebRtcEnabled.
     */
    fun isWebRtcEnabled(): Boolean = webRtcOutboundEnabled


    /**
     * 判断请求是否通过 WSS 控制通道到达
     */
    fun isWssControlRequest(deviceId: String, messageId: String): Boolean {
        // False when the tracker has no record of the request, which includes every request after
        // disconnect() clears it.
        return controlChannelTracker.origin(deviceId, messageId) == com.tencent.ep.transfer.protocol.ControlChannel.WSS
    }


    /**
     * 获取远程设备文件列表（通过 WebRTC DataChannel）
     */
    suspend fun listRemoteFiles(
        deviceId: String,
        path: String = "/",
        timeoutMs: Long = 5000
    ): TransferResult<List<FileMeta>> {
        // Unlike deleteFiles, this query requires WebRTC and never uses signaling.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val message = protocolManager.createFileListMessage(path)
        // Registered before sending, so a fast reply is not lost.
        val replyDeferred = protocolManager.registerPendingRequest(message.id)

        // A send failure cancels the pending entry before returning, because no reply will ever
        // arrive.
        val sendResult = transportManager.sendViaWebRTC(deviceId, message.toBytes())
        if (sendResult.isFailure) {
            protocolManager.cancelPendingRequest(message.id)
            return TransferResult.failure(sendResult.exceptionOrNull() ?: Exception("发送失败"))
        }

        return try {
            val reply = withTimeout(timeoutMs) { replyDeferred.await() }
            if (!reply.success || reply.result == null) {
                return TransferResult.failure(Exception(reply.error?.message ?: "请求失败"))
            }

            // A reply without a "files" array is treated as an empty listing, not as an error.
            val filesArray = reply.result.optJSONArray("files") ?: return TransferResult.success(emptyList())
            val files = (0 until filesArray.length()).map { idx ->
                FileMeta.fromJson(filesArray.getJSONObject(idx))
            }
            TransferResult.success(files)
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            // This catch comes first because TimeoutCancellationException is an Exception and
            // would otherwise reach the generic branch with a less specific message.
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(Exception("请求超时"))
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }


    /**
     * 获取文件信息
     */
    suspend fun pullFileInfo(deviceId: String, paths: List<String>): TransferResult<List<FilePullInfo>> {
        // Requires a live WebRTC link and waits a fixed 30 s for the reply.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val message = protocolManager.createFilePullMessage(paths)
        val deferred = protocolManager.registerPendingRequest(message.id)

        return try {
            // getOrThrow turns a send failure into an exception for the catch below.
            transportManager.sendViaWebRTC(deviceId, message.toBytes()).getOrThrow()
            val reply = withTimeout(30000L) { deferred.await() }

            if (!reply.success || reply.result == null) {
                return TransferResult.failure(Exception(reply.error?.message ?: "Unknown error"))
            }

            // Unlike listRemoteFiles, a missing "files" array throws here and becomes a failure.
            val filesArray = reply.result.getJSONArray("files")
            val files = (0 until filesArray.length()).map { idx ->
                FilePullInfo.fromJson(filesArray.getJSONObject(idx))
            }
            TransferResult.success(files)
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }


    /**
     * 修改配置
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
        // Null arguments are passed through as null to the signaling client.
        TransferLog.i("TransferManager", "Modifying config for binding: $bindingId, ipList=$ipList")
        signalingClient.modifyConfig(
            bindingId, enableAlbumBackup, enableOptimizeStorage, thumbnailBackupRange,
            enableAlbumMigrate, enableAutoBackup, deviceAlias, ipList
        )
    }

    
    /**
     * 检查客户端是否有可用网络
     */
    fun isNetworkAvailable(): Boolean {
        return signalingClient.hasNetwork()
    }


    /**
     * 检查服务器是否已连接
     */
    fun isServerConnected(): Boolean {
        return signalingClient.isConnected()
    }


    /**
     * 查询绑定关系
     */
    fun queryBindings() {
        signalingClient.queryBindings()
    }


    /**
     * 查询指定 keys 的文件元数据
     * 通过 WebRTC 通道发送文件元数据请求，等待回复
     *
     * @param deviceId 目标设备 ID
     * @param paths 文件 keys
     * @return 文件元数据列表
     */
    suspend fun queryFileMeta(deviceId: String, paths: List<String>): TransferResult<List<FileMeta>> {
        // Requires a live WebRTC link. The reply must carry a "metadata" array.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val message = protocolManager.createFileMetaMessage(paths)
        val requestId = message.id
        val responseDeferred = protocolManager.registerPendingRequest(requestId)

        try {
            // 通过 WebRTC DataChannel 发送请求
            val sendResult = transportManager.sendViaWebRTC(deviceId, message.toBytes())
            // A failed send throws here, so the catch cancels the pending entry.
            sendResult.getOrThrow()

            // 等待回复（30 秒超时）
            val result = withTimeout(30_000L) {
                responseDeferred.await()
            }

            if (!result.success || result.result == null) {
                val errorMsg = result.error?.message ?: "Unknown error"
                return TransferResult.failure(Exception(errorMsg))
            }

            // 从 result JSON 中解析 metadata 列表
            val resultJson = result.result
            // A missing "metadata" key throws JSONException, which is caught and returned as a
            // failure.
            val metadataArray = resultJson.getJSONArray("metadata")
            val fileMetaList = (0 until metadataArray.length()).map { i ->
                FileMeta.fromJson(metadataArray.getJSONObject(i))
            }

            return TransferResult.success(fileMetaList)

        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(requestId)
            return TransferResult.failure(e)
        }
    }


    /**
     * 重连信令服务器：重置重连预算后立即重新连接。
     * 已断开的 TransferManager 会忽略此调用。
     *
     * @param reason 触发原因（用于日志）
     */
    fun reconnectSignaling(reason: String) {
        // Like connect(), this is refused after disconnect.
        if (disconnected.get()) {
            TransferLog.w(LOG_TAG, "reconnectSignaling($reason) ignored: TransferManager is already disconnected")
            return
        }
        TransferLog.w(LOG_TAG, "🔄 reconnectSignaling(reason=$reason): serverConnected=${signalingClient.isConnected()}")
        // The probe responder is started again, since a reconnect may follow a period in which it
        // was stopped.
        deviceManager.startProbeResponder()
        // The budget is reset before connecting, so a client that used up its retries tries again.
        signalingClient.resetReconnectBudget()
        // The "force:" prefix separates these connects from app-layer ones in the signaling logs.
        signalingClient.markConnectReason("force:$reason")
        signalingClient.connect(getLocalDevice())
    }


    /**
     * 主动刷新所有设备的可达性
     *
     * @param force 是否强制刷新
     */
    @JvmOverloads
    fun refreshAllDevicesReachability(force: Boolean = false) {
        deviceManager.refreshAllDevicesReachability(force)
    }


    /**
     * 主动刷新单个设备的可达性
     *
     * @param deviceId 设备 ID
     * @param force 是否强制刷新
     */
    @JvmOverloads
    fun refreshDeviceReachability(deviceId: String, force: Boolean = false) {
        deviceManager.refreshDeviceReachability(deviceId, force)
    }


    /**
     * 刷新本机设备信息
     */
    fun refreshLocalDevice() {
        deviceManager.refreshLocalDevice()
        TransferLog.d("TransferManager", "LocalDevice refreshed")
    }


    /**
     * 刷新本机设备信息并按需重新上报 device_info 到信令服务器。
     *
     * 该方法会在刷新前后对比本机 IP 列表：
     * - 无变化：不触发上报。
     * - 有变化：调用 [SignalingClient.reportDeviceInfo]。
     */
    fun refreshLocalDeviceAndReport() {
        // The list is read before and after the refresh and compared with equals. A change
        // triggers one device_info report.
        val beforeIp = getLocalDevice().ipList
        refreshLocalDevice()
        val afterIp = getLocalDevice().ipList
        if (beforeIp != afterIp) {
            TransferLog.i(LOG_TAG, "🌐 本机 IP 变更: $beforeIp -> $afterIp，重新上报 device_info")
            // The report carries the refreshed device, read once more after the comparison.
            signalingClient.reportDeviceInfo(getLocalDevice())
        } else {
            TransferLog.d(LOG_TAG, "🌐 本机 IP 未变化，跳过重新上报")
        }
    }


    /**
     * 立即从设备列表中移除某台设备（不等待信令服务器推送）
     *
     * @param deviceId 要移除的远端设备 ID
     */
    fun removeDeviceImmediately(deviceId: String) {
        TransferLog.i("TransferManager", "removeDeviceImmediately: $deviceId")
        // The device is dropped locally at once. Any open connection is not closed here.
        deviceManager.removeDevice(deviceId)
    }


    /**
     * 发送文件删除结果
     *
     * @param deviceId 对端设备ID
     * @param replyTo 原始 fileDelete 指令 ID
     * @param results 每个文件的删除结果
     */
    fun replyFileDelete(deviceId: String, replyTo: String, results: List<DeleteResult>) {
        // The reply is built with the request id as replyTo.
        val reply = protocolManager.createFileDeleteReply(replyTo, results)
        // A tracked reply answers on the request's arrival channel and caches the bytes for
        // duplicates of the same request.
        sendTrackedReply(deviceId, replyTo, reply)
    }


    /**
     * 发送文件传输完成确认
     *
     * @param deviceId 对端设备ID
     * @param replyTo 原始 sendFile 指令 ID
     * @param batchId 批次ID
     * @param receivedFiles 成功接收的文件数
     * @param failedFiles 接收失败的文件数
     * @param totalSize 总大小
     */
    fun replyFileFinish(
        deviceId: String,
        replyTo: String,
        batchId: String,
        receivedFiles: Int,
        failedFiles: Int,
        totalSize: Long
    ) {
        // The reply carries the counts as given by the caller.
        val reply = protocolManager.createSendFileFinishReply(
            replyTo, batchId, receivedFiles, failedFiles, totalSize
        )
        // Uses sendReply, which picks the channel by device capability and neither tracks nor
        // caches the reply.
        sendReply(deviceId, reply)
    }


    /**
     * 文件列表查询结果回复，通过 WebRTC 发送
     *
     * @param deviceId 对端设备ID
     * @param replyTo 文件列表查询消息ID
     * @param files 文件列表
     */
    suspend fun replyFileList(deviceId: String, replyTo: String, files: List<FileMeta>) {
        // Suspends until the WebRTC send completes.
        val message = protocolManager.createFileListReply(replyTo, files)
        // Goes out over WebRTC only, even for devices that support signaling control. A failure is
        // only logged.
        val result = transportManager.sendViaWebRTC(deviceId, message.toBytes())
        if (result.isFailure) {
            TransferLog.w("TransferManager", "Cannot reply file list: ${result.exceptionOrNull()?.message}")
        }
    }


    /**
     * 文件元信息查询结果回复
     *
     * @param deviceId 对端设备ID
     * @param replyTo 文件元信息查询消息ID
     * @param metadata 文件元信息列表
     */
    fun replyFileMeta(deviceId: String, replyTo: String, metadata: List<FileMeta>) {
        // Untracked, so a duplicate meta request is answered by recomputing.
        val reply = protocolManager.createFileMetaReply(replyTo, metadata)
        sendReply(deviceId, reply)
    }


    /**
     * 文件拉取完成回复
     *
     * @param deviceId 对端设备ID
     * @param replyTo 文件拉取消息ID
     * @param files 拉取的文件信息列表
     */
    fun replyFilePull(deviceId: String, replyTo: String, files: List<FilePullInfo>) {
        // Untracked like the meta reply.
        val reply = protocolManager.createFilePullReply(replyTo, files)
        sendReply(deviceId, reply)
    }


    /**
     * 回复还原请求（accept/reject）
     *
     * @param deviceId 对端设备ID
     * @param messageId 还原请求消息ID
     * @param accepted true=接受，false=拒绝
     * @param message 回复文案，为空时使用默认文案
     * @param errorCode 拒绝时的错误码，为空时使用 UNKNOWN_ERROR
     */
    fun replyRestoreRequest(deviceId: String, messageId: String, accepted: Boolean, message: String = "", errorCode: ErrorCode? = null) {
        // An empty message is replaced by the default text for each branch.
        val reply = if (accepted) {
            protocolManager.createRestoreRequestReply(replyTo = messageId, message = message.ifEmpty { "开始还原" })
        } else {
            // A rejection without an explicit code uses UNKNOWN_ERROR.
            protocolManager.createRestoreRequestErrorReply(replyTo = messageId, errorCode = errorCode ?: ErrorCode.UNKNOWN_ERROR, message = message.ifEmpty { "还原请求被拒绝" })
        }
        TransferLog.d("TransferManager", "replyRestoreRequest: accepted=$accepted, messageId=$messageId")
        // Tracked, so a duplicate restore request receives this same accept or reject.
        sendTrackedReply(deviceId, messageId, reply)
    }


    /**
     * 回复发送到手机请求（accept/reject）
     *
     * @param deviceId 对端设备ID
     * @param messageId 发送到手机请求消息ID
     * @param accepted true=接受，false=拒绝
     * @param message 回复文案，为空时使用默认文案
     * @param errorCode 拒绝时的错误码，为空时使用 UNKNOWN_ERROR
     */
    fun replySendToPhone(deviceId: String, messageId: String, accepted: Boolean, message: String = "", errorCode: ErrorCode? = null) {
        // The defaults mirror replyRestoreRequest, with texts for the send-to-phone case.
        val reply = if (accepted) {
            protocolManager.createSendToPhoneReply(replyTo = messageId, message = message.ifEmpty { "开始接收" })
        } else {
            protocolManager.createSendToPhoneErrorReply(replyTo = messageId, errorCode = errorCode ?: ErrorCode.UNKNOWN_ERROR, message = message.ifEmpty { "发送请求被拒绝" })
        }
        TransferLog.d("TransferManager", "replySendToPhone: accepted=$accepted, messageId=$messageId")
        // Tracked and cached by messageId like the restore reply.
        sendTrackedReply(deviceId, messageId, reply)
    }


    /**
     * Kept for API compatibility only.
     */
    @Deprecated("File payload transport moved to HTTPS")
    fun requestFileData(
        deviceId: String, fileId: String, transferId: String,
        offset: Long, length: Long, chunkSize: Int,
        callback: DataFileRequestCallback, timeoutMs: Long
    ) {
        // Always fails at once with code 1005, without sending anything.
        callback.onError(1005, "HTTPS data plane is required")
    }


    /**
     * 发送消息
     * @param deviceId 目标设备ID
     * @param data 消息内容（byte 数组）
     */
    fun send(deviceId: String, data: ByteArray) {
        // A disconnected device is reported through onError rather than a return value.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            listener?.onError("设备未连接: $deviceId")
            return
        }
        // The send result is discarded.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, data)
        }
    }


    /**
     * 发送备份完成通知，通过 WebRTC 发送
     *
     * @param deviceId 对端设备ID
     * @param backupId 备份ID
     * @param successFiles 成功备份的文件数
     * @param failedFiles 失败的文件数
     * @param totalSize 总大小（字节）
     * @param duration 耗时（毫秒）
     * @param snapshotId 快照ID
     */
    fun sendBackupComplete(
        deviceId: String,
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String,
        backupPhotoCount: Int,
        backupVideoCount: Int,
        backupType: String
    ) {
        // Returns quietly, apart from a warning, when the device has no live WebRTC link. The
        // message is not sent by any other route.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w("TransferManager", "sendBackupComplete: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createBackupCompleteMessage(
            backupId = backupId,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            snapshotId = snapshotId,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount,
            backupType = backupType
        )

        TransferLog.d("TransferManager", "sendBackupComplete: deviceId=$deviceId, backupId=$backupId, successFiles=$successFiles, failedFiles=$failedFiles, totalSize=$totalSize, duration=${duration}ms, snapshotId=$snapshotId, photoCount=$backupPhotoCount, videoCount=$backupVideoCount")

        // 清理该备份的进度时间戳记录
        lastBackupProgressTime.remove(backupId)

        // Fire-and-forget. The send result is not checked.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(
                deviceId = deviceId,
                data = message.toBytes()
            )
        }
    }


    /**
     * 发送备份错误完成消息
     *
     * @param deviceId 目标设备ID
     * @param backupId 备份ID
     * @param errorMessage 错误信息
     * @param successFiles 成功文件数
     * @param failedFiles 失败文件数
     * @param totalSize 已处理总大小（字节）
     * @param duration 耗时（毫秒）
     * @param backupType 备份类型
     */
    fun sendBackupError(
        deviceId: String,
        backupId: String,
        errorMessage: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        backupType: String
    ) {
        // Same connection precondition as sendBackupComplete.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w(TAG, "sendBackupError: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createBackupErrorMessage(
            backupId = backupId,
            errorMessage = errorMessage,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            backupType = backupType
        )

        TransferLog.e(TAG, "sendBackupError: deviceId=$deviceId, backupId=$backupId, errorMessage=$errorMessage, successFiles=$successFiles, failedFiles=$failedFiles, totalSize=$totalSize, duration=${duration}ms")

        // 清理 backupId 在 lastBackupProgressTime 中的记录
        lastBackupProgressTime.remove(backupId)

        // The progress timestamp is already cleared above, so a reused backupId starts
        // unthrottled.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }


    /**
     * 发送备份开始通知
     *
     * @param deviceId 目标设备ID
     * @param backupId 备份ID
     * @param totalFiles 传输文件数
     * @param totalSize 传输总大小（字节）
     * @param backupType 备份类型
     */
    fun sendBackupStart(
        deviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        backupType: String,
        backupPhotoCount: Int,
        backupVideoCount: Int
    ) {
        // Start notices are never throttled and leave no throttle state behind.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w(TAG, "sendBackupStart: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createBackupStartMessage(
            backupId = backupId,
            totalFiles = totalFiles,
            totalSize = totalSize,
            backupType = backupType,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount
        )

        TransferLog.d(TAG, "sendBackupStart: deviceId=$deviceId, backupId=$backupId, totalFiles=$totalFiles, totalSize=$totalSize, backupType=$backupType, photoCount=$backupPhotoCount, videoCount=$backupVideoCount")

        // Fire-and-forget over WebRTC.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }


    /**
     * 发送备份进度更新，按最小间隔降频
     */
    fun sendBackupProgress(
        deviceId: String,
        backupId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String,
        force: Boolean = false,
        backupType: String = "full",
        completedPhotoCount: Int = 0,
        completedVideoCount: Int = 0
    ) {
        // Returns silently when not connected, unlike start, complete and error, which log a
        // warning.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return
        }

        // Uses wall-clock time, so a clock change can shorten or lengthen one interval.
        val now = System.currentTimeMillis()
        // The first message for a backup id sees lastTime 0, so it always passes the throttle.
        val lastTime = lastBackupProgressTime[backupId] ?: 0L

        // force=true 时跳过降频
        if (!force && (now - lastTime) < BACKUP_PROGRESS_MIN_INTERVAL) {
            // Dropped updates are still logged at debug level with their gap to the last send.
            TransferLog.d(TAG, "[PC进度-丢弃] progress=${"%.1f".format(progress)}%, completedFiles=$completedFiles/$totalFiles, completedSize=$completedSize/$totalSize, 距上次=${now - lastTime}ms")
            return
        }

        // The timestamp is recorded before the message is sent, so a failed send still counts
        // toward the interval.
        lastBackupProgressTime[backupId] = now

        val message = protocolManager.createBackupProgressMessage(
            backupId = backupId,
            completedFiles = completedFiles,
            totalFiles = totalFiles,
            completedSize = completedSize,
            totalSize = totalSize,
            progress = progress,
            currentFile = currentFile,
            backupType = backupType,
            completedPhotoCount = completedPhotoCount,
            completedVideoCount = completedVideoCount
        )

        TransferLog.d(TAG, "[PC进度-发送] progress=${"%.1f".format(progress)}%, completedFiles=$completedFiles/$totalFiles, completedSize=$completedSize/$totalSize, currentFile=$currentFile, photos=$completedPhotoCount, videos=$completedVideoCount")

        // Fire-and-forget. A send failure does not reset the throttle.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }


    /**
     * 普通应答：与 [sendControlRequest] 相同的通道选择（设备支持信令控制时走信令，否则走 WebRTC），
     * 发送失败只记录日志。
     */
    private fun sendReply(deviceId: String, reply: ReplyMessage) {
        // Runs on IO because sendControlRequest suspends. A failure is logged but not retried.
        scope.launch(Dispatchers.IO) {
            val result = sendControlRequest(deviceId, reply)
            if (result.isFailure) {
                TransferLog.w("TransferManager", "sendReply failed: device=${deviceId.take(8)}..., replyTo=${reply.replyTo}, error=${result.exceptionOrNull()?.message}")
            }
        }
    }

    /**
     * 按原请求到达的通道回复（查不到来源时按 [fallbackControlChannel] 选择），并把应答缓存到
     * [controlChannelTracker]，同一请求重复到达时可取回同一份应答。
     */
    private fun sendTrackedReply(deviceId: String, requestId: String, reply: ReplyMessage) {
        // The origin channel wins. Without one, WSS is chosen only when the device supports
        // signaling control and signaling is up.
        val channel = controlChannelTracker.origin(deviceId, requestId) ?: fallbackControlChannel(deviceId)
        val bytes = reply.toBytes()
        // The reply is cached before sending, so a duplicate arriving while this send is in flight
        // can already receive the same bytes.
        controlChannelTracker.cacheReply(deviceId, requestId, bytes)
        scope.launch(Dispatchers.IO) {
            val result: TransferResult<Unit> = if (channel == ControlChannel.WSS) {
                // When the origin is WSS but signaling is down, the send fails rather than falling
                // back to WebRTC.
                if (signalingClient.isConnected()) {
                    signalingClient.sendMessage(deviceId, JSONObject(reply.toJsonString()))
                    TransferResult.success(Unit)
                } else {
                    TransferResult.failure(Exception("信令未连接: $deviceId"))
                }
            } else {
                // The same bytes that were cached are sent, so both paths deliver an identical
                // reply.
                transportManager.sendViaWebRTC(deviceId, bytes)
            }
            if (result.isFailure) {
                TransferLog.w("TransferManager", "sendTrackedReply failed: device=${deviceId.take(8)}..., request=$requestId, channel=$channel, error=${result.exceptionOrNull()?.message}")
            }
        }
    }

    /**
     * 发送控制消息（信令/WebRTC）
     *
     * @param deviceId 目标设备ID
     * @param message 控制消息
     */
    private suspend fun sendControlRequest(deviceId: String, message: ControlMessage): TransferResult<Unit> {
        // The channel is chosen from the device's capability, not from where any request arrived.
        val device = deviceManager.getDevice(deviceId)

        // 设备支持信令控制时走信令通道
        if (device != null && device.supportsSignalingControl) {
            // A device that supports signaling control never falls back to WebRTC. Disconnected
            // signaling is a failure.
            if (!signalingClient.isConnected()) {
                return TransferResult.failure(Exception("信令未连接: $deviceId"))
            }
            // The sendMessage outcome is not observed. Success means only that the message was
            // handed to the signaling client.
            signalingClient.sendMessage(deviceId, JSONObject(message.toJsonString()))
            return TransferResult.success(Unit)
        }

        // 回退：WebRTC DataChannel
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }
        // Returns the transport's own result, including its failure.
        return transportManager.sendViaWebRTC(deviceId, message.toBytes())
    }


    suspend fun sendFile(
        deviceId: String,
        relativePath: String,
        remotePath: String? = null
    ): TransferResult<String> {
        // Always returns failure without touching the device. File payloads travel over HTTPS.
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }


    @Deprecated("File payload transport moved to HTTPS")
    fun sendFileData(
        deviceId: String,
        fileId: String,
        data: ByteArray,
        callback: DataFileSendCallback,
        targetPath: String? = null,
        offset: Long = 0,
        chunkSize: Int = 64 * 1024,
        timeoutMs: Long = 30000
    ) {
        // Reports the failure through the callback, tagged with the fileId, code 1005.
        callback.onError(fileId, 1005, "HTTPS data plane is required")
    }


    /**
     * 发送文件完成确认
     *
     * @param deviceId 设备 ID
     * @param batchId 批次 ID
     * @param fileStates 待确认的文件状态列表
     * @return 确认结果
     */
    suspend fun sendFileFinish(
        deviceId: String,
        batchId: String,
        fileStates: List<FileStateInfo>
    ): TransferResult<SendFileFinishResult> {
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        // The request id keys the pending reply.
        val message = protocolManager.createSendFileFinishMessage(batchId, fileStates)
        val responseFuture = protocolManager.registerPendingRequest(message.id)

        return try {
            // A send failure throws here, and the catch cancels the pending entry.
            transportManager.sendViaWebRTC(deviceId, message.toBytes()).getOrThrow()

            val result = withTimeout(30000) {
                responseFuture.await()
            }

            // A successful reply without a result body is reported as a failure.
            if (result.success && result.result != null) {
                TransferResult.success(SendFileFinishResult.fromJson(result.result))
            } else {
                TransferResult.failure(Exception(result.error?.message ?: "Unknown error"))
            }
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }


    /**
     * 发送文件列表
     */
    suspend fun sendFileList(
        deviceId: String,
        batchId: String,
        files: List<FileInfo>
    ): TransferResult<SendFileListResult> {
        // Always fails, as sendFile does.
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }


    suspend fun sendFiles(
        deviceId: String,
        relativePaths: List<String>,
        remotePaths: List<String>? = null
    ): TransferResult<String> {
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }


    fun sendMessage(targetDeviceId: String, payload: JSONObject) {
        // Raw JSON goes through signaling with no device or connection checks and no tracking.
        signalingClient.sendMessage(targetDeviceId, payload)
    }

    fun setWebRtcEnabled(enabled: Boolean) {
        // Does nothing when the value is unchanged, so repeated disables do not clear the registry
        // again.
        if (webRtcOutboundEnabled == enabled) return
        webRtcOutboundEnabled = enabled
        TransferLog.i("TransferManager", "setWebRtcEnabled(outbound): enabled=$enabled")
        // Disabling clears in-flight attempt registrations under the lock. Established connections
        // stay open.
        if (!enabled) {
            synchronized(connectionStateLock) {
                connectingDevices.clear()
            }
        }
    }

    
    /**
     * Refused after disconnect, like the other setters.
     */
    fun setSignalingReconnectTokenRefresher(refresher: ((() -> Unit) -> Unit)?) {
        if (disconnected.get()) {
            TransferLog.w(LOG_TAG, "setSignalingReconnectTokenRefresher ignored: TransferManager is already disconnected")
            return
        }
        // A null refresher is passed through and clears it.
        signalingClient.setReconnectTokenRefresher(refresher)
    }


    /**
     * 设置信令连接 token 提供者。
     */
    fun setSignalingTokenProvider(provider: (() -> String?)?) {
        // Refused after disconnect, so a torn-down signaling client is not reconfigured.
        if (disconnected.get()) {
            TransferLog.w(LOG_TAG, "setSignalingTokenProvider ignored: TransferManager is already disconnected")
            return
        }
        // SignalingClient treats an empty token like null and falls back to its constructor token.
        signalingClient.setTokenProvider(provider?.let { p -> { p().orEmpty() } })
    }


    fun unbindPC(pcPeerID: String) {
        TransferLog.i("TransferManager", "Unbinding PC: $pcPeerID")
        // Unbinding goes through signaling only and does not close any WebRTC link to that PC.
        signalingClient.unbind(pcPeerID)
    }

    
    fun setRootDirectory(path: String): TransferResult<Unit> {
        // The handler's result is reused as TransferResult<Unit> through the cast helper below.
        return fileHandler.setRootDirectory(path).toTransferResult()
    }


    /**
     * 设置文件保存根目录
     * @param dir 文件保存根目录
     */
    fun setRootDirectory(dir: File): TransferResult<Unit> {
        return fileHandler.setRootDirectory(dir).toTransferResult()
    }

    
    /**
     * 回复文件列表请求
     */
    fun replyFileList(
        deviceId: String,
        replyTo: String,
        accepted: Boolean,
        instantTransfer: List<String> = emptyList(),
        needTransfer: List<String> = emptyList()
    ) {
        // Empty instant and need lists are the defaults, which a plain accept or reject uses.
        val reply = protocolManager.createSendFileListReply(
            replyTo = replyTo,
            accepted = accepted,
            instantTransfer = instantTransfer,
            needTransfer = needTransfer
        )
        // Untracked, channel picked by device capability.
        sendReply(deviceId, reply)
    }


    /**
     * 发送 Token 更新通知到设备
     *
     * @param deviceId 设备ID
     * @param token 新的 Token
     */
    fun sendUpdateToken(
        deviceId: String,
        token: String,
        accountId: String,
        mobileDeviceId: String,
        deviceModel: String,
        accountType: Int = 0,
        pruCode: Int = 0
    ) {
        // Requires a live WebRTC link. Without one, the token update is dropped with a warning.
        val canUseWebRTC = transportManager.isWebRTCConnected(deviceId)
        if (!canUseWebRTC) {
            TransferLog.w("TransferManager", "sendUpdateToken: 设备未连接 $deviceId")
            return
        }

        // The message uses the parameters, not this instance's constructor values. mobileDeviceId
        // travels as the message's deviceId, while the deviceId parameter names the target PC.
        val message = protocolManager.createUpdateTokenMessage(
            token = token,
            accountId = accountId,
            deviceId = mobileDeviceId,
            deviceModel = deviceModel,
            accountType = accountType,
            pruCode = pruCode
        )
        TransferLog.d("TransferManager", "📤 发送 Token 更新通知: deviceId=$deviceId, accountId=$accountId")

        // The outcome is only logged, and the message id is kept for tracing.
        scope.launch(Dispatchers.IO) {
            val result = transportManager.sendViaWebRTC(deviceId, message.toBytes())
            if (result.isSuccess) {
                TransferLog.d("TransferManager", "📤 Token 更新通知发送成功: messageId=${message.id}")
            } else {
                TransferLog.e("TransferManager", "📤 Token 更新通知发送失败: ${result.exceptionOrNull()?.message}")
            }
        }
    }


    fun sendRestoreStart(
        deviceId: String,
        restoreId: String,
        totalFiles: Int,
        totalSize: Long,
        backupPhotoCount: Int,
        backupVideoCount: Int
    ) {
        // A restore reuses the backup start message with backupType "restore".
        sendBackupStart(deviceId, restoreId, totalFiles, totalSize, "restore", backupPhotoCount, backupVideoCount)
    }


    fun sendRestoreProgress(
        deviceId: String,
        restoreId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String,
        force: Boolean,
        completedPhotoCount: Int,
        completedVideoCount: Int
    ) {
        // Throttled by restoreId under the same 100 ms rule as backups.
        sendBackupProgress(
            deviceId, restoreId, completedFiles, totalFiles, completedSize, totalSize, progress,
            currentFile, force, "restore", completedPhotoCount, completedVideoCount
        )
    }


    fun sendRestoreComplete(
        deviceId: String,
        restoreId: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String,
        backupPhotoCount: Int,
        backupVideoCount: Int
    ) {
        // Also clears the throttle entry for restoreId.
        sendBackupComplete(
            deviceId, restoreId, successFiles, failedFiles, totalSize, duration, snapshotId,
            backupPhotoCount, backupVideoCount, "restore"
        )
    }


    fun sendRestoreError(
        deviceId: String,
        restoreId: String,
        errorMessage: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long
    ) {
        // Logged at error level and fire-and-forget, as for backups.
        sendBackupError(deviceId, restoreId, errorMessage, successFiles, failedFiles, totalSize, duration, "restore")
    }


    /**
     * 发送还原请求并等待设备回复
     */
    suspend fun sendRestoreRequest(
        deviceId: String,
        snapshotId: String,
        restoreType: String,
        categories: List<String>,
        timeoutMs: Long
    ): TransferResult<ReplyMessage> {
        // Travels through sendControlRequest, so signaling-capable devices receive it over WSS.
        val message = protocolManager.createRestoreRequestMessage(snapshotId, restoreType, categories)
        val pendingReply = protocolManager.registerPendingRequest(message.id)

        // A send failure cancels the pending entry before returning.
        val sendResult = sendControlRequest(deviceId, message)
        if (sendResult.isFailure) {
            protocolManager.cancelPendingRequest(message.id)
            return TransferResult.failure(sendResult.exceptionOrNull() ?: Exception("发送还原请求失败"))
        }
        TransferLog.d("TransferManager", "sendRestoreRequest: 已发送还原请求, snapshotId=$snapshotId, 等待回复...")

        return try {
            // Uses the caller's timeout rather than the fixed 30 s.
            val reply = withTimeout(timeoutMs) { pendingReply.await() }
            // A successful reply is returned whole, and its result may be null.
            if (reply.success) {
                TransferLog.d("TransferManager", "sendRestoreRequest: 手机端确认还原, result=${reply.result}")
                TransferResult.success(reply)
            } else {
                TransferLog.w("TransferManager", "sendRestoreRequest: 手机端拒绝还原, error=${reply.error}")
                TransferResult.failure(Exception(reply.error?.message ?: "还原请求被拒绝"))
            }
        } catch (e: TimeoutCancellationException) {
            // The timeout gets its own message. Other exceptions keep their original cause.
            protocolManager.cancelPendingRequest(message.id)
            TransferLog.w("TransferManager", "sendRestoreRequest: 等待回复超时")
            TransferResult.failure(Exception("还原请求超时"))
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferLog.e("TransferManager", "sendRestoreRequest: 等待回复失败: ${e.message}")
            TransferResult.failure(e)
        }
    }


    fun disconnectDevice(deviceId: String, notifyListener: Boolean) {
        // A pending deferred disconnect is cancelled first, so it cannot later fire against a
        // newer connection.
        deferredControlDisconnects.remove(deviceId)
        TransferLog.w(
            "TransferManager",
            "🔌 disconnectDevice: deviceId=${deviceId.take(8)}..., webrtcConnected=${transportManager.isWebRTCConnected(deviceId)}" +
                ", inConnectingDevices=${connectingDevices.isConnecting(deviceId)}, instance=$instanceId",
            Throwable("disconnectDevice stacktrace")
        )
        // Attempts are invalidated, the session dropped and the connection removed together under
        // the lock, so no accept or connect can register in between.
        val (connection, removedCurrent) = synchronized(connectionStateLock) {
            connectingDevices.invalidate(deviceId)
            webRTCFactory.cleanupSession(deviceId)
            val webRTCConnection = transportManager.getWebRTCConnection(deviceId)
            // Removal succeeds only if the looked-up object is still the current entry.
            val removed = if (webRTCConnection != null) {
                transportManager.removeWebRTCConnectionIfCurrent(deviceId, webRTCConnection)
            } else {
                // With no connection object, any remaining entry is still cleared, and removed
                // stays false.
                transportManager.removeWebRTCConnection(deviceId)
                false
            }
            webRTCConnection to removed
        }
        // A duration is reported only when this call removed the current connection.
        if (removedCurrent) {
            val connectedAt = rtcConnectedAtMs.remove(deviceId)
            // For example, connected at 10000 ms and now 70000 ms gives 60000 reported. A missing
            // timestamp gives 0.
            val durationMs = if (connectedAt != null) SystemClock.elapsedRealtime() - connectedAt else 0L
            TransferReport.report(
                "tf_proto_rtc_connection_state_change",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "result" to "disconnected",
                        "duration_ms" to durationMs.coerceAtLeast(0L)
                    )
                )
            )
        } else {
            // The timestamp is still cleared, so a stale value does not skew a later report.
            rtcConnectedAtMs.remove(deviceId)
        }
        // close() runs outside the lock, for whichever connection was found, current or not.
        connection?.close()
        // 仅在本次移除了当前连接或本就没有连接时通知监听者
        if (notifyListener && (removedCurrent || connection == null)) {
            // Runs on the calling thread through the listener gate.
            listener?.onDeviceDisconnected(deviceId)
        }
    }


    // 设备级取消标记不做记录
    fun clearDeviceTransferCanceled(deviceId: String) {
    }


    fun isDeviceTransferCanceled(deviceId: String): Boolean {
        // Always false: no per-device cancel state is kept, and the mark and clear methods do
        // nothing.
        return false
    }


    /**
     * Does nothing, matching the always-false query.
     */
    fun markDeviceTransferCanceled(deviceId: String) {
    }


    @Suppress("UNCHECKED_CAST")
    private fun <T> TransferResult<out T>.toTransferResult(): TransferResult<T> {
        // The cast reinterprets the covariant result as invariant. Nothing is converted at run
        // time.
        return this as TransferResult<T>
    }


    /**
     * Kept for API compatibility. The callback is ignored.
     */
    @Deprecated(message = "File payload transport moved to HTTPS")
    fun registerFileReceiveCallback(callback: FileReceiveDataCallback?) {
    }


    /** Forwards callbacks to the delegate only while the gate is active. */
    private class ListenerGate(
        private val delegate: TransferListener,
        /** Shared monitor held while a callback runs and while deactivate() waits for in-flight work. */
        private val lock: Any,
    ) : TransferListener {
        /**
         * Only read and written while holding lock.
         */
        private var active = true

        /** 保证同一个线程，不会出现：第一次判断active是true，即将回调，第二次active已经是false了，没必要回调，即原子操作. */
        private fun dispatch(action: TransferListener.() -> Unit) {
            // The check and the callback share one critical section, so deactivate cannot complete
            // between them.
            synchronized(lock) {
                if (active) delegate.action()
            }
        }

        /** Stops future forwarding and waits until the callback that started before this call has returned. */
        fun deactivate() {
            // Blocks until any dispatch holding lock has returned, then flips active. Every later
            // dispatch does nothing.
            synchronized(lock) {
                active = false
            }
        }

        override fun onServerConnected() = dispatch { onServerConnected() }

        override fun onServerDisconnected() = dispatch { onServerDisconnected() }

        override fun onWaitingForNetwork() = dispatch { onWaitingForNetwork() }

        override fun onReconnectFailed() = dispatch { onReconnectFailed() }

        override fun onIpUpdate(fromDeviceId: String, ips: List<String>) = dispatch { onIpUpdate(fromDeviceId, ips) }

        override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) =
            dispatch { onDeviceReachabilityChanged(deviceId, reachableIp) }

        override fun receiveAesResult(key: String, value: String) = dispatch { receiveAesResult(key, value) }

        override fun onDeviceOnline(device: DeviceInfo) = dispatch { onDeviceOnline(device) }

        override fun onDeviceOffline(deviceId: String, leftReason: String) = dispatch { onDeviceOffline(deviceId, leftReason) }

        override fun onDeviceListUpdated(devices: List<DeviceInfo>) = dispatch { onDeviceListUpdated(devices) }

        /**
         * Handled directly instead of through dispatch, because the caller needs an answer either
         * way.
         */
        override fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) {
            synchronized(lock) {
                // When inactive, the request is answered false at once, so the caller is not left
                // waiting for a decision.
                if (active) delegate.onConnectionRequest(from, onResult) else onResult(false)
            }
        }

        /**
         * Like every dispatched callback, it runs on the caller's thread while holding the shared
         * lock.
         */
        override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) = dispatch { onDeviceConnected(deviceId, isSuccess) }

        override fun onConnectionFailed(deviceId: String, reason: String) = dispatch { onConnectionFailed(deviceId, reason) }

        override fun onDeviceDisconnected(deviceId: String) = dispatch { onDeviceDisconnected(deviceId) }

        override fun onFileListReceived(
            fromDeviceId: String,
            batchId: String,
            files: List<FileInfo>,
            instantTransfer: List<String>,
            needTransfer: List<String>
        ) = dispatch { onFileListReceived(fromDeviceId, batchId, files, instantTransfer, needTransfer) }

        override fun onFilePullRequest(fromDeviceId: String, paths: List<String>, files: List<FilePullInfo>) = dispatch { onFilePullRequest(fromDeviceId, paths, files) }

        override fun onFileFinishReceived(
            fromDeviceId: String,
            batchId: String,
            fileStates: List<FileStateInfo>,
            completedCount: Int,
            failedCount: Int,
            totalSize: Long
        ) = dispatch { onFileFinishReceived(fromDeviceId, batchId, fileStates, completedCount, failedCount, totalSize) }

        override fun onFileSendProgress(
            deviceId: String,
            transferId: String,
            sentBytes: Long,
            totalBytes: Long,
            progress: Float
        ) = dispatch { onFileSendProgress(deviceId, transferId, sentBytes, totalBytes, progress) }

        override fun onFileSendComplete(deviceId: String, transferId: String, success: Boolean) = dispatch { onFileSendComplete(deviceId, transferId, success) }

        override fun onFileReceiveStarted(
            fromDeviceId: String,
            transferId: String,
            fileId: String,
            size: Long
        ) = dispatch { onFileReceiveStarted(fromDeviceId, transferId, fileId, size) }

        override fun onFileReceiveProgress(
            fromDeviceId: String,
            transferId: String,
            receivedBytes: Long,
            totalBytes: Long,
            progress: Float
        ) = dispatch { onFileReceiveProgress(fromDeviceId, transferId, receivedBytes, totalBytes, progress) }

        override fun onFileReceiveComplete(
            fromDeviceId: String,
            transferId: String,
            fileId: String,
            success: Boolean
        ) = dispatch { onFileReceiveComplete(fromDeviceId, transferId, fileId, success) }

        override fun onBackupStart(
            fromDeviceId: String,
            backupId: String,
            totalFiles: Int,
            totalSize: Long,
            backupType: String,
            backupPhotoCount: Int,
            backupVideoCount: Int,
            timestamp: Long
        ) = dispatch {
            onBackupStart(fromDeviceId, backupId, totalFiles, totalSize, backupType, backupPhotoCount, backupVideoCount, timestamp)
        }


        override fun onBackupProgress(
            fromDeviceId: String,
            backupId: String,
            completedFiles: Int,
            totalFiles: Int,
            completedSize: Long,
            totalSize: Long,
            progress: Float,
            currentFile: String,
            backupType: String,
            completedPhotoCount: Int,
            completedVideoCount: Int
        ) = dispatch {
            onBackupProgress(
                fromDeviceId,
                backupId,
                completedFiles,
                totalFiles,
                completedSize,
                totalSize,
                progress,
                currentFile,
                backupType,
                completedPhotoCount,
                completedVideoCount
            )
        }

        override fun onBackupComplete(
            fromDeviceId: String,
            backupId: String,
            result: Int,
            errorMessage: String,
            successFiles: Int,
            failedFiles: Int,
            totalSize: Long,
            duration: Long,
            snapshotId: String,
            backupPhotoCount: Int,
            backupVideoCount: Int,
            timestamp: Long,
            backupType: String,
        ) = dispatch {
            onBackupComplete(
                fromDeviceId,
                backupId,
                result,
                errorMessage,
                successFiles,
                failedFiles,
                totalSize,
                duration,
                snapshotId,
                backupPhotoCount,
                backupVideoCount,
                timestamp,
                backupType,
            )
        }

        /**
         * Errors are forwarded only while the gate is active.
         */
        override fun onError(error: String) = dispatch { onError(error) }

        override fun onRestoreRequest(
            fromDeviceId: String,
            messageId: String,
            snapshotId: String,
            restoreType: String,
            categories: List<String>,
            pathList: List<String>
        ) = dispatch {
            onRestoreRequest(fromDeviceId, messageId, snapshotId, restoreType, categories, pathList)
        }

        override fun onSendToPhone(
            fromDeviceId: String,
            messageId: String,
            sessionId: String,
            target: String,
            totalCount: Int,
            totalSize: Long,
            files: List<SendToPhoneFile>
        ) = dispatch {
            onSendToPhone(fromDeviceId, messageId, sessionId, target, totalCount, totalSize, files)
        }

        override fun onFileMetaRequest(fromDeviceId: String, paths: List<String>, metadata: List<FileMeta>) = dispatch { onFileMetaRequest(fromDeviceId, paths, metadata) }

        override fun onFileDeleteRequest(fromDeviceId: String, paths: List<String>, results: List<DeleteResult>) = dispatch { onFileDeleteRequest(fromDeviceId, paths, results) }

        override fun onMessageReceived(from: String, payload: JSONObject) = dispatch { onMessageReceived(from, payload) }

        override fun onBindingConfirmed(binding: BindingInfo) = dispatch { onBindingConfirmed(binding) }

        override fun onBindingFailed(pcPeerID: String, message: String) = dispatch { onBindingFailed(pcPeerID, message) }

        override fun onBindingsUpdated(bindings: List<BindingInfo>) = dispatch { onBindingsUpdated(bindings) }

        override fun onUnbindSuccess(pcPeerID: String) = dispatch { onUnbindSuccess(pcPeerID) }

        override fun onUnbindFailed(pcPeerID: String, message: String) = dispatch { onUnbindFailed(pcPeerID, message) }

        override fun onConfigUpdated(bindingId: String, config: BindingConfig) = dispatch { onConfigUpdated(bindingId, config) }

        override fun onConfigModified(bindingId: String, config: BindingConfig) = dispatch { onConfigModified(bindingId, config) }

        override fun onConfigModifyFailed(bindingId: String, message: String) = dispatch { onConfigModifyFailed(bindingId, message) }

        /**
         * The uris collected during a delete reach the app only through an active gate.
         */
        override fun onMediaDeletePermissionRequired(uris: List<Uri>) = dispatch { onMediaDeletePermissionRequired(uris) }
    }



    /** Bridges the WebRTC transport's signaling interface onto [signalingClient]. */
    internal inner class SignalingAdapter : com.tencent.ep.transfer.transport.impl.webrtc.SignalingClient {
        /**
         * Holds whatever listener the WebRTC side installs through setInternalListener.
         */
        internal var internalListener: InternalSignalingListener? = null

        init {
            // The adapter is built in a property initializer that follows signalingClient's
            // declaration, so the client exists when this registration runs. disconnect() later
            // clears it with setInternalListener(null).
            signalingClient.setInternalListener(SignalingAdapterListener(this))
        }

        override fun sendConnectionRequest(targetDeviceId: String) {
            signalingClient.requestConnection(targetDeviceId)
        }

        override fun sendConnectionResponse(targetDeviceId: String, agree: Boolean) {
            // One call maps to an accept or a reject on the signaling client.
            if (agree) signalingClient.acceptConnection(targetDeviceId) else signalingClient.rejectConnection(targetDeviceId)
        }

        @Throws(JSONException::class)
        override fun sendIce(targetDeviceId: String, candidate: IceCandidate) {
            // The candidate's three fields are passed separately.
            signalingClient.sendIceCandidate(targetDeviceId, candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex)
        }

        override fun sendSdp(targetDeviceId: String, sdp: String, type: SdpType) {
            // Only OFFER and ANSWER are forwarded. Any other type is ignored.
            when (type) {
                SdpType.OFFER -> signalingClient.sendOffer(targetDeviceId, sdp)
                SdpType.ANSWER -> signalingClient.sendAnswer(targetDeviceId, sdp)
                else -> Unit
            }
        }

        override fun getAesKey(password: String) {
            // AES key lookups go through the same signaling client as connection setup.
            signalingClient.getAesKey(password)
        }

        override fun setInternalListener(listener: InternalSignalingListener?) {
            this.internalListener = listener
        }
    }
}
