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
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.model.FileType
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import com.tencent.ep.transfer.transport.TransportManager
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

class TransferManager(
    private val context: Context,
    private val serverUrl: String,
    private val accountId: String,
    private val accountType: Int,
    private val clientGuid: String,
    private val token: String,
    private val pruCode: Int
) {
    companion object {
        private const val TAG = "TransferManager"

        private const val REPLY_TIMEOUT_MS = 30000L
        
        private const val CONTROL_OPERATION_DISCONNECT_DELAY_MS = 2000L

        private const val LOCAL_NETWORK_CHANGE_MIN_INTERVAL_MS = 3000L

        private var peerConnectionCreator: ((Any, Any) -> Any)? = null

        private val MEDIA_IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "jpe", "png", "heic", "heif", "webp", "gif", "bmp", "wbmp", "dng")
        private val MEDIA_VIDEO_EXTENSIONS = setOf("mp4", "mov", "m4v", "3gp", "3gpp", "mkv", "avi", "webm", "ts", "mts", "m2ts")

        // ==================== 实例生命周期跟踪 ====================
        /** 全局递增实例 ID，用于区分多个 TransferManager */
        private val INSTANCE_SEQ = AtomicInteger(0)
        /** 当前存活的 TransferManager 实例数量 */
        private val INSTANCE_LIVE = AtomicInteger(0)
        /** 已登记的 TransferManager 实例集合（强引用） */
        private val LIVE_INSTANCES: MutableSet<TransferManager> = Collections.newSetFromMap(
            ConcurrentHashMap<TransferManager, Boolean>()
        )
    }

    private var listener: TransferListener? = null

    private var listenerGate: ListenerGate? = null

    // ==================== 实例标识/生命周期 ====================
    /** 本实例在进程内的唯一递增 ID */
    internal val instanceId: Int = INSTANCE_SEQ.incrementAndGet().also {
        INSTANCE_LIVE.incrementAndGet()
        TransferLog.w(TAG, "🆕 TransferManager#$it created (totalCreated=$it, alive=${INSTANCE_LIVE.get()}, " +
                "accountId=$accountId, clientGuid=$clientGuid, token=${token.take(8)}...)", Throwable("TransferManager<init> stacktrace"))
    }

    /** 日志用的短名称，包含实例 ID */
    internal val LOG_TAG: String = "$TAG#$instanceId"

    /** 构造时间（elapsedRealtime） */
    internal val createdAtMs: Long = SystemClock.elapsedRealtime()

    /** 已 disconnect 标记 */
    private val disconnected = AtomicBoolean(false)

    private val signalingClient = SignalingClient(context, serverUrl, accountId, accountType, clientGuid, token, pruCode)
    
    private val protocolManager = ControlProtocolManager()

    private val controlChannelTracker = ControlChannelTracker()

    private val fileHandler = FileTransferHandler()

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others. Work launched on
     * this scope defaults to the main thread unless it names another dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val deferredControlDisconnects = ConcurrentHashMap<String, Long>()
    private val deferredControlDisconnectSeq = AtomicLong(0)
    private val completedControlDisconnects = ConcurrentHashMap<String, Boolean>()
    internal val transportManager = TransportManager()

    @Volatile
    private var webRtcOutboundEnabled = true
    
    private val deviceManager = DeviceManager(context, scope)
    
    // 备份进度上报频率控制
    private val lastBackupProgressTime = ConcurrentHashMap<String, Long>()
    private val BACKUP_PROGRESS_MIN_INTERVAL = 100L
    private val lastLocalNetworkChangeAtMs = AtomicLong(0L)
    private val listenerDispatchLock = Any()
    
    // WebRTC 连接工厂
    private val webRTCFactory = WebRTCConnectionFactory(context, SignalingAdapter())

    init {
        // Each request refreshes the local device first, so the provider returns current info and
        // not a cached value.
        signalingClient.setFreshLocalDeviceProvider {
            // 刷新后返回最新的本机设备信息
            deviceManager.refreshLocalDevice()
            deviceManager.localDevice
        }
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
            override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
                // Once disconnected, reachability changes are dropped and not passed to the
                // listener.
                if (disconnected.get()) return
                listener?.onDeviceReachabilityChanged(deviceId, reachableIp)
            }
        })

        // 多 TransferManager 并存检测
        // 登记自己到存活集合，并主动 disconnect 所有同 (accountId + accountType + clientGuid) 的旧实例
        LIVE_INSTANCES.add(this)
        // Self is added to LIVE_INSTANCES before the scan, so identity (!==) keeps this instance
        // out of its own duplicate list. Any older live instance with the same accountId,
        // accountType and clientGuid is disconnected here. Errors from one old instance, or from
        // the scan itself, are only logged, so construction always finishes.
        try {
            val duplicates = LIVE_INSTANCES.filter {
                it !== this &&
                        it.accountId == this.accountId &&
                        it.accountType == this.accountType &&
                        it.clientGuid == this.clientGuid
            }
            if (duplicates.isNotEmpty()) {
                TransferLog.e(LOG_TAG, "⚠️ 发现 ${duplicates.size} 个同账号同 clientGuid 的旧 TransferManager 实例，主动 disconnect 它们：${duplicates.joinToString { "#${it.instanceId}" }}")
                for (old in duplicates) {
                    try {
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
    
    internal val rtcConnectedAtMs  = ConcurrentHashMap<String, Long>()
    
    // 对象锁，防止并发操作
    private val connectionStateLock = Object()

    private fun acceptConnection(fromDeviceId: String) {
        val handleStartElapsed = SystemClock.elapsedRealtime()
        // The connected/disconnected check and connectingDevices.begin run under one lock, so two
        // requests racing for the same device cannot both register. A null registration means this
        // request does nothing.
        val registration = synchronized(connectionStateLock) {
            if (disconnected.get() || transportManager.isWebRTCConnected(fromDeviceId)) {
                null
            } else {
                connectingDevices.begin(fromDeviceId)
            }
        }
        if (registration == null) {
            // These values are read again outside the lock, so they can differ from what caused
            // the skip.
            TransferLog.w(TAG, "[acceptConnection] skipped: disconnected=${disconnected.get()}, connected=${transportManager.isWebRTCConnected(fromDeviceId)}, connecting=${connectingDevices.isConnecting(fromDeviceId)}, device=${fromDeviceId.take(8)}...")
            return
        }

        TransferLog.i(TAG, "[acceptConnection] Accepting connection from ${fromDeviceId.take(8)}...")

        // The accept and transport handshake run on IO so the main-thread scope is not blocked.
        scope.launch(Dispatchers.IO) {
            try {
                val answer = webRTCFactory.accept(fromDeviceId)
                val result = transportManager.acceptWebRTCConnection(fromDeviceId, answer)
                // The time is measured from the start of acceptConnection, so it includes the wait
                // for the lock and the dispatch to IO.
                val costMs = SystemClock.elapsedRealtime() - handleStartElapsed
                // WebRTC 被动接受连接埋点：记录结果和耗时
                val acceptResultFlag = if (result) "success" else "transport_rejected"
                TransferReport.report("tf_proto_rtc_passive_accepted", mapOf("dimension" to TransferEvents.dimOf(
                    "result" to acceptResultFlag, "costMs" to costMs.toString(), "deviceId" to fromDeviceId.take(8)
                )))

                // The registration is finished only on the failure paths below. A successful
                // accept leaves the device registered in connectingDevices.
                if (result) {
                    deviceManager.queryNativeIpv6Availability(fromDeviceId)
                    protocolManager.onConnectionEstablished(fromDeviceId)
                    deviceManager.onWebRTCConnectionEstablished(fromDeviceId)
                    handleWebRTCConnectionRecovered(fromDeviceId, "passive")
                    TransferLog.i(LOG_TAG, "[acceptConnection] ✅ Connection accepted successfully, costMs=${costMs}ms (webrtc=${webRtcChannelDiagnostic(fromDeviceId)})")
                } else {
                    TransferLog.e(LOG_TAG, "[acceptConnection] ❌ Accept failed, costMs=${costMs}ms")
                    // The registration token from begin is passed back, so finish applies to this
                    // attempt's entry.
                    synchronized(connectionStateLock) {
                        connectingDevices.finish(fromDeviceId, registration)
                    }
                    listener?.onConnectionFailed(fromDeviceId, "Accept failed")
                }
            } catch (e: Exception) {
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

    private fun checkFileExistsByMd5(fileId: String, md5: String): Boolean {
        // Without a root directory no local file can match, so the result is false and the MD5 is
        // not computed.
        if (!fileHandler.isRootDirectorySet()) return false
        val localMd5 = fileHandler.calculateMd5(fileId)
        // A null local MD5 never matches. The comparison is exact and case-sensitive.
        return localMd5 != null && localMd5 == md5
    }

    /**
     * 计算文件的 MD5 校验和（十六进制字符串），失败时返回空字符串
     */
    private fun computeMd5(file: File): String {
        // Any failure, such as a missing file or a read error, is logged and returns an empty
        // string instead of throwing.
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8 * 1024)
                var bytesRead: Int
                // read returns -1 at end of stream. Only the bytes actually read (bytesRead) go
                // into the digest, because the final chunk can be shorter than 8 KiB.
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            // Each byte becomes two lowercase hex digits (0x0a gives "0a"), so the 16-byte MD5
            // becomes 32 characters.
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
        pendingPermissionUris: List<Uri>? = null
    ): TransferResult<Unit> {
        val absolutePath = realFile.absolutePath
        val extension = realFile.extension.lowercase()
        val isImage = extension in MEDIA_IMAGE_EXTENSIONS
        val isVideo = extension in MEDIA_VIDEO_EXTENSIONS
        // Only known image and video extensions go through MediaStore. An exception there is
        // logged and treated as not deleted, so the plain delete still runs.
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

        // The plain file delete runs even when MediaStore already removed the entry. The result
        // counts as success if either step deleted it, and an exception from delete() counts as
        // not deleted.
        val (deletedAsFile, fileErr) = runCatching { realFile.delete() }
            .fold(
                onSuccess = { it to null },
                onFailure = { false to it.message }
            )

        if (deletedByMediaStore || deletedAsFile) {
            TransferLog.i(LOG_TAG, "✅ 已删除: $absolutePath (mediaStore=$deletedByMediaStore, file=$deletedAsFile)")
            return TransferResult.success(Unit)
        }

        val errMsg = fileDeleteFailureMessage()
        TransferLog.w(LOG_TAG, "❌ $errMsg path=$absolutePath fileErr=$fileErr sdk=${Build.VERSION.SDK_INT}")
        return TransferResult.failure(Exception(errMsg))
    }

    private fun fallbackControlChannel(deviceId: String): ControlChannel {
        val device = deviceManager.getDevice(deviceId)
        // WSS is chosen only when the device is known, supports signaling control, and the
        // signaling client is connected right now. Every other case, including an unknown device,
        // uses WEBRTC.
        return if (device?.supportsSignalingControl == true && signalingClient.isConnected()) {
            ControlChannel.WSS
        } else {
            ControlChannel.WEBRTC
        }
    }

    private fun fileDeleteFailureMessage(): String {
        // The message depends only on the SDK level: Android 11 (R) and above get one text, older
        // versions get the other.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            "删除失败，请在手机端开启文件访问权限"
        } else {
            "删除失败，此手机版本不支持电脑端删除"
        }
    }

    private fun getTypeName(file: File): String {
        // Only the part after the last dot is used, so "a.tar.GZ" gives "gz". A name with no dot
        // gives an empty extension and maps to OTHER without a MIME lookup.
        val ext = file.name.substringAfterLast('.', "").lowercase(Locale.getDefault())
        if (ext.isEmpty()) return FileType.OTHER.name
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        // An extension unknown to MimeTypeMap yields a null MIME type and falls to OTHER.
        return when {
            mimeType?.startsWith("image/") == true -> FileType.IMAGE.name
            mimeType?.startsWith("video/") == true -> FileType.VIDEO.name
            else -> FileType.OTHER.name
        }
    }

    private fun handleConnectionRequest(fromDeviceId: String) {
        if (disconnected.get()) return
        val device = deviceManager.getDevice(fromDeviceId)
        val alreadyConnected = transportManager.isWebRTCConnected(fromDeviceId)
        val isDuplicate = alreadyConnected || connectingDevices.isConnecting(fromDeviceId)

        // [DIM] WebRTC 被动连接请求处理埋点：记录对端、是否重复连接、是否存在已连接通道
        TransferReport.report("tf_proto_rtc_connection_request_received", mapOf("dimension" to TransferEvents.dimOf(
            "deviceId" to fromDeviceId.take(8),
            "isDuplicate" to if (isDuplicate) "yes" else "no",
            "existingAlive" to if (alreadyConnected) "yes" else "no"
        )))

        // A request from a device that DeviceManager does not know is rejected before any
        // duplicate handling.
        if (device == null) {
            TransferLog.w(TAG, "[handleConnectionRequest] from unknown device: ${fromDeviceId.take(8)}..., deviceManager has ${deviceManager.getBindedDevices().size} devices, deviceIds=[${deviceManager.getBindedDevices().joinToString { it.deviceId.take(8) }}]")
            webRTCFactory.reject(fromDeviceId)
            TransferReport.report("tf_proto_rtc_reject", mapOf("dimension" to TransferEvents.dimOf("reason" to "no_listener")))
            return
        }

        TransferLog.w(TAG, "[handleConnectionRequest] from: ${device.deviceName} (${fromDeviceId.take(8)}...), isOnline=${device.isOnline}, ipList=${device.getIpList()}, webrtcConnected=${transportManager.isWebRTCConnected(fromDeviceId)}, outboundEnabled=$webRtcOutboundEnabled")

        // A request that is only in progress still falls through to acceptConnection. Only an
        // already live WebRTC connection is rejected here.
        if (isDuplicate) {
            if (alreadyConnected) {
                // [DIM] RTC 重复连接被拒（对端要求建连但本地已有存活连接）
                TransferReport.report("tf_proto_rtc_reject", mapOf("dimension" to TransferEvents.dimOf("reason" to "duplicate")))
                return
            }
            // 仅处于连接中时仍重新接受
        }
        
        acceptConnection(fromDeviceId)
    }
}
