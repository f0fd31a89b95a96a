/*
 * Starts a manual media backup for the progress screen, passing the activity's listener, device
 * id, scope and retry values; any failure other than cancellation is logged, shown as a long toast
 * and closes the screen.
 */
package com.tencent.ep.transferui.info

import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.BackupHistoryStore
import com.tencent.ep.transferui.media.MediaBackupManager
import kotlin.coroutines.cancellation.CancellationException

/**
 * BackupProgressLaunchBackup — 启动传输。
 */
suspend fun BackupProgressActivity.runBackup(mediaBackupManager: MediaBackupManager) {
    try {
        MediaBackupManager.setBackupTrigger(BackupHistoryStore.BackupTrigger.MANUAL)
        val listener = buildListener()
        mediaBackupManager.startMediaBackup(
            listener,
            deviceId ?: "",
            null,
            firstBackupScope,
            scopeRetry
        )
    } catch (e: CancellationException) {
        // Rethrown before the generic Exception catch so coroutine cancellation propagates instead
        // of being reported as a transfer error.
        throw e
    } catch (e: Exception) {
        TransferLog.e("BackupProgressActivity", "备份/迁移异常: ${e.message}", e)
        runOnUiThread(Runnable {
            Toast.makeText(this@runBackup, "传输异常: " + e.message, Toast.LENGTH_LONG).show()
            finish()
        })
    }
}
