/*
 * Runs one media backup round toward a single PC device. It rejects the request early when the
 * device id is blank, an automatic trigger is blocked for that device, or an inbound transfer is
 * running, and then takes the global backup lock by compare-and-set. After it wins the lock, it
 * resets the shared per-round state on MediaBackupManager, decides whether this is the device's
 * first backup, and checks HTTPS readiness, releasing the lock if HTTPS is not ready. It then
 * picks the media lists (paused snapshot, fresh scan or reused snapshot), narrows them by the
 * effective scope and hands them to runHttpsMediaBackup, while the exception path releases the
 * lock and resumes the paused observer.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.InboundOperationGate
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.devices.BackupStateCenter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

private const val TAG = "MediaBackupManager"

/**
 * 真正干活的备份主流程（在 sIsBackupInProgress 备份锁保护下跑完整的一次备份）—— 从 [MediaBackupManager.startMediaBackup] 委派而来。
 *
 * 成功 / 失败通过 [BackupListener.onBackupComplete] 通知。
 *
 * @param targetPcDeviceId 目标 PC 备份设备 ID，同时用于清除该设备的取消标志
 * @param outerListener 上层传入的备份回调
 * @param preScanned 上层已完成扫描并缓存的快照；可复用时优先复用，避免重复扫描
 * @param firstBackupScope 上层为首次备份选择的范围；非首次且非范围内重传时忽略它。
 * @param scopeRetry 范围内重传：即使非首次备份也按 [firstBackupScope] 处理。
 */
