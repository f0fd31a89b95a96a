package com.tencent.ep.transferui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.tencent.ep.scanner.PairingReminderHost
import com.tencent.ep.scanner.ScanContentDelegate
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.InboundOperationGate
import com.tencent.ep.transfer.TransferManager
import com.tencent.ep.transfer.device.DeviceSessionRegistry
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.SendToPhoneFile
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.shortcode.ShortCodeTicket
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.main.FramedMessage
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.media.MediaRestoreWriter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * 传输 SDK 的 UI 侧单例：持有 [TransferManager]，把它的回调（经 [OwnerTransferListener]）转发给
 * 各事件监听器，并负责自动连接、退避重连、HTTPS 配置同步、还原与接收 PC 发来的文件。
 */
class RemoteTransferImpl private constructor(
    val context: Context,
    private val info: Info,
) {

    /** 仅在设备解绑时回调。 */
    interface TransferEventListener {
        fun onDeviceUnbound(unboundDeviceId: String)
    }

    /** 设备发现 / 上下线 / 绑定列表变化回调。 */
    interface DeviceListener {
        fun onDeviceDiscovered(device: DeviceInfo)
        fun onDeviceRemoved(deviceId: String)
        fun onDeviceOnline(device: DeviceInfo)
        fun onDeviceOffline(device: DeviceInfo)
        fun onBindingsUpdated(deviceIds: List<String>)
        fun onMessageReceived(framed: FramedMessage)
    }

    /** 活动系统：有文件传输成功时通知宿主发放云空间。 */
    interface GiftCloudSpaceDelegate {
        fun onTransferCompleted(successCount: Long)
    }

    /** 最近一次连接是谁发起的，用于上报维度。 */
    enum class ConnectTrigger(val dim: String) {
        AUTO("auto"),
        MANUAL("manual"),
    }

    companion object {
        private const val TAG = "RemoteTransferImpl"
        private const val CONNECT_TIMEOUT_MS = 15_000L
        private const val BACKOFF_BASE_MS = 2_000L
        private const val BACKOFF_MAX_MS = 60_000L
        private const val REFRESH_TOKEN_TIMEOUT_MS = 2_000L

        private val INSTANCE_SEQ = AtomicInteger(0)
        private val mainHandler = Handler(Looper.getMainLooper())

        @Volatile
        @get:JvmName("peekMe")
        var me: RemoteTransferImpl? = null
            private set

        @JvmStatic
        fun getMe(): RemoteTransferImpl? = me

        @get:JvmName("isInitialized")
        val isInit: Boolean
            get() = me != null

        @JvmStatic
        fun isInit(): Boolean = me != null

        @Volatile
        private var recoveryHandler: ((Activity) -> Boolean)? = null

        @Volatile
        private var appBackgroundProvider: (() -> Boolean)? = null

        @Volatile
        private var onboardingStyle: OnboardingStyle = OnboardingStyle.LEGACY

        @Volatile
        private var cacheCleanDelegate: CacheCleanDelegate? = null

        @Volatile
        var giftCloudSpaceDelegate: GiftCloudSpaceDelegate? = null

        @Volatile
        internal var scanContentDelegate: ScanContentDelegate? = null

        @Volatile
        var pairingReminderHost: PairingReminderHost? = null

        /**
         * Re-initialises the singleton. The previous instance, if any, is terminated first; with a
         * null [info] no new instance is created, so [isInit] is false afterwards.
         */
        @JvmStatic
        fun init(app: Application, info: Info?) {
            val old = me
            old?.let {
                app.unregisterActivityLifecycleCallbacks(it.lifecycleCallbacks)
                it.terminate()
            }
            me = null
            if (info == null) {
                TransferLog.w(TAG, "init: info == null，仅清理旧实例")
                return
            }
            val impl = RemoteTransferImpl(app.applicationContext, info)
            // The started count carries over, so a re-init while in the foreground stays foreground.
            impl.startedActivityCount = old?.startedActivityCount ?: 0
            app.registerActivityLifecycleCallbacks(impl.lifecycleCallbacks)
            me = impl
            impl.setupTransferManager()
        }

        /** Runs [block] on the main thread. */
        @JvmStatic
        fun post(block: () -> Unit) {
            mainHandler.post(block)
        }

        @JvmStatic
        fun setRecoveryHandler(handler: ((Activity) -> Boolean)?) {
            recoveryHandler = handler
        }

        /**
         * An Activity opened while the SDK is not initialised (for example after the process was
         * killed) hands itself to the recovery handler; true means the caller should finish.
         */
        @JvmStatic
        fun shouldRedirectOnRecovery(activity: Activity): Boolean {
            if (isInit()) return false
            val handler = recoveryHandler ?: return false
            return try {
                handler(activity)
            } catch (t: Throwable) {
                TransferLog.e(TAG, "RecoveryHandler 异常: ${t.message}", t)
                false
            }
        }

        @JvmStatic
        fun setAppBackgroundProvider(provider: (() -> Boolean)?) {
            appBackgroundProvider = provider
        }

        @get:JvmName("appInBackground")
        val isAppInBackground: Boolean
            get() = isAppInBackground()

        /** Without a provider the process counts as background when no Activity is started. */
        @JvmStatic
        fun isAppInBackground(): Boolean {
            val provider = appBackgroundProvider
            if (provider != null) return runCatching { provider() }.getOrDefault(false)
            val impl = me ?: return true
            return impl.startedActivityCount <= 0
        }

        @JvmStatic
        fun getOnboardingStyle(): OnboardingStyle = onboardingStyle

        @JvmStatic
        fun getCacheCleanDelegate(): CacheCleanDelegate? = cacheCleanDelegate
    }

    // ==================== 实例状态 ====================

    val rtInstanceId: Int = INSTANCE_SEQ.incrementAndGet()

    val RT_LOG_TAG: String = "$TAG#$rtInstanceId"

    val eventListeners: MutableList<RemoteTransferEventListener> = mutableListOf()

    private val transferEventAdapters = ConcurrentHashMap<TransferEventListener, RemoteTransferEventListener>()
    private val deviceListenerAdapters = ConcurrentHashMap<DeviceListener, RemoteTransferEventListener>()

    @Volatile
    var transferManager: TransferManager? = null

    val transferManagerGeneration = AtomicLong(0L)

    val repositoryStateLock = Any()

    val terminated = AtomicBoolean(false)

    @Volatile
    @get:JvmName("repoReady")
    var isRepoReady: Boolean = false
        private set

    fun isRepoReady(): Boolean = isRepoReady

    /** 正在建立 WebRTC 连接的设备 → 开始时间。 */
    val connectingDevices = ConcurrentHashMap<String, Long>()

    val connectFailedDevices = ConcurrentHashMap<String, Boolean>()

    private val openingPCDevices: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @Volatile
    var aesKeyB64: String? = null

    /** 每台 PC 最近一次已知的 IP 列表，用于发现 PC 换 IP。 */
    val cachedPcIpLists = ConcurrentHashMap<String, List<String>>()

    @Volatile
    private var lastLocalIps: List<String>? = null

    val autoReconnectHandler = Handler(Looper.getMainLooper())

    @Volatile
    var serverConnectedScanRunnable: Runnable? = null

    private val connectTimeouts = ConcurrentHashMap<String, Runnable>()
    private val backoffRunnables = ConcurrentHashMap<String, Runnable>()
    private val backoffAttempts = ConcurrentHashMap<String, Int>()

    /** 已启动未停止的 Activity 数，由 [AppLifecycleCallbacks] 维护。 */
    @Volatile
    var startedActivityCount: Int = 0

    @Volatile
    var topResumedActivityRef: WeakReference<Activity>? = null

    val topResumedActivity: Activity?
        get() = topResumedActivityRef?.get()

    /** 扫码配对中的 PC：其 HTTPS 配置在绑定列表刷新时保留。 */
    @Volatile
    var pendingHttpsScanTarget: String? = null

    /** 主动切走的设备：断开后不做退避重连。 */
    val suppressAutoReconnectDevices = ConcurrentHashMap<String, Long>()

    @Volatile
    var lastConnectTrigger: ConnectTrigger = ConnectTrigger.AUTO

    @Volatile
    var mobileAutoConnectEnabled: Boolean = true

    val funnelDeviceConnectedReported: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @Volatile
    var pendingSendWritePermPromptAtMs: Long = 0L

    @Volatile
    var lastSendWritePermPromptMs: Long = 0L

    val sendWritePermPromptMinIntervalMs: Long = 5_000L

    @Volatile
    var tokenRefresher: TokenRefresher? = null

    private val workExecutor = Executors.newSingleThreadExecutor()

    private val lifecycleCallbacks = AppLifecycleCallbacks(this)

    val token: String
        get() = info.shortToken

    val pruCode: Int
        get() = info.pruCode

    val nickname: String
        get() = info.nickname

    val shortCodeTicket: ShortCodeTicket
        get() = ShortCodeTicket(
            info.accountId,
            info.accountType,
            info.guid,
            info.longToken,
            info.openId,
            info.unionId,
            info.uin,
        )

    val manager: TransferManager?
        get() = transferManager

    fun appContext(): Context = context

    // ==================== 初始化 / 终止 ====================

    private fun setupTransferManager() {
        val tm: TransferManager
        val generation: Long
        synchronized(repositoryStateLock) {
            generation = transferManagerGeneration.incrementAndGet()
            tm = TransferManager(
                context,
                info.server,
                info.accountId,
                info.accountType,
                info.guid,
                info.shortToken,
                info.pruCode,
            )
            transferManager = tm
            isRepoReady = true
        }
        tm.listener = OwnerTransferListener(this, SetupTransferListenerGenerationCheck(this, generation, tm), tm)
        tm.setSignalingTokenProvider { info.shortToken }
        addListener(RemoteTransferInitListener(this))
        TransferLog.i(RT_LOG_TAG, "setupTransferManager: generation=$generation")
    }

    private fun terminate() {
        if (!terminated.compareAndSet(false, true)) return
        val tm = synchronized(repositoryStateLock) {
            val old = transferManager
            transferManager = null
            isRepoReady = false
            old
        }
        autoReconnectHandler.removeCallbacksAndMessages(null)
        connectTimeouts.clear()
        backoffRunnables.clear()
        backoffAttempts.clear()
        connectingDevices.clear()
        openingPCDevices.clear()
        synchronized(eventListeners) { eventListeners.clear() }
        runCatching { tm?.listener = null }
        runCatching { tm?.disconnect() }
        workExecutor.shutdown()
        TransferLog.w(RT_LOG_TAG, "terminate")
    }

    // ==================== 监听器 ====================

    /**
     * A listener of the same class replaces the earlier one, so a recreated page does not keep
     * its stale registration.
     */
    fun addListener(listener: RemoteTransferEventListener): Boolean {
        if (terminated.get()) return false
        synchronized(eventListeners) {
            eventListeners.removeAll(ListenerClassNameMatcher(listener.javaClass.name))
            eventListeners.add(listener)
        }
        return true
    }

    fun removeListener(listener: RemoteTransferEventListener) {
        synchronized(eventListeners) { eventListeners.remove(listener) }
    }

    fun addListener(listener: TransferEventListener): Boolean {
        val adapter = object : RemoteTransferEventListener() {
            override fun onUnbindSuccess(pcPeerID: String) {
                listener.onDeviceUnbound(pcPeerID)
            }

            override fun onDeviceOffline(deviceId: String, leftReason: String) {
                if (leftReason == "unbind") listener.onDeviceUnbound(deviceId)
            }
        }
        transferEventAdapters.put(listener, adapter)?.let { removeListener(it) }
        if (terminated.get()) return false
        synchronized(eventListeners) { eventListeners.add(adapter) }
        return true
    }

    fun removeListener(listener: TransferEventListener) {
        transferEventAdapters.remove(listener)?.let { removeListener(it) }
    }

    fun addListener(listener: DeviceListener): Boolean {
        val adapter = object : RemoteTransferEventListener() {
            override fun onDeviceOnline(device: DeviceInfo) {
                listener.onDeviceOnline(device)
            }

            override fun onDeviceOffline(deviceId: String, leftReason: String) {
                if (leftReason == "unbind") listener.onDeviceRemoved(deviceId)
                val device = getDevice(deviceId) ?: return
                listener.onDeviceOffline(device)
            }

            override fun onBindingsUpdated(bindings: List<BindingInfo>) {
                listener.onBindingsUpdated(bindings.map { it.pcPeerID })
            }
        }
        deviceListenerAdapters.put(listener, adapter)?.let { removeListener(it) }
        if (terminated.get()) return false
        synchronized(eventListeners) { eventListeners.add(adapter) }
        return true
    }

    fun removeListener(listener: DeviceListener) {
        deviceListenerAdapters.remove(listener)?.let { removeListener(it) }
    }

    private fun forEachListener(action: (RemoteTransferEventListener) -> Unit) {
        val listeners = synchronized(eventListeners) { eventListeners.toList() }
        listeners.forEach {
            try {
                action(it)
            } catch (e: Exception) {
                TransferLog.e(TAG, "通知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    // ==================== 对 TransferManager 的委托 ====================

    fun connect() {
        transferManager?.connect()
    }

    fun bindPC(pcPeerID: String) {
        transferManager?.bindPC(pcPeerID, Build.MODEL.orEmpty())
    }

    fun unbindPC(pcPeerID: String) {
        clearBackoff(pcPeerID)
        transferManager?.unbindPC(pcPeerID)
    }

    fun getDevice(deviceId: String): DeviceInfo? = transferManager?.getDevice(deviceId)

    @get:JvmName("bindedDeviceList")
    val bindedDevices: List<DeviceInfo>
        get() = getBindedDevices()

    fun getBindedDevices(): List<DeviceInfo> = transferManager?.getBindedDevices().orEmpty()

    @get:JvmName("localDeviceInfo")
    val localDevice: DeviceInfo?
        get() = getLocalDevice()

    fun getLocalDevice(): DeviceInfo? = transferManager?.getLocalDevice()

    @get:JvmName("bindingList")
    val bindings: List<BindingInfo>
        get() = getBindings()

    fun getBindings(): List<BindingInfo> = transferManager?.getBindings().orEmpty()

    fun queryBindings() {
        transferManager?.queryBindings()
    }

    fun reconnectSignaling(reason: String) {
        transferManager?.reconnectSignaling(reason)
    }

    fun refreshAllDevicesReachability(force: Boolean = false) {
        transferManager?.refreshAllDevicesReachability(force)
    }

    fun refreshDeviceReachability(deviceId: String, force: Boolean = false) {
        transferManager?.refreshDeviceReachability(deviceId, force)
    }

    fun modifyConfig(
        bindingId: String,
        enableAutoBackup: Boolean? = null,
        enableAlbumMigrate: Boolean? = null,
        deviceName: String? = null,
    ) {
        transferManager?.modifyConfig(
            bindingId,
            enableAutoBackup = enableAutoBackup,
            enableAlbumMigrate = enableAlbumMigrate,
            deviceAlias = deviceName,
        )
    }

    fun replyRestoreRequest(deviceId: String, messageId: String, accepted: Boolean, message: String) {
        transferManager?.replyRestoreRequest(deviceId, messageId, accepted, message)
    }

    /** Sends the current login token to a freshly connected PC. */
    fun sendUpdateToken(deviceId: String) {
        val tm = transferManager ?: return
        tm.sendUpdateToken(
            deviceId,
            info.shortToken,
            info.accountId,
            tm.getLocalDevice().deviceId,
            Build.MODEL.orEmpty(),
            info.accountType,
            info.pruCode,
        )
    }

    fun isServerConnected(): Boolean = transferManager?.isServerConnected() == true

    @get:JvmName("networkAvailable")
    val isNetworkAvailable: Boolean
        get() = transferManager?.isNetworkAvailable() == true

    fun isHttpBackupReady(deviceId: String): Boolean =
        HttpsUploadManager.getInstance(context).isHttpBackupReady(deviceId)

    fun checkHttpBackupHealth(deviceId: String, purpose: String, callback: (Boolean, String?) -> Unit) {
        HttpsUploadManager.getInstance(context).checkHealth(deviceId, null, purpose, null, HttpBackupHealthCallback(callback))
    }

    fun isConnectFailed(deviceId: String): Boolean = connectFailedDevices.containsKey(deviceId)

    fun isOpeningPC(deviceId: String): Boolean = openingPCDevices.contains(deviceId)

    fun getDeviceReachableIp(deviceId: String): String? = getDevice(deviceId)?.reachableIp

    /**
     * Opens the PC's backup repository. True when it is reachable over HTTPS right away; otherwise
     * a user-triggered connect is started and the device stays in [isOpeningPC] until it connects
     * or times out, and false is returned.
     */
    fun openPC(deviceId: String): Boolean {
        val tm = transferManager ?: return false
        if (isHttpBackupReady(deviceId)) {
            connectFailedDevices.remove(deviceId)
            return true
        }
        if (!tm.isServerConnected()) return false
        lastConnectTrigger = ConnectTrigger.MANUAL
        suppressAutoReconnectDevices.remove(deviceId)
        interruptAndConnect(deviceId, "open_pc")
        openingPCDevices.add(deviceId)
        return false
    }

    // ==================== 自动连接 / 退避重连 ====================

    fun triggerAutoConnectScan(reason: String) {
        if (terminated.get()) return
        val tm = transferManager ?: return
        if (!tm.isServerConnected()) return
        val devices = runCatching { tm.getBindedDevices() }.getOrDefault(emptyList())
        TransferLog.d(RT_LOG_TAG, "triggerAutoConnectScan: reason=$reason, devices=${devices.size}")
        devices.filter { it.isOnline }.forEach { maybeAutoConnect(it.deviceId, reason) }
    }

    fun maybeAutoConnect(deviceId: String, reason: String) {
        if (terminated.get()) return
        val tm = transferManager ?: return
        if (!tm.isWebRtcEnabled()) return
        if (tm.isDeviceConnected(deviceId) || connectingDevices.containsKey(deviceId)) return
        if (suppressAutoReconnectDevices.containsKey(deviceId)) return
        TransferLog.i(RT_LOG_TAG, "maybeAutoConnect: ${deviceId.take(8)}..., reason=$reason")
        lastConnectTrigger = ConnectTrigger.AUTO
        startConnect(tm, deviceId)
    }

    fun interruptAndConnect(deviceId: String, reason: String) {
        val tm = transferManager ?: return
        clearBackoff(deviceId)
        cancelConnectTimeout(deviceId)
        connectingDevices.remove(deviceId)
        connectFailedDevices.remove(deviceId)
        TransferLog.i(RT_LOG_TAG, "interruptAndConnect: ${deviceId.take(8)}..., reason=$reason")
        startConnect(tm, deviceId)
    }

    private fun startConnect(tm: TransferManager, deviceId: String) {
        connectingDevices[deviceId] = SystemClock.elapsedRealtime()
        DeviceSessionRegistry.update(deviceId, ConnectingStateUpdater)
        val timeout = Runnable {
            connectTimeouts.remove(deviceId)
            if (connectingDevices.remove(deviceId) != null) {
                TransferLog.w(RT_LOG_TAG, "connect timeout: ${deviceId.take(8)}...")
                openingPCDevices.remove(deviceId)
                connectFailedDevices[deviceId] = true
                scheduleBackoffReconnect(deviceId, "connect_timeout")
            }
        }
        connectTimeouts.put(deviceId, timeout)?.let { autoReconnectHandler.removeCallbacks(it) }
        autoReconnectHandler.postDelayed(timeout, CONNECT_TIMEOUT_MS)
        tm.connectDevice(deviceId)
    }

    fun cancelConnectTimeout(deviceId: String) {
        connectTimeouts.remove(deviceId)?.let { autoReconnectHandler.removeCallbacks(it) }
        openingPCDevices.remove(deviceId)
    }

    /** Exponential backoff: 2 s, 4 s, 8 s … capped at 60 s. */
    fun scheduleBackoffReconnect(deviceId: String, reason: String) {
        if (terminated.get()) return
        val attempt = (backoffAttempts[deviceId] ?: 0) + 1
        backoffAttempts[deviceId] = attempt
        val delay = (BACKOFF_BASE_MS shl (attempt - 1).coerceAtMost(5)).coerceAtMost(BACKOFF_MAX_MS)
        val runnable = Runnable {
            backoffRunnables.remove(deviceId)
            maybeAutoConnect(deviceId, "backoff_$reason")
        }
        backoffRunnables.put(deviceId, runnable)?.let { autoReconnectHandler.removeCallbacks(it) }
        autoReconnectHandler.postDelayed(runnable, delay)
        TransferLog.i(RT_LOG_TAG, "scheduleBackoffReconnect: ${deviceId.take(8)}..., attempt=$attempt, delay=${delay}ms, reason=$reason")
    }

    fun clearBackoff(deviceId: String) {
        backoffRunnables.remove(deviceId)?.let { autoReconnectHandler.removeCallbacks(it) }
        backoffAttempts.remove(deviceId)
    }

    /** With a null [deviceId] every device's connecting state is dropped. */
    fun resetDeviceState(deviceId: String?, reason: String) {
        TransferLog.i(RT_LOG_TAG, "resetDeviceState: device=${deviceId?.take(8) ?: "ALL"}, reason=$reason")
        val ids = if (deviceId == null) connectingDevices.keys.toList() + connectTimeouts.keys.toList() else listOf(deviceId)
        ids.distinct().forEach { id ->
            cancelConnectTimeout(id)
            connectingDevices.remove(id)
            DeviceSessionRegistry.update(id, ResetDeviceStateCopy)
        }
        if (deviceId == null) openingPCDevices.clear()
    }

    fun checkLocalIpChangeAndReconnect(reason: String) {
        val tm = transferManager ?: return
        runCatching { tm.refreshLocalDevice() }
        val ips = runCatching { tm.getLocalDevice().ipList }.getOrNull() ?: return
        val previous = lastLocalIps
        lastLocalIps = ips
        if (previous == null || previous.toSet() == ips.toSet()) return
        TransferLog.w(RT_LOG_TAG, "checkLocalIpChangeAndReconnect: $previous -> $ips, reason=$reason")
        tm.refreshAllDevicesReachability(true)
        tm.getConnectedDeviceIds().forEach { interruptAndConnect(it, "local_ip_changed_$reason") }
    }

    fun checkPcIpListChangeAndReconnect(bindings: List<BindingInfo>) {
        bindings.forEach { binding ->
            val peerId = binding.pcPeerID
            if (peerId.isBlank()) return@forEach
            val ips = binding.pcDeviceInfo?.ipList ?: binding.config.ipList
            val previous = cachedPcIpLists.put(peerId, ips)
            if (previous != null && previous.toSet() != ips.toSet()) {
                TransferLog.w(RT_LOG_TAG, "checkPcIpListChangeAndReconnect: ${peerId.take(8)}... $previous -> $ips")
                refreshDeviceReachability(peerId, true)
                if (binding.isOnline) interruptAndConnect(peerId, "pc_ip_changed")
            }
        }
    }

    /** Called when a PC comes online: a stale WebRTC control plane is torn down for a fresh connect. */
    fun healWebRtcControlPlane(reason: String) {
        val tm = transferManager ?: return
        connectingDevices.keys.filter { !tm.isDeviceConnected(it) && connectTimeouts[it] == null }.forEach {
            TransferLog.w(RT_LOG_TAG, "healWebRtcControlPlane: drop stale connecting ${it.take(8)}..., reason=$reason")
            connectingDevices.remove(it)
        }
    }

    fun releaseAllLatches(reason: String) {
        TransferLog.w(RT_LOG_TAG, "releaseAllLatches: $reason")
        openingPCDevices.clear()
    }

    // ==================== HTTPS 配置 ====================

    fun configureHttpsFromBinding(config: BindingConfig, peerId: String, ipList: List<String>?): Boolean {
        val tm = transferManager ?: return false
        if (!config.hasHttpsConfig()) return false
        val hosts = ipList?.takeIf { it.isNotEmpty() } ?: config.ipList
        HttpsUploadManager.getInstance(context).configure(
            hosts,
            config.httpsPort,
            config.certFingerprint.orEmpty(),
            config.httpsToken.orEmpty(),
            tm.getLocalDevice().deviceId,
            peerId,
            info.guid,
        )
        return isHttpBackupReady(peerId)
    }

    fun configureHttpsFromQr(qrData: QRCodeData) {
        val tm = transferManager ?: return
        if (!qrData.supportsHttps()) return
        pendingHttpsScanTarget = qrData.guid
        val hosts = (listOfNotNull(qrData.reachableIp) + qrData.hosts).distinct()
        HttpsUploadManager.getInstance(context).configure(
            hosts,
            qrData.httpsPort,
            qrData.certFingerprint.orEmpty(),
            qrData.httpsCheckCode(),
            tm.getLocalDevice().deviceId,
            qrData.guid,
            info.guid,
        )
    }

    /** With a null [deviceId] the target is always cleared; otherwise only when it matches. */
    fun clearPendingHttpsScanTarget(deviceId: String? = null) {
        if (deviceId == null || pendingHttpsScanTarget == deviceId) {
            pendingHttpsScanTarget = null
        }
    }

    fun resyncDeviceAliasOnBinding(binding: BindingInfo) {
        val alias = Build.MODEL.orEmpty()
        if (alias.isEmpty() || binding.config.deviceAlias == alias) return
        modifyConfig(binding.bindingId, deviceName = alias)
    }

    fun resyncDeviceAliasForExistingBinding(pcPeerID: String) {
        bindings.firstOrNull { it.pcPeerID == pcPeerID }?.let { resyncDeviceAliasOnBinding(it) }
    }

    fun handlePcDiskFullRecovered(fromDeviceId: String) {
        TransferLog.i(RT_LOG_TAG, "PC 磁盘空间已恢复: ${fromDeviceId.take(8)}...")
        TransferReport.report("tf_pc_disk_full_recovered")
        triggerAutoConnectScan("disk_full_recovered")
    }

    // ==================== 上报 ====================

    fun reportFunnelDeviceConnected(deviceId: String, channel: String) {
        if (!funnelDeviceConnectedReported.add(deviceId)) return
        TransferReport.report(
            "tf_device_connected",
            mapOf("device_id" to deviceId.take(8), "dimension" to "channel=$channel;trigger=${lastConnectTrigger.dim}"),
        )
    }

    fun reportFunnelWebrtcFailIfNeeded(deviceId: String, httpsOnlyDevice: Boolean) {
        if (httpsOnlyDevice) return
        TransferReport.report(
            "tf_webrtc_connect_fail",
            mapOf("device_id" to deviceId.take(8), "dimension" to "trigger=${lastConnectTrigger.dim}"),
        )
    }

    // ==================== AES / token / 权限 ====================

    fun buildAesKeyParam(): String = info.accountId + info.guid

    fun getAesKey(password: String) {
        transferManager?.getAesKey(password)
    }

    /**
     * Refreshes the push token through [tokenRefresher] and then runs [onDone] once; after
     * 2000 ms the cached token is used instead.
     */
    fun refreshPushTokenThen(onDone: () -> Unit) {
        val refresher = tokenRefresher
        if (refresher == null) {
            onDone()
            return
        }
        val invoked = AtomicBoolean(false)
        val timeout = RefreshPushTokenTimeoutRunnable(invoked, onDone)
        autoReconnectHandler.postDelayed(timeout, REFRESH_TOKEN_TIMEOUT_MS)
        refresher.refresh {
            if (invoked.compareAndSet(false, true)) {
                autoReconnectHandler.removeCallbacks(timeout)
                onDone()
            }
        }
    }

    fun updatePermissionRequester(requester: ((Array<String>, (Boolean) -> Unit) -> Unit)?) {
        info.permissionRequester = requester
    }

    /** Returns false when the host injected no requester, so nothing was asked. */
    fun requestPermissions(permissions: Array<String>, callback: (Boolean) -> Unit): Boolean {
        val requester = info.permissionRequester ?: return false
        requester(permissions, callback)
        return true
    }

    fun showSendWritePermToast() {
        post { Toast.makeText(context, "请开启存储权限以接收电脑发来的文件", Toast.LENGTH_SHORT).show() }
    }

    fun promptWriteAccessForSend() {
        autoReconnectHandler.post(PromptWriteAccessForSendTask(this))
    }

    fun flushPendingSendWritePermPrompt() {
        if (pendingSendWritePermPromptAtMs <= 0L) return
        promptWriteAccessForSend()
    }

    // ==================== 还原 / 接收 ====================

    /** Returns the busy hint when the phone cannot take files from the PC now, else null. */
    fun inboundBusyHintForSend(): String? = when {
        InboundOperationGate.isSending() -> InboundOperationGate.BUSY_SENDING_HINT
        InboundOperationGate.isDeleting() -> InboundOperationGate.BUSY_DELETING_HINT
        MediaBackupManager.isAnyBackupInProgress -> InboundOperationGate.BUSY_BACKING_UP_HINT
        else -> null
    }

    /** Downloads each requested file over HTTPS and writes it into the media store. */
    fun executeBackgroundRestore(fromDeviceId: String, snapshotId: String, pathList: List<String>, isWssMessage: Boolean) {
        workExecutor.execute {
            val restoreId = "${snapshotId}_${System.currentTimeMillis()}"
            val start = SystemClock.elapsedRealtime()
            val http = HttpsUploadManager.getInstance(context)
            var success = 0
            var failed = 0
            var bytes = 0L
            TransferLog.i(RT_LOG_TAG, "[restore] start: from=${fromDeviceId.take(8)}, files=${pathList.size}, wss=$isWssMessage")
            for (path in pathList) {
                val res = Ref.ObjectRef<HttpsUploadManager.RestoreDownloadResult?>()
                val errMsg = Ref.ObjectRef<String?>()
                val latch = CountDownLatch(1)
                http.downloadRestoreFile(fromDeviceId, snapshotId, path, RestoreDownloadCallback(res, errMsg, latch))
                latch.await(10, TimeUnit.MINUTES)
                val dl = res.element
                if (dl == null) {
                    failed++
                    TransferLog.w(RT_LOG_TAG, "[restore] download failed: $path, ${errMsg.element}")
                    continue
                }
                val ok = runCatching {
                    MediaRestoreWriter.write(
                        context = context,
                        snapshotPath = path,
                        fileName = dl.fileName,
                        isVideo = isVideoName(dl.fileName),
                        modTime = dl.mtime,
                        mimeType = mimeOf(dl.fileName),
                        writeTo = SaveFileViaHttpOkWriter(dl),
                    )
                }.getOrDefault(false)
                dl.tempFile.delete()
                if (ok) {
                    success++
                    bytes += dl.fileSize
                } else {
                    failed++
                }
            }
            http.notifyRestoreComplete(
                fromDeviceId, restoreId, snapshotId, success, failed, bytes,
                SystemClock.elapsedRealtime() - start, if (failed > 0) "failed=$failed" else null,
                RestoreOutcomeCallback(restoreId),
            )
        }
    }

    /** Receives the files the PC sends to the phone over HTTPS and writes them into the media store. */
    fun executeSendToPhoneReceive(fromDeviceId: String, sessionId: String, files: List<SendToPhoneFile>) {
        InboundOperationGate.beginSend(fromDeviceId)
        workExecutor.execute {
            val start = SystemClock.elapsedRealtime()
            val http = HttpsUploadManager.getInstance(context)
            var success = 0
            var failed = 0
            var bytes = 0L
            try {
                for (file in files) {
                    val res = Ref.ObjectRef<HttpsUploadManager.SendDownloadResult?>()
                    val errMsg = Ref.ObjectRef<String?>()
                    val latch = CountDownLatch(1)
                    http.downloadSendFile(fromDeviceId, sessionId, file.fileId, SendDownloadCallback(res, errMsg, latch))
                    latch.await(10, TimeUnit.MINUTES)
                    val dl = res.element
                    if (dl == null) {
                        failed++
                        TransferLog.w(RT_LOG_TAG, "[send] download failed: ${file.name}, ${errMsg.element}")
                        continue
                    }
                    val ok = runCatching {
                        MediaRestoreWriter.write(
                            context = context,
                            snapshotPath = file.name,
                            fileName = file.name,
                            isVideo = file.mediaType == "video",
                            modTime = file.mtime,
                            mimeType = file.mimeType,
                            relativeDir = file.relativeDir.takeIf { it.isNotBlank() },
                            writeTo = SaveSendFileOutcomeWriter(dl),
                        )
                    }.getOrDefault(false)
                    dl.tempFile.delete()
                    if (ok) {
                        success++
                        bytes += dl.size
                    } else {
                        failed++
                    }
                }
            } finally {
                InboundOperationGate.endSend()
            }
            http.reportSendComplete(
                fromDeviceId, sessionId, success, failed, bytes,
                SystemClock.elapsedRealtime() - start,
                if (failed > 0) "failed=$failed" else null, null,
                ReportSendCompleteHttpCallback(sessionId),
            )
        }
    }

    private fun isVideoName(name: String): Boolean =
        name.substringAfterLast('.', "").lowercase() in setOf("mp4", "mov", "m4v", "3gp", "mkv", "avi", "webm")

    private fun mimeOf(name: String): String {
        val ext = name.substringAfterLast('.', "").lowercase()
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: if (isVideoName(name)) "video/*" else "image/*"
    }
}
