/*
 * Runs media backup to bound devices in the background with no UI. Transfer events and
 * media-library changes all go through tryStartAutoBackupScan, which checks setup suppression, the
 * backfill cooldown and media permission, then launches runScanSerially on the IO scope. A mutex
 * lets only one scan run at a time, and triggers that arrive during a scan are folded into at most
 * MAX_MERGED_ROUNDS follow-up rounds. Each round picks the eligible bound devices and handles them
 * one by one: it waits for global idle, then tryBackupOne re-checks the device, checks HTTPS
 * health, takes a snapshot and starts the backup. Until start succeeds, appContext and
 * mediaBackupManager are unset, so triggers fail the permission check and do nothing; stop
 * detaches the listener and the media observer.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import com.tencent.ep.transfer.InboundOperationGate
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.permission.MediaAccessPermission
import com.tencent.ep.transferui.setting.ConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 集中式 headless 自动备份编排器。
 *
 *  - 进程级单例，[start] 幂等。
 *  - 挂着 [MediaBackupManager.startMediaObserver] + [RemoteTransferEventListener]。
 *    媒体库变化 / 设备上线 / 单台可达 / bindings 更新 / 服务端重连 / 快照变化
 *    都只触发一次 [runScanSerially]，不按设备逐个分发。
 *  - 扫描时拿全量绑定设备：对每台——在线 + 可达 + 自动备份开关开启 + HTTPS 就绪 + 未被拦截
 *    才继续；再 [awaitGlobalIdle] + 逐台备份。
 */
object HeadlessAutoBackupController {
    private const val TAG = "HeadlessAutoBackup"

    /**
     * Written only inside the synchronized start and stop. It is volatile so ensureStartedAndScan
     * can read it without taking the lock.
     */
    @Volatile
    private var started = false

    /**
     * Assigned only by start. hasMediaPermission checks isInitialized, so triggers that arrive
     * before start are rejected instead of throwing.
     */
    private lateinit var appContext: Context

    /**
     * Null before start and after stop. While it is null, ensureSmartBackupMonitoring registers
     * nothing and tryBackupOne returns early.
     */
    private var mediaBackupManager: MediaBackupManager? = null
    private val configManager: ConfigManager = ConfigManager.getInstance()
    /**
     * stop does not cancel this scope, so a scan that is already running keeps going after stop.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    // 串行互斥：已有一轮在跑时置位合并请求
    private val scanMutex = Mutex()

    /**
     * Set by a caller that fails to get the mutex, and read by the loop that holds it. It is
     * volatile so the running loop sees the write.
     */
    @Volatile
    private var rescanRequested = false

