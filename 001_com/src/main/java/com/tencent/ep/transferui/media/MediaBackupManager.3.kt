package com.tencent.ep.transferui.media

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ep.transfer.InboundOperationGate
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaBackupManager(internal val context: Context) {

    companion object {
        internal val sIsRestoring = AtomicBoolean(false)

        @Volatile
        internal var sReportTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.AUTO

        // 还原后静默期结束时间戳，0L 代表不在静默期
        @Volatile
        private var sRestoreSilenceUntil = 0L

        // 轻量状态存储：记录上次触发自动备份的"环境失败"原因和时间戳，用于短冷却避免刷屏
        @Volatile
        private var sLastEnvFailureReason: String = ""
        @Volatile
        private var sLastEnvFailureAt: Long = 0L
    }

    private val sharedPrefs: SharedPreferences

    private var autoBackupEnabled = false

    private fun setLastMediaSignature(pcDeviceId: String, signature: String) {
        val editor = sharedPrefs.edit()
        editor.putString(KEY_LAST_MEDIA_SIGNATURE_PREFIX + pcDeviceId, signature)
        editor.apply()
    }

    internal fun triggerDimension(): String =
        when (sReportTrigger) {
            BackupHistoryStore.BackupTrigger.AUTO -> "auto"
            BackupHistoryStore.BackupTrigger.MIGRATION -> "migration"
            BackupHistoryStore.BackupTrigger.RESTORE -> "restore"
            else -> "manual"
        }

    fun cleanup() {
        TransferLog.i(TAG, "MediaBackupManager 资源已清理（媒体监听保持，由各注册方自行注销）")
    }

    fun clearMediaSignature(pcDeviceId: String) {
        val editor = sharedPrefs.edit()
        editor.remove(KEY_LAST_MEDIA_SIGNATURE_PREFIX + pcDeviceId)
        editor.apply()
        TransferLog.i(TAG, "清除设备签名缓存: pcDeviceId=$pcDeviceId")
    }

    fun resetMediaSignature(pcDeviceId: String) {
        // clearMediaSignature has no empty check; this wrapper adds it.
        if (pcDeviceId.isNotEmpty()) {
            clearMediaSignature(pcDeviceId)
        } else {
            TransferLog.w(TAG, "resetMediaSignature: pcDeviceId 为空，无法重置")
        }
    }

    fun setRestoreState(isRestoring: Boolean) {
        sIsRestoring.set(isRestoring)
        if (isRestoring) {
            Scanner.pauseObserver()
            TransferLog.i(TAG, "进入还原状态，暂停自动备份")
        } else {
            // The silence window starts when the restore ends, so observer events fired by
            // restored files within 3 s are ignored by shouldBackup.
            sRestoreSilenceUntil = System.currentTimeMillis() + RESTORE_SILENCE_DURATION_MS
            Scanner.resumeObserver()
            TransferLog.i(TAG, "还原完成，设置 ${RESTORE_SILENCE_DURATION_MS / 1000} 秒静默期")
        }
    }

    /**
     * Gates run cheapest first: in-memory flags and timestamps are checked before the HTTPS probe
     * and the media scan, so a rejected call does no I/O.
     */
    fun shouldBackup(pcDeviceId: String, snapshot: MediaScanSnapshot? = null): Boolean {
        // pcDeviceId 为空立即拒绝
        if (pcDeviceId.isBlank()) {
            TransferLog.w(TAG, "shouldBackup: pcDeviceId 为空")
            return false
        }
        if (isBackupInProgress.get()) {
            TransferLog.i(TAG, "备份正在进行中，跳过检查")
            return false
        }

        if (sIsRestoring.get()) {
            TransferLog.w(TAG, "🚫 还原正在进行中（sIsRestoring=true），跳过备份检查")
            return false
        }

        // 正在接收 PC 发来的照片时抑制备份
        if (InboundOperationGate.isSending) {
            TransferLog.w(TAG, "🚫 正在接收 PC 发来的照片，跳过备份检查")
            return false
        }

        // 检查是否在还原静默期内
        if (System.currentTimeMillis() < sRestoreSilenceUntil) {
            val remainingMs = sRestoreSilenceUntil - System.currentTimeMillis()
            TransferLog.i(TAG, "还原静默期内（剩余 ${remainingMs / 1000} 秒），跳过备份检查")
            return false
        }

        // 检查是否在环境失败退避期内
        if (isInBackupEnvFailureBackoff()) {
            val remainingMs = BACKUP_ENV_FAILURE_BACKOFF_MS - (System.currentTimeMillis() - sLastEnvFailureAt)
            TransferLog.i(TAG, "🚧 环境失败退避中（reason=$sLastEnvFailureReason，剩余 ${remainingMs / 1000}s），跳过备份检查")
            return false
        }

        // 设备 HTTPS 通道未就绪时跳过，并进入环境失败退避
        val devHttpsReady = try {
            // A null instance and any thrown error both count as not ready.
            RemoteTransferImpl.me?.isHttpBackupReady(pcDeviceId) == true
        } catch (_: Throwable) { false }
        // A missing HTTPS channel starts the 30 s env-failure backoff, so repeated triggers skip
        // the probe until the backoff expires.
        if (!devHttpsReady) {
            TransferLog.i(TAG, "🚪 shouldBackup: 设备 ${pcDeviceId.take(8)} HTTPS 未配置，跳过")
            markBackupEnvFailure("https-not-ready")
            return false
        }

        // 获取保存的签名
        val savedSignature = getLastMediaSignature(pcDeviceId)
        TransferLog.d(TAG, "🔍 shouldBackup 开始检查 (pcDeviceId=${pcDeviceId.take(8)})")
        TransferLog.d(TAG, "  上次保存的签名: ${if (savedSignature.isEmpty()) "(空)" else savedSignature}")

        // 扫描所有照片和视频（优先复用快照）
        val (photos, videos) = if (Scanner.isSnapshotReusable(snapshot)) {
            // Relies on isSnapshotReusable returning true only for a non-null snapshot.
            val s = snapshot!!
            TransferLog.d(TAG, "  复用扫描快照: ${s.photos.size} 张照片, ${s.videos.size} 个视频")
            s.photos to s.videos
        } else {
            val (p, v) = getMediaProvider().scanAllMediaFiles()
            TransferLog.d(TAG, "  扫描到 ${p.size} 张照片, ${v.size} 个视频")
            p to v
        }

        // 如果没有文件，且此前从未同步过空清单，需要向 PC 发一次空清单
        if (photos.isEmpty() && videos.isEmpty()) {
            val signature = calculateSignature(photos, videos)
            if (savedSignature.isNotEmpty() && savedSignature == signature) {
                TransferLog.i(TAG, "没有媒体文件，且空媒体列表已同步过，跳过备份检查")
                return false
            }
            TransferLog.i(TAG, "没有媒体文件，需向 PC 同步空媒体列表，触发一次空清单备份")
            return true
        }

        val currentSignature = calculateSignature(photos, videos)
        TransferLog.d(TAG, "  当前计算的签名: $currentSignature")
        TransferLog.d(TAG, "  签名对比: saved=$savedSignature vs current=$currentSignature, 相同=${currentSignature == savedSignature}")

        // 无缓存签名时直接放行备份
        if (savedSignature.isEmpty()) {
            TransferLog.i(TAG, "签名为空（首次备份或已重置），需要备份: ${photos.size}张照片, ${videos.size}个视频")
            return true
        }

        // 签名相同则无需备份
        if (currentSignature == savedSignature) {
            TransferLog.i(TAG, "签名相同，无变化")
            return false
        }

        // 签名前 4 段依次为照片数、视频数、最新照片时间、最新视频时间；
        // 时间差不超过 300 视为无变化
        val partsS = savedSignature.split(":")
        val partsC = currentSignature.split(":")
        if (partsS.size >= 4 && partsC.size >= 4) {
            val photoCountChanged = partsS[0] != partsC[0]
            val videoCountChanged = partsS[1] != partsC[1]
            // A segment that does not parse becomes 0, so two unparsable values compare as
            // unchanged.
            val photoMaxTimeChanged = kotlin.math.abs(
                (partsC[2].toLongOrNull() ?: 0L) - (partsS[2].toLongOrNull() ?: 0L)
            ) > 300
            val videoMaxTimeChanged = kotlin.math.abs(
                (partsC[3].toLongOrNull() ?: 0L) - (partsS[3].toLongOrNull() ?: 0L)
            ) > 300

            // Only the first four segments decide here; a signature differing only in later
            // segments reports no change once the exact match above has failed.
            val hasChange = photoCountChanged || videoCountChanged || photoMaxTimeChanged || videoMaxTimeChanged

            TransferLog.i(TAG, "签名对比: 上次=$savedSignature, 当前=$currentSignature, " +
                    "photoCountChanged=$photoCountChanged, videoCountChanged=$videoCountChanged, " +
                    "photoTimeChanged=$photoMaxTimeChanged, videoTimeChanged=$videoMaxTimeChanged, " +
                    "结论=${if (hasChange) "有变化" else "无实质变化"}")
            return hasChange
        }
        TransferLog.i(TAG, "签名格式不匹配，认为有变化")
        return true
    }

    public suspend fun startMediaBackup(
        outerListener: BackupListener,
        targetPcDeviceId: String,
        preScanned: MediaScanSnapshot? = null,
        firstBackupScope: BackupScope? = null,
        scopeRetry: Boolean = false
    ) {
        // Runs the whole backup on the IO dispatcher; the caller suspends until it finishes.
        return withContext(Dispatchers.IO) {
            startMediaBackupBlock(targetPcDeviceId, outerListener, preScanned, firstBackupScope, scopeRetry)
        }
    }

    fun startMediaObserver(tag: String, onAutoBackupRequested: () -> Unit) {
        Scanner.init(context)
        Scanner.startMediaObserver(tag, onAutoBackupRequested)
        autoBackupEnabled = true
    }

    fun stopAllMediaObservers() {
        Scanner.stopAllMediaObservers()
        autoBackupEnabled = false
        TransferLog.i(TAG, "媒体库监听已全部停止")
    }

    fun stopMediaObserver(tag: String) {
        // Unlike stopAllMediaObservers, this leaves autoBackupEnabled unchanged.
        Scanner.stopMediaObserver(tag)
        TransferLog.i(TAG, "媒体库监听已注销: tag=$tag")

    }

    fun updateMediaSignature(
        pcDeviceId: String,
        backupPhotos: List<MediaItem>? = null,
        backupVideos: List<MediaItem>? = null
    ) {
        // pcDeviceId 为空直接跳过签名更新
        if (pcDeviceId.isBlank()) {
            TransferLog.w(TAG, "updateMediaSignature: pcDeviceId 为空，跳过（签名必须按设备存）")
            return
        }

        // 先记录当前保存的签名
        val oldSignature = getLastMediaSignature(pcDeviceId)
        TransferLog.i(TAG, "📝 开始更新签名 (pcDeviceId=${pcDeviceId.take(8)})，当前保存的签名: ${if (oldSignature.isEmpty()) "(空)" else oldSignature}")

        // 如果传入了备份列表，使用本次备份的列表计算签名（确保与实际备份一致）
        // 否则重新扫描计算
        val (photos, videos) = if (backupPhotos != null && backupVideos != null) {
            TransferLog.i(TAG, "📝 使用本次备份的列表计算签名: ${backupPhotos.size} 张照片, ${backupVideos.size} 个视频")
            backupPhotos to backupVideos
        } else {
            val (p, v) = getMediaProvider().scanAllMediaFiles()
            TransferLog.i(TAG, "📝 重新扫描计算签名: ${p.size} 张照片, ${v.size} 个视频")
            p to v
        }
        val signature = calculateSignature(photos, videos)

        val changed = oldSignature != signature
        // Saved even when unchanged; the key is per device, so each PC keeps its own signature.
        setLastMediaSignature(pcDeviceId, signature)
        TransferLog.i(TAG, "📝 更新媒体库签名: ${oldSignature.ifEmpty { "(空)" }} -> $signature (${if (changed) "已变化" else "未变化"})")

        // 签名发生变化时，记录各字段的变化
        if (changed) {
            TransferLog.i(TAG, "📝 签名变化原因分析:")
            val oldParts = oldSignature.split(":")
            val newParts = signature.split(":")
            // 前 4 段为照片数、视频数、最新照片时间、最新视频时间，第 6 段为快照 ID
            if (oldParts.size >= 4 && newParts.size >= 4) {
                if (oldParts[0] != newParts[0]) TransferLog.i(TAG, "  - 照片数量: ${oldParts[0]} -> ${newParts[0]}")
                if (oldParts[1] != newParts[1]) TransferLog.i(TAG, "  - 视频数量: ${oldParts[1]} -> ${newParts[1]}")
                if (oldParts[2] != newParts[2]) TransferLog.i(TAG, "  - 最新照片时间: ${oldParts[2]} -> ${newParts[2]}")
                if (oldParts[3] != newParts[3]) TransferLog.i(TAG, "  - 最新视频时间: ${oldParts[3]} -> ${newParts[3]}")
                // The sixth segment is only logged here; shouldBackup never compares it on its
                // own.
                val oldSnapId = if (oldParts.size >= 6) oldParts[5] else ""
                val newSnapId = if (newParts.size >= 6) newParts[5] else ""
                if (oldSnapId != newSnapId) TransferLog.i(TAG, "  - 快照ID: ${oldSnapId.ifEmpty { "(空)" }} -> ${newSnapId.ifEmpty { "(空)" }}")
            }
        }
    }

    fun isBackupInProgress(): Boolean = isBackupInProgress.get()
}

internal const val TAG = "MediaBackupManager"

internal const val KEY_LAST_MEDIA_SIGNATURE_PREFIX = "last_media_signature_"

private const val RESTORE_SILENCE_DURATION_MS = 3000L  // 3 秒静默期

private const val BACKUP_ENV_FAILURE_BACKOFF_MS = 30_000L
