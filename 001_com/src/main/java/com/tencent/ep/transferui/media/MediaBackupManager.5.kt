package com.tencent.ep.transferui.media

import android.content.Context
import android.os.Environment
import com.tencent.ep.transfer.InboundOperationGate
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.model.BackupType
import com.tencent.ep.transferui.model.SnapshotItem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

class MediaBackupManager(
    private val context: Context
) {

    companion object {
        @Volatile
        private var sActiveHttpsOrchestrator: HttpsBackupOrchestrator? = null
        @Volatile
        private var sCurrentBackupId: String = ""
        @Volatile
        private var sCurrentPcDeviceId: String = ""
        private val sIsRestoring = AtomicBoolean(false)
        private val sIsBackupInProgress = AtomicBoolean(false)
        @Volatile
        private var sAutoBackupSuppressedBySetup: Boolean = false
        /**
         * Used as a set; only key presence is checked and the value is never read.
         */
        private val sAutoBackupSuppressedUntilRestart = ConcurrentHashMap<String, Boolean>()
        @Volatile
        private var sBackfillCooldownUntilMs: Long = 0L
        @Volatile
        private var sCompletionUiPending: Boolean = false
        @Volatile
        private var sLastCompletionResult: BackupCompletionResult? = null
        @Volatile
        private var sLastProgress: BackupProgressInfo? = null
        @Volatile
        private var sCurrentPendingFiles: Int = 0
        @Volatile
        private var sCurrentPhotos: List<MediaItem> = emptyList()
        @Volatile
        private var sCurrentVideos: List<MediaItem> = emptyList()
        @Volatile
        private var sEndTransferRequested: Boolean = false
        @Volatile
        private var sLastEnvFailureAt: Long = 0L
        @Volatile
        private var sLastEnvFailureReason: String = ""
        @Volatile
        private var sPausedPhotos: List<MediaItem> = emptyList()
        @Volatile
        private var sPausedVideos: List<MediaItem> = emptyList()
        @Volatile
        private var sUserPaused: Boolean = false

        @Volatile
        private var sInstance: MediaBackupManager? = null

        /**
         * Copy-on-write lets listeners be removed while another thread iterates. Removal needs the
         * same lambda instance that was added.
         */
        private val sHistoryChangedListeners = CopyOnWriteArrayList<(String) -> Unit>()
        @Volatile
        private var sTransBackgroundNewReported: Boolean = false
        @Volatile
        private var sTransEndNewReported: Boolean = false
        @Volatile
        private var sTransStartNewReported: Boolean = false

        /**
         * 取当前调用栈: 跳过本方法自身及其后 skip 层栈帧, 取随后 depth 层, 以 " <- " 连接
         */
        fun callerStackHead(skip: Int, depth: Int): String {
            return try {
                val st = Throwable().stackTrace
                // Frame 0 belongs to this method because the Throwable is created here, so skip+1
                // drops it plus skip caller frames. For example, skip=1 and depth=2 drop two
                // frames and join the next two. A negative skip makes drop throw, which comes back
                // as "<error:...>".
                st.drop((skip + 1).coerceAtMost(st.size))
                    .take(depth)
                    .joinToString(" <- ") { "${it.className.substringAfterLast('.')}.${it.methodName}:${it.lineNumber}" }
                    .ifEmpty { "<unknown>" }
            } catch (t: Throwable) {
                "<error:${t.message}>"
            }
        }

        @JvmStatic
        fun clearBackupEnvFailure() {
            // 0 means no failure is recorded, so the log only appears when something is actually
            // cleared.
            if (sLastEnvFailureAt != 0L) {
                TransferLog.i("MediaBackupManager", "✅ clearBackupEnvFailure: 退避已清除（之前 reason=${sLastEnvFailureReason}）")
            }
            sLastEnvFailureAt = 0L
            sLastEnvFailureReason = ""
        }

        @JvmStatic
        fun getCurrentBackupTotal(): Int {
            // Counts the current photo and video lists, not the pending count.
            return sCurrentPhotos.size + sCurrentVideos.size
        }

        @JvmStatic
        fun getCurrentPendingTotal(): Int {
            return sCurrentPendingFiles
        }

        @JvmStatic
        fun clearEndTransferRequested() {
            sEndTransferRequested = false
        }

        @JvmStatic
        fun isPausedAndResumable(): Boolean {
            // Resumable only while nothing runs and at least one paused list has items.
            return !sIsBackupInProgress.get() && (sPausedPhotos.isNotEmpty() || sPausedVideos.isNotEmpty())
        }

        @JvmStatic
        fun discardPausedBackup() {
            if (sPausedPhotos.isNotEmpty() || sPausedVideos.isNotEmpty()) {
                TransferLog.i("MediaBackupManager", "🗑 discardPausedBackup: 清空 paused 清单")
                sPausedPhotos = emptyList()
                sPausedVideos = emptyList()
            }
            // The pause flag and end-transfer request are reset even when the lists were already
            // empty.
            sUserPaused = false
            sEndTransferRequested = false
        }

        internal fun consumeUserPausedFlag(): Boolean {
            // Read-and-clear; a second call returns false until the flag is set again.
            val was = sUserPaused
            sUserPaused = false
            return was
        }

        /** 只读查询: 与 [consumeUserPausedFlag] 的区别是本方法不清除标志。 */
        internal fun peekUserPausedFlag(): Boolean = sUserPaused

        internal fun consumePausedSnapshot(): Pair<List<MediaItem>, List<MediaItem>> {
            // Hands back the lists and leaves both empty, so a second call yields two empty lists.
            val pair = sPausedPhotos to sPausedVideos
            sPausedPhotos = emptyList()
            sPausedVideos = emptyList()
            return pair
        }

        @JvmStatic
        val isBackfillCooldownActive: Boolean
            get() = System.currentTimeMillis() < sBackfillCooldownUntilMs

        @JvmStatic
        val isAutoBackupSuppressedBySetup: Boolean
            get() = sAutoBackupSuppressedBySetup

        @JvmStatic
        fun isAutoBackupSuppressedUntilRestart(deviceId: String?): Boolean {
            // A null or blank device id never counts as suppressed.
            if (deviceId.isNullOrBlank()) return false
            return sAutoBackupSuppressedUntilRestart.containsKey(deviceId)
        }

        @JvmStatic
        val isAnyBackupInProgress: Boolean
            get() = sIsBackupInProgress.get()

        @JvmStatic
        val isRestoring: Boolean
            get() = sIsRestoring.get()

        @JvmStatic
        fun markCompletionUiPending() {
            sCompletionUiPending = true
        }

        @JvmStatic
        fun consumePendingCompletionUi(): Boolean {
            val was = sCompletionUiPending
            sCompletionUiPending = false
            return was
        }

        @JvmStatic
        fun hasPendingCompletionUi(): Boolean {
            // Unlike consumePendingCompletionUi, this also requires a recorded result.
            return sCompletionUiPending && sLastCompletionResult != null
        }

        @JvmStatic
        fun getLastCompletionResult(): BackupCompletionResult? = sLastCompletionResult

        @JvmStatic
        fun getCurrentProgress(): BackupProgressInfo? = sLastProgress

        @JvmStatic
        fun getCurrentBackupId(): String = sCurrentBackupId

        @JvmStatic
        fun getCurrentPcDeviceId(): String = sCurrentPcDeviceId

        /** 先按文件名精确匹配, 再找名字被 name 包含的条目; 返回值第二项表示是否为视频 */
        @JvmStatic
        fun findMediaByName(name: String): Pair<MediaItem, Boolean>? {
            // An empty query returns null rather than reaching the contains() passes.
            if (name.isEmpty()) return null
            sCurrentPhotos.firstOrNull { it.name == name }?.let { return it to false }
            sCurrentVideos.firstOrNull { it.name == name }?.let { return it to true }
            // This is the fallback after both exact passes, so an exact video match beats a
            // partial photo match. For example, "IMG_1.jpg.part" finds the item named "IMG_1.jpg".
            sCurrentPhotos.firstOrNull { name.contains(it.name) }?.let { return it to false }
            sCurrentVideos.firstOrNull { name.contains(it.name) }?.let { return it to true }
            return null
        }

        @JvmStatic
        fun isAutoBackupBlocked(deviceId: String?): Boolean {
            // Short-circuits, so PcDiskFullGuard is asked only when no restart suppression
            // applies.
            return isAutoBackupSuppressedUntilRestart(deviceId) ||
                   PcDiskFullGuard.isMarked(deviceId)
        }

        @JvmStatic
        fun getInstance(context: Context): MediaBackupManager {
            return sInstance ?: synchronized(this) {
                // Only the application context is kept, so the singleton holds no Activity. Once
                // the instance exists, the context passed to later calls is ignored.
                sInstance ?: MediaBackupManager(context.applicationContext).also { sInstance = it }
            }
        }

        fun getRestoreTargetPath(snapshotItem: SnapshotItem): String {
            val source = snapshotItem.source
            // trimEnd makes "/Media" and "/Media/" match alike. This check must come before the
            // absolute-path branch because "/Media" itself starts with "/".
            if (source.trimEnd('/') == "/Media") {
                val fallback = Environment.getExternalStorageDirectory().absolutePath + "/Download/Kopia_Restore"
                TransferLog.w("MediaBackupManager", "媒体快照不应使用文件路径恢复，回退: $fallback")
                return fallback
            }
            // A lone "/" is not taken as an absolute target and falls through to the next branch.
            if (source.startsWith("/") && source.length > 1) {
                TransferLog.d("MediaBackupManager", "使用快照源路径作为恢复目标: $source")
                return source
            }
            if (!source.isBlank()) {
                // A relative source is joined to external storage, e.g. "DCIM/Camera" becomes
                // "<external>/DCIM/Camera".
                val joined = Environment.getExternalStorageDirectory().absolutePath + "/" + source
                TransferLog.d("MediaBackupManager", "快照源路径为相对路径，拼接后: $joined")
                return joined
            }
            // Reached only when the source is blank.
            val path = when (snapshotItem.backupType) {
                BackupType.FILE_BACKUP -> Environment.getExternalStorageDirectory().absolutePath + "/DCIM"
                BackupType.AUTO_BACKUP -> Environment.getExternalStorageDirectory().absolutePath + "/DCIM"
                BackupType.MIGRATION -> Environment.getExternalStorageDirectory().absolutePath + "/Download/Migration_Restore"
                else -> Environment.getExternalStorageDirectory().absolutePath + "/Download/Kopia_Restore"
            }
            TransferLog.w("MediaBackupManager", "快照源路径为空，使用回退路径: $path (类型=${snapshotItem.backupType.displayName})")
            return path
        }

        @JvmStatic
        fun globalBusyUserHint(): String? {
            // Only one hint is returned, with receiving first, then restoring, then backing up.
            return when {
                InboundOperationGate.isSending() -> "当前正在接收照片，请稍后再试"
                isRestoring -> "当前正在还原，请稍后再试"
                isAnyBackupInProgress -> "当前正在备份，请稍后再试"
                else -> null
            }
        }

        fun isMediaSnapshot(snapshotItem: SnapshotItem): Boolean {
            return snapshotItem.source.trimEnd('/') == "/Media"
        }

        @JvmStatic
        fun markBackupEnvFailure(reason: String) {
            // The time is kept so that sLastEnvFailureAt is non-zero while a failure stands.
            sLastEnvFailureAt = System.currentTimeMillis()
            sLastEnvFailureReason = reason
            TransferLog.w("MediaBackupManager", "🚧 markBackupEnvFailure: reason=$reason, 接下来 30s 内 shouldBackup 将拦截")
        }

        @JvmStatic
        fun markEndTransferRequested() {
            sEndTransferRequested = true
        }

        @JvmStatic
        fun onAppEnteredBackground() {
            sActiveHttpsOrchestrator?.onAppEnteredBackground()
            TransferLog.i(
                "MediaBackupManager",
                "[埋点] onAppEnteredBackground 边沿触发 startReported=$sTransStartNewReported" +
                    " bgReported=$sTransBackgroundNewReported" +
                    " endReported=$sTransEndNewReported" +
                    " inProgress=${sIsBackupInProgress.get()}" +
                    " backupId=${sCurrentBackupId.take(8)}"
            )
            // A reporting failure is logged and not rethrown to the lifecycle caller.
            try {
                reportTransBackgroundNew()
            } catch (t: Throwable) {
                TransferLog.w("MediaBackupManager", "[埋点] TRANS_BACKGROUND_NEW 失败: ${t.message}", t)
            }
        }

        @JvmStatic
        fun onAppEnteredForeground() {
            sActiveHttpsOrchestrator?.onAppEnteredForeground()
        }

        /** 记录当前清单以便恢复, 并取消正在进行的 HTTPS 备份 */
        @JvmStatic
        fun pauseCurrentBackup(): Boolean {
            // Returns false and leaves any earlier paused lists untouched.
            if (!sIsBackupInProgress.get()) {
                TransferLog.i("MediaBackupManager", "⏸ pauseCurrentBackup: 当前没有备份在跑，忽略")
                return false
            }
            // The flag and lists are recorded before cancel, so they stay set even if cancel
            // throws.
            sUserPaused = true
            sPausedPhotos = sCurrentPhotos
            sPausedVideos = sCurrentVideos
            TransferLog.i(
                "MediaBackupManager",
                "⏸ pauseCurrentBackup: 保留清单 photos=${sPausedPhotos.size} videos=${sPausedVideos.size}，取消 HTTPS 备份"
            )
            try {
                // The pending end-transfer request goes to cancel. With no orchestrator, this
                // still returns true.
                sActiveHttpsOrchestrator?.cancel(sEndTransferRequested)
            } catch (t: Throwable) {
                TransferLog.w("MediaBackupManager", "⏸ cancel HTTPS orchestrator failed: ${t.message}")
            }
            return true
        }

        @JvmStatic
        fun removeHistoryChangedListener(listener: (String) -> Unit) {
            sHistoryChangedListeners.remove(listener)
        }
    }
}