    /**
     * Each callback only supplies a reason string. The scan always covers every bound device, and
     * only "snapshots_changed" is treated specially, by the cooldown check.
     */
    private val listener = object : RemoteTransferEventListener() {
        override fun onDeviceOnline(device: DeviceInfo) {
            tryStartAutoBackupScan("device_online")
        }

        override fun onSnapshotsChanged() {
            tryStartAutoBackupScan("snapshots_changed")
        }

        override fun onBindingsUpdated(bindings: List<BindingInfo>) {
            tryStartAutoBackupScan("bindings_updated")
        }

        override fun onServerConnected() {
            tryStartAutoBackupScan("server_connected")
        }

        /** 设备可达性变化；拿到可达 IP 时触发扫描 */
        override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
            // Losing reachability (a null IP) starts no scan. The device id appears only in the
            // reason for logging.
            if (reachableIp != null) {
                tryStartAutoBackupScan("reachable_$deviceId")
            }
        }
    }

    /** 挂媒体监听；媒体库变化时重新轮询设备列表 */
    private fun ensureSmartBackupMonitoring() {
        // The flag only limits the log line to once. startMediaObserver is still called on every
        // invocation, always with the same OBSERVER_TAG.
        if (!smartBackupStarted) {
            smartBackupStarted = true
            TransferLog.i(TAG, "启动智能备份监听（媒体变更 → 轮询设备列表）")
        }
        mediaBackupManager?.startMediaObserver(OBSERVER_TAG) {
            TransferLog.d(TAG, "媒体库变化，重新轮询设备列表")
            tryStartAutoBackupScan("media_changed")
        }
    }

    /**
     * Reset by stop, so the log line appears again after a restart.
     */
    @Volatile
    private var smartBackupStarted = false

    /** 是否有媒体读取权限；未启动时视为无权限 */
    private fun hasMediaPermission(): Boolean {
        if (!::appContext.isInitialized) return false
        return MediaAccessPermission.hasReadAccess(appContext)
    }

    /** 各触发源的统一入口：检查抑制 / 冷却 / 权限后异步串行扫描 */
    internal fun tryStartAutoBackupScan(reason: String) {
        // A null instance means the transfer SDK is not available, so every trigger is dropped.
        if (RemoteTransferImpl.me == null) return
        if (MediaBackupManager.isAutoBackupSuppressedBySetup) {
            TransferLog.i(TAG, "配对页展示中，抑制自动备份轮询 reason=$reason")
            return
        }
        // 备份完成触发的 snapshots_changed 补扫：处于补传冷却期则跳过。
        // 其它触发源（启动、上线、媒体库变化等）不受影响。
        if (reason.contains("snapshots_changed") && MediaBackupManager.isBackfillCooldownActive) {
            TransferLog.i(TAG, "备份完成触发的补扫处于补传冷却期，跳过 reason=$reason")
            return
        }
        // This runs before the permission check, so the media observer stays registered even
        // without permission, and a later media change can retry.
        ensureSmartBackupMonitoring()
        if (!hasMediaPermission()) {
            // 后台不弹权限框
            TransferLog.w(
                TAG,
                "无媒体权限，跳过自动备份（后台不弹权限框）reason=$reason allFilesAccess=${MediaAccessPermission.hasAllFilesAccess()}"
            )
            return
        }
        // The launch returns at once, so listener callbacks and media callbacks never block on a
        // scan.
        ioScope.launch {
            runScanSerially(reason)
        }
    }

    /**
     * 全局空闲：没有任何设备在备份 + 没在恢复文件 + 没在发送。
     */
    private fun isGlobalIdle(): Boolean =
        !MediaBackupManager.isAnyBackupInProgress &&
            !MediaBackupManager.isRestoring &&
            !InboundOperationGate.isSending()

    /**
     * If not yet started, start runs its own scan with reason "start", and the reason passed in is
     * unused. If the SDK is not initialised, nothing happens.
     */
    fun ensureStartedAndScan(context: Context, reason: String) {
        if (!started) {
            start(context)
            return
        }
        ensureSmartBackupMonitoring()
        tryStartAutoBackupScan(reason)
    }

    /** 串行跑一轮；已有一轮在跑则置 [rescanRequested] 合并，本轮结束后补跑 */
    internal suspend fun runScanSerially(reason: String) {
        // tryLock does not suspend. A caller that loses the race records a request and returns
        // instead of queuing behind the running scan.
        if (!scanMutex.tryLock()) {
            rescanRequested = true
            TransferLog.d(TAG, "已有轮询在跑，合并本次触发 reason=$reason")
            return
        }
        var round = 0
        try {
            // Example: trigger "A" runs round 0 as "A". Triggers during that round set the flag,
            // so round 1 runs as "A+merged1". This continues until no flag is set or round reaches
            // 3.
            do {
                // The flag is cleared before scanning, so any trigger that arrives during this
                // scanOnce sets it again and earns another round.
                rescanRequested = false
                val r = if (round == 0) reason else "$reason+merged$round"
                scanOnce(r)
                round++
            } while (rescanRequested && round < MAX_MERGED_ROUNDS)
        } finally {
            scanMutex.unlock()
        }
        // A trigger that set the flag after the last check but before unlock still gets its round.
        if (rescanRequested && round < MAX_MERGED_ROUNDS) {
            runScanSerially(reason)
        }
    }
    /**
     * 单轮：取全量绑定设备 → 在线 + 可达 + 自动备份开关开启 + HTTPS 就绪 + 未被拦截 → 全局串行逐台触发备份。
     */
    internal suspend fun scanOnce(reason: String) {
        val transfer = RemoteTransferImpl.me ?: return
        // Synced before the filter, so the isAutoBackupEnabled calls below read the per-device
        // settings from the current bindings.
        configManager.syncConfigFromBinding()

        // A failed lookup is treated the same as having no bound devices.
        val devices = runCatching { transfer.getBindedDevices() }.getOrElse { e ->
            TransferLog.w(TAG, "getBindedDevices failed: ${e.message}")
            emptyList()
        }
        if (devices.isEmpty()) {
            TransferLog.d(TAG, "无绑定设备，跳过 reason=$reason")
            return
        }

        // A device must be online, reachable, enabled, HTTPS-ready and not blocked. tryBackupOne
        // checks the last three again, because the idle wait before each device can last up to ten
        // minutes.
        val candidates = devices.filter { d ->
            val id = d.deviceId
            val autoOn = configManager.isAutoBackupEnabled(id)
            val httpsReady = transfer.isHttpBackupReady(id)
            val suppressed = MediaBackupManager.isAutoBackupBlocked(id)
            val eligible = d.isOnline && d.isReachable && autoOn && httpsReady && !suppressed
            if (!eligible) {
                TransferLog.d(
                    TAG,
                    "skip ${id.take(8)} online=${d.isOnline} reachable=${d.isReachable} auto=$autoOn " +
                        "httpReady=$httpsReady suppressed=$suppressed reason=$reason"
                )
            }
            eligible
        }
        if (candidates.isEmpty()) {
            TransferLog.d(TAG, "无合格自动备份设备 reason=$reason devices=${devices.size}")
            return
        }
        TransferLog.i(
            TAG,
            "自动备份候选 ${candidates.size} 台 reason=$reason: ${
                candidates.joinToString { "${it.deviceName}(${it.deviceId.take(8)})" }
            }"
        )
        // Devices are handled in order. The idle wait before each device keeps a backup just
        // started from overlapping the next one, as far as the idle flags report it.
        for (d in candidates) {
            if (!awaitGlobalIdle(d.deviceId)) {
                TransferLog.w(
                    TAG,
                    "等待全局空闲超时，本轮剩余设备顺延（卡在 ${d.deviceId.take(8)}）"
                )
                // The remaining candidates are dropped for this round, and the next trigger scans
                // them again.
                return
            }
            tryBackupOne(d.deviceId, reason)
        }
    }

    /**
     * Synchronized with stop. A repeated call does not start again but still requests a scan. If
     * the SDK is not initialised, started stays false so a later call can retry.
     */
    @Synchronized
    fun start(context: Context) {
        if (started) {
            TransferLog.d(TAG, "已启动，跳过重复调用")
            tryStartAutoBackupScan("start_again")
            return
        }
        if (!RemoteTransferImpl.isInit()) {
            TransferLog.w(TAG, "SDK 未初始化，无法启动 headless 自动备份")
            return
        }
        // The application context is stored so the singleton does not hold onto an Activity.
        val ctx = context.applicationContext
        appContext = ctx
        started = true
        TransferLog.i(TAG, "🚀 启动 headless 自动备份编排（多设备轮询）")
        mediaBackupManager = MediaBackupManager.getInstance(ctx)
        configManager.init(ctx)

        val impl = RemoteTransferImpl.me
        // The listener is added before connect, so the onServerConnected caused by this connect
        // reaches it.
        impl?.addListener(listener)
        impl?.connect()

        ensureSmartBackupMonitoring()
        tryStartAutoBackupScan("start")
    }

    @Synchronized
    fun stop() {
        if (!started) {
            TransferLog.d(TAG, "stop: 未启动，跳过")
            return
        }
        TransferLog.w(TAG, "🛑 停止 headless 自动备份编排")
        // Running scans and the mutex are left alone. Clearing the flags lets a later start wire
        // everything up again.
        started = false
        smartBackupStarted = false
        try {
            RemoteTransferImpl.me?.removeListener(listener)
        } catch (e: Exception) {
            TransferLog.w(TAG, "stop: removeListener 异常: ${e.message}")
        }
        try {
            mediaBackupManager?.stopMediaObserver(OBSERVER_TAG)
        } catch (e: Exception) {
            TransferLog.w(TAG, "stop: stopMediaObserver 异常: ${e.message}")
        }
        // Once this is null, any tryBackupOne still in flight returns at its first line.
        mediaBackupManager = null
    }

    /** 单台设备：准入检查 → HTTPS 健康检查 → 取快照 → shouldBackup → 触发备份 */
    internal suspend fun tryBackupOne(deviceId: String, reason: String) {
        val manager = mediaBackupManager ?: return
        val transfer = RemoteTransferImpl.me ?: return

        // Checked again because the state may have changed while this device waited for global
        // idle.
        if (MediaBackupManager.isAutoBackupBlocked(deviceId)) {
            TransferLog.i(TAG, "自动同步被拦（手动结束传输 / PC 磁盘满），跳过 deviceId=${deviceId.take(8)}")
            return
        }
        if (!configManager.isAutoBackupEnabled(deviceId)) {
            TransferLog.i(TAG, "自动备份已关闭，跳过 deviceId=${deviceId.take(8)}")
            return
        }
        if (!transfer.isHttpBackupReady(deviceId)) {
            TransferLog.d(TAG, "HTTPS 未就绪，跳过 deviceId=${deviceId.take(8)}")
            return
        }
        // Turns the health-check callback into a suspension. The isActive guard means only the
        // first callback resumes, and a callback after cancellation is ignored.
        val healthy = suspendCancellableCoroutine { cont ->
            transfer.checkHttpBackupHealth(deviceId, "same_subnet_check") { ok, error ->
                if (!ok) {
                    TransferLog.w(TAG, "HTTPS health failed device=${deviceId.take(8)} error=$error")
                }
                if (cont.isActive) cont.resume(ok)
            }
        }
        if (!healthy) return

        // The single snapshot is used both by shouldBackup and as preScanned, so both work from
        // the same media list.
        val snapshot = try {
            Scanner.obtainSnapshot()
        } catch (e: Exception) {
            TransferLog.e(TAG, "obtainSnapshot failed device=${deviceId.take(8)}: ${e.message}", e)
            return
        }

        // 备份触发前：先判断这台设备是否真有待备份的本地媒体
        val shouldBackup = try {
            // An exception here counts as nothing to back up, so the device is skipped rather than
            // the whole round failing.
            manager.shouldBackup(deviceId, snapshot)
        } catch (e: Exception) {
            TransferLog.e(TAG, "shouldBackup failed device=${deviceId.take(8)}: ${e.message}", e)
            false
        }
        if (!shouldBackup) {
            TransferLog.i(TAG, "[headless] shouldBackup=false device=${deviceId.take(8)} reason=$reason")
            return
        }

        TransferLog.i(TAG, "[headless] 触发 startMediaBackup device=${deviceId.take(8)} reason=$reason")
        // The trigger is set before the backup starts, so this run is recorded as AUTO.
        MediaBackupManager.setBackupTrigger(BackupHistoryStore.BackupTrigger.AUTO)
        manager.startMediaBackup(
            object : BackupListener {
                override fun onBackupStart(totalPhotos: Int, totalVideos: Int) {
                    TransferLog.i(
                        TAG,
                        "📦 备份开始 device=${deviceId.take(8)}：$totalPhotos 张照片, $totalVideos 个视频"
                    )
                }

                // Progress is ignored, and only the start, completion and log messages are
                // recorded.
                override fun onBackupProgress(progress: BackupProgressInfo) = Unit

                override fun onBackupComplete(success: Boolean, message: String) {
                    TransferLog.i(
                        TAG,
                        "📦 备份完成 device=${deviceId.take(8)} success=$success message=$message"
                    )
                }

                override fun onLog(message: String) {
                    TransferLog.d(TAG, "[${deviceId.take(8)}] $message")
                }
            },
            targetPcDeviceId = deviceId,
            preScanned = snapshot,
        )
    }

    private const val OBSERVER_TAG = "headless"

    /** 一轮扫描中合并的最大轮数，防止触发风暴下无限串行 */
    private const val MAX_MERGED_ROUNDS = 3

    /** 等全局空闲（无备份/恢复/发送）的轮询间隔 */
    private const val WAIT_IDLE_POLL_MS = 500L

    /** 等全局空闲的上限；超时则本轮剩余设备顺延到下一轮 */
    private const val WAIT_IDLE_TIMEOUT_MS = 10 * 60_000L

    /** [isGlobalIdle] 挂起轮询版：每 [WAIT_IDLE_POLL_MS] 再判，直到全局空闲或超时返回 false */
    internal suspend fun awaitGlobalIdle(deviceId: String): Boolean {
        // Fast path: when already idle, return with no log and no delay.
        if (isGlobalIdle()) return true
        TransferLog.i(TAG, "全局忙，等待锁释放后再处理 ${deviceId.take(8)}")
        // The timeout is 10 × 60_000 = 600000 ms. At one check per 500 ms, that is about 1200
        // checks before giving up.
        val deadline = System.currentTimeMillis() + WAIT_IDLE_TIMEOUT_MS
        while (System.currentTimeMillis() < deadline) {
            delay(WAIT_IDLE_POLL_MS)
            if (isGlobalIdle()) {
                TransferLog.i(TAG, "全局锁已释放，继续处理 ${deviceId.take(8)}")
                return true
            }
        }
        // Returning false makes scanOnce abandon the rest of its candidates.
        return false
    }
}