internal suspend fun MediaBackupManager.startMediaBackupBody(
    targetPcDeviceId: String,
    outerListener: BackupListener,
    preScanned: MediaScanSnapshot?,
    firstBackupScope: BackupScope?,
    scopeRetry: Boolean,
) {
    // 🔴 fail-fast：targetPcDeviceId 是整次备份的锚点，为空时拒绝启动
    if (targetPcDeviceId.isBlank()) {
        // These first exits all happen before the lock is taken, so there is nothing to release or
        // roll back.
        TransferLog.w(TAG, "startMediaBackup: targetPcDeviceId 为空，拒绝启动")
        outerListener.onBackupComplete(false, "未指定备份目标设备")
        return
    }
    // 🛡️ 自动触发时，若当前设备命中自动同步拦截，直接跳过，不抢占备份锁
    if (MediaBackupManager.sCurrentTrigger == BackupHistoryStore.BackupTrigger.AUTO &&
        MediaBackupManager.isAutoBackupBlocked(targetPcDeviceId)) {
        TransferLog.i(TAG, "startMediaBackup: 自动同步被拦（手动结束传输 / PC 磁盘满）跳过 device=${targetPcDeviceId.take(8)}")
        // This goes to outerListener directly because the round listener is not built yet at this
        // point.
        outerListener.onBackupComplete(false, "AUTO_SUPPRESSED_UNTIL_RESTART")
        return
    }

    // 每次备份生成独立 backupId；需要提前声明持有者以传给日志 listener
    val backupIdHolder = Ref.ObjectRef<String>()
    // The holder starts as an empty string and only gets the real id after the lock is won, so
    // anything logged through listener before then carries no id. The listener keeps the holder
    // itself, so it sees the later assignment.
    backupIdHolder.element = ""
    val listener = RoundBackupListener(StartMediaBackupScope(this, outerListener), backupIdHolder)

    // 🔬 诊断：ENTRY 与拒绝日志携带调用栈头，便于区分由谁触发
    val callerHead = MediaBackupManager.callerStackHead(skip = 2, depth = 4)
    TransferLog.i(
        TAG,
        "▶️ startMediaBackup ENTRY | mgr=#${hashCode().toString(16)} | " +
            "thread=${Thread.currentThread().name}#${Thread.currentThread().id} | " +
            "globalLock=${MediaBackupManager.sIsBackupInProgress.get()} ongoingId=${MediaBackupManager.sCurrentBackupId.take(8)} | " +
            "isRestoring=${MediaBackupManager.sIsRestoring.get()} | caller=[$callerHead]"
    )

    // 正在接收 PC 发来的照片时禁止起新备份
    if (InboundOperationGate.isSending()) {
        val busyMsg = "🛑 备份被拒：正在接收 PC 发来的照片 | caller=[$callerHead]"
        TransferLog.w(TAG, busyMsg)
        listener.onLog(busyMsg)
        outerListener.onBackupComplete(false, "正在接收 PC 发来的照片，无法开始备份")
        return
    }

    // 🔒 CAS 抢占全局备份锁；已有备份进行中时忽略本次请求
    if (!MediaBackupManager.sIsBackupInProgress.compareAndSet(false, true)) {
        val busyMsg = "🛑 备份抢占失败（已在进行 backupId=${MediaBackupManager.sCurrentBackupId.take(8)}...），" +
            "本次请求被忽略 | caller=[$callerHead]"
        TransferLog.w(TAG, busyMsg)
        listener.onLog(busyMsg)
        // Losing the compare-and-set only logs and returns, so outerListener gets no
        // onBackupComplete call on this path.
        return
    }
    TransferLog.i(TAG, "🔒 备份锁抢占成功 by mgr=#${hashCode().toString(16)}")

    // Per-device state is cleared only after the lock is held, so a rejected request cannot clear
    // the state of a round that is already running.
    BackupStateCenter.clear(targetPcDeviceId)
    if (MediaBackupManager.sCurrentTrigger == BackupHistoryStore.BackupTrigger.AUTO) {
        TransferReport.report("tf_auto_backup_new_photo_detected", mapOf("dimension" to "trigger=auto"))
    }
    // This must be set before the first-backup check below, because history is loaded by
    // sCurrentPcDeviceId rather than by the parameter.
    MediaBackupManager.sCurrentPcDeviceId = targetPcDeviceId

    val backupId = UUID.randomUUID().toString()
    val startTime = System.currentTimeMillis()
    MediaBackupManager.sCurrentBackupId = backupId
    // From here on, messages sent through listener see the new backupId.
    backupIdHolder.element = backupId

    // 重置本轮上报漏斗与网络状态标记
    MediaBackupManager.sTransStartNewReported = false
    MediaBackupManager.sTransBackgroundNewReported = false
    MediaBackupManager.sTransEndNewReported = false
    MediaBackupManager.sFunnelPlannedFiles = 0L
    MediaBackupManager.sFunnelPlannedBytes = 0L
    MediaBackupManager.sFunnelPlannedPhotos = 0
    MediaBackupManager.sFunnelPlannedVideos = 0
    MediaBackupManager.sMobileIpsAtFunnelStart = ""
    MediaBackupManager.sNetworkLostDuringBackup = false
    MediaBackupManager.sNetworkChangedDuringBackup = false
    MediaBackupManager.sNetworkFunnelFlagsResolved = false
    TransferBackupReportEnv.resetPcWifiBand()
    MediaBackupManager.sCurrentBackupStartTime = startTime
    MediaBackupManager.sCurrentBackupType = "full"

    // 首次判定：该设备历史上没有任何成功备份即为首次；读取失败按非首次处理
    MediaBackupManager.sCurrentIsFirstBackup = try {
        val history = BackupHistoryStore.getInstance(context).load(MediaBackupManager.sCurrentPcDeviceId)
        // none() on an empty history returns true. A device with no records counts as a first
        // backup, and so does one with only failed records, for example three entries that all
        // failed.
        val isFirstBackup = history.none { it.success }
        TransferLog.i(
            TAG,
            "📋 首次判定: device=${MediaBackupManager.sCurrentPcDeviceId.take(8)}, " +
                "历史=${history.size} 条(成功 ${history.count { it.success }} 条), isFirstBackup=$isFirstBackup"
        )
        isFirstBackup
    } catch (e: Throwable) {
        TransferLog.w(TAG, "📋 首次判定失败，按非首次处理: ${e.message}")
        // A history that cannot be read counts as non-first, which later forces the ALL scope
        // unless scopeRetry is set.
        false
    }

    MediaBackupManager.sLastProgress = null
    MediaBackupManager.sLastCompletionResult = null
    MediaBackupManager.sCompletionUiPending = false
    MediaBackupManager.sCurrentScanTotalFiles = 0L
    MediaBackupManager.sCurrentScannedCount = 0
    MediaBackupManager.sCurrentPendingFiles = 0

    // HTTPS 未就绪时释放锁并直接失败
    val httpReady = try {
        // If RemoteTransferImpl.me is null, the expression becomes null, and null == true is
        // false, so a missing instance counts as not ready.
        RemoteTransferImpl.me?.isHttpBackupReady(targetPcDeviceId) == true
    } catch (e: Throwable) {
        false
    }
    if (!httpReady) {
        // Only the lock and backup id are reset here; the device id, first-backup flag and funnel
        // fields written above keep their values. The observer has not been paused yet, so there
        // is nothing to resume.
        MediaBackupManager.sIsBackupInProgress.set(false)
        MediaBackupManager.sCurrentBackupId = ""
        MediaBackupManager.markBackupEnvFailure("https-not-ready-at-start")
        val blockedMsg = "🚪 startMediaBackup 拦截：设备 ${targetPcDeviceId.take(8)} HTTPS 未配置，已释放锁 | caller=[$callerHead]"
        TransferLog.w(TAG, blockedMsg)
        listener.onLog(blockedMsg)
        // Completion goes through the wrapped listener here, unlike the pre-lock exits, which call
        // outerListener.
        listener.onBackupComplete(false, "设备未配置 HTTPS，无法开始备份")
        return
    }

    // [me] 允许为 null，仅用于清除设备取消标志并传给 HTTPS 备份
    val me = RemoteTransferImpl.me
    if (me == null) {
        TransferLog.w(TAG, "无法获取 RemoteTransferImpl 实例")
    }

    me?.manager?.clearDeviceTransferCanceled(targetPcDeviceId)
    TransferLog.i(TAG, "▶️ startMediaBackup: deviceId=${targetPcDeviceId.take(8)} 已清除设备取消标志")

    try {
        // 备份期间暂停 MediaObserver，异常路径会恢复
        Scanner.pauseObserver()

        listener.onLog("========== 开始备份媒体库 ==========")
        listener.onLog("backupId=${backupId.take(8)}... 已抢占备份锁")

        // 0. 检查暂停状态：上次是否有暂停的清单
        val (pausedPhotos, pausedVideos) = MediaBackupManager.consumePausedSnapshot()
        // If either list is non-empty, this counts as a resume, and both preScanned and a fresh
        // scan are skipped.
        val resumed = pausedPhotos.isNotEmpty() || pausedVideos.isNotEmpty()
        MediaBackupManager.sCurrentResumed = resumed

        val photos: List<MediaItem>
        val videos: List<MediaItem>

        if (resumed) {
            // 续传：使用暂停时的清单
            listener.onLog("♻️ 检测到上次暂停的清单，续传：photos=${pausedPhotos.size} videos=${pausedVideos.size}")
            photos = pausedPhotos
            videos = pausedVideos
        } else if (!Scanner.isSnapshotReusable(preScanned)) {
            listener.onLog("扫描图片...")
            listener.onLog("扫描视频...")

            val snap = Scanner.obtainSnapshot { scanned -> listener.onScanProgress(scanned) }

            listener.onLog("找到 ${snap.photos.size} 张图片")
            listener.onLog("找到 ${snap.videos.size} 个视频")
            photos = snap.photos
            videos = snap.videos
        } else {
            // This branch is reached only when isSnapshotReusable returned true, so that check
            // must reject null or the !! throws. The resulting exception would land in the catch
            // below.
            photos = preScanned!!.photos
            videos = preScanned.videos
            listener.onLog("♻️ 复用扫描快照：photos=${photos.size} videos=${videos.size}")
            listener.onScanProgress(preScanned.scannedCount)
        }
        // This is the same pre-filter total as scanTotalCount below.
        MediaBackupManager.sCurrentScannedCount = photos.size + videos.size

        // 全库文件数（范围过滤前）
        val scanTotalCount = photos.size + videos.size
        // 🆕 首次备份范围决策：
        //    - 非首次且非范围内重传：永远 ALL，上层入参 scope 被忽略。
        //    - 首次或范围内重传：接受上层入参；未指定时默认 ALL。
        val effectiveScope: BackupScope = if (!MediaBackupManager.sCurrentIsFirstBackup && !scopeRetry) {
            // Example: a device with one successful past backup, scopeRetry=false and a narrower
            // firstBackupScope still gets ALL. The same call with scopeRetry=true keeps the
            // narrower scope.
            BackupScope.ALL
        } else {
            (firstBackupScope ?: BackupScope.ALL)
        }

        TransferLog.i(
            TAG,
            "🎯 首备范围决策: device=${targetPcDeviceId.take(8)}, " +
                "isFirstBackup=${MediaBackupManager.sCurrentIsFirstBackup}, 本次入参=$firstBackupScope, 范围内重传=$scopeRetry, 最终=$effectiveScope"
        )

        // 1. 按范围过滤：只保留排序时间不早于 cutoff 的条目；ALL 不过滤
        val (filteredPhotos, filteredVideos) = if (effectiveScope == BackupScope.ALL) {
            photos to videos
        } else {
            val cutoff = MediaSortPolicy.cutoffMsOf(effectiveScope)
            // The comparison is inclusive: with a cutoff of 1000, an item whose sort key is 1000
            // stays and one at 999 is dropped. Photos and videos use the same cutoff.
            photos.filter { MediaSortPolicy.sortKeyOf(it) >= cutoff } to
                videos.filter { MediaSortPolicy.sortKeyOf(it) >= cutoff }
        }

        // 诊断：打印范围下界（cutoff）与过滤后实际最早一条的本地时间
        if (effectiveScope != BackupScope.ALL) {
            val tagSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // The cutoff is recomputed here because the filter's value is local to the branch
            // above.
            val cutoffMs = MediaSortPolicy.cutoffMsOf(effectiveScope)
            val keys = (filteredPhotos + filteredVideos).map { MediaSortPolicy.sortKeyOf(it) }
            // minOrNull returns null when nothing falls inside the scope, which logs as 无 with a
            // null key.
            val firstKey = keys.minOrNull()
            TransferLog.i(
                TAG,
                "📅 范围下界: scope=$effectiveScope, cutoff=${tagSdf.format(Date(cutoffMs))}($cutoffMs), " +
                    "待传最早=${firstKey?.let { tagSdf.format(Date(it)) } ?: "无"}($firstKey)"
            )
        }

        // These shared fields hold the filtered lists, not the full library, and sCurrentScope
        // records the scope after the first-backup decision.
        MediaBackupManager.sCurrentPhotos = filteredPhotos
        MediaBackupManager.sCurrentVideos = filteredVideos
        MediaBackupManager.sCurrentScope = effectiveScope

        if (effectiveScope != BackupScope.ALL) {
            listener.onLog(
                "首次备份范围=$effectiveScope：全库 ${photos.size + videos.size} 个，本次传 ${filteredPhotos.size + filteredVideos.size} 个" +
                    "（范围外由自动备份后续补齐）"
            )
        }

        // The counts reported here are taken after scope filtering.
        listener.onBackupStart(filteredPhotos.size, filteredVideos.size)

        // 估算总大小和总文件数
        var totalSize: Long = 0
        // Example: photos of 3 and 5 bytes plus a 10-byte video give totalSize 18 and totalCount
        // 3.
        for (photo in filteredPhotos) totalSize += photo.size
        for (video in filteredVideos) totalSize += video.size
        val totalCount = filteredPhotos.size + filteredVideos.size

        // 记录本轮全量扫描文件数
        MediaBackupManager.sCurrentScanTotalFiles = scanTotalCount.toLong()

        // 本轮上传清单概要：待传数与全库数对照
        TransferLog.i(
            TAG,
            "🚚 本轮上传清单: device=${targetPcDeviceId.take(8)}, scope=$effectiveScope, " +
                "待传 photos=${filteredPhotos.size}/videos=${filteredVideos.size}, " +
                "全库 photos=${photos.size}/videos=${videos.size}"
        )

        // 2. 走 HTTPS 备份
        val httpsManager = me
        // It receives both the filtered lists and the full pre-filter lists, with the effective
        // scope passed under the firstBackupScope name. On a normal return, this function neither
        // releases the lock nor resumes the observer itself.
        runHttpsMediaBackup(
            backupId = backupId,
            pcDeviceId = targetPcDeviceId,
            photos = filteredPhotos,
            videos = filteredVideos,
            allPhotos = photos,
            allVideos = videos,
            firstBackupScope = effectiveScope,
            totalFileCount = totalCount,
            totalSize = totalSize,
            remoteTransfer = httpsManager,
            listener = listener
        )
    } catch (e: Exception) {
        // 异常兜底：释放备份锁、清空本轮清单并恢复 MediaObserver
        TransferLog.e(TAG, "备份异常: ${e.message}", e)
        listener.onLog("备份异常: ${e.message}")
        // The failure is reported to the listener before the shared state below is reset.
        listener.onBackupComplete(false, "备份异常: ${e.message}")
        MediaBackupManager.sIsBackupInProgress.set(false)
        MediaBackupManager.sCurrentBackupId = ""
        // The round's lists are emptied so that the shared fields do not keep the failed round's
        // items.
        MediaBackupManager.sCurrentPhotos = emptyList()
        MediaBackupManager.sCurrentVideos = emptyList()
        // A failure to resume is logged and swallowed, so the cancellation rethrow below still
        // runs.
        try { Scanner.resumeObserver() } catch (e2: Exception) {
            TransferLog.w(TAG, "异常路径恢复 MediaObserver 失败: ${e2.message}")
        }
        // CancellationException is a subclass of Exception, so a cancelled coroutine also runs
        // this cleanup. Rethrowing it lets the cancellation keep propagating instead of ending the
        // call as an ordinary failure.
        if (e is CancellationException) throw e
    }
}
