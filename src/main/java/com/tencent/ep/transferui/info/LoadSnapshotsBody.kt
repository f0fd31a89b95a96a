/*
 * Loads backup history in a coroutine and hands the snapshots to a UI-thread runnable. On any
 * failure other than cancellation it logs, clears the list, shows the empty state and a toast.
 */
package com.tencent.ep.transferui.info

import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import com.tencent.ep.transfer.log.TransferLog

/**
 * 加载备份列表；失败时清空列表并提示
 */
internal suspend fun DeviceInfoActivity.loadSnapshotsBody() {
    try {
        val snapshots = loadBackupHistory()
        runOnUiThread(LoadSnapshotsSuccessRunnable(this, snapshots))
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a cancelled load is not logged or shown as a failure.
        throw e
    } catch (e: Exception) {
        val errorMsg = e.message ?: "未知错误"
        TransferLog.e(
            "DeviceInfoActivity",
            "加载备份历史失败: " + errorMsg,
            e
        )
        // Clearing the adapter here means stale snapshots never stay visible after a failed load.
        runOnUiThread {
            snapshotAdapter.updateSnapshots(emptyList())
            updateEmptyState(true)
            Toast.makeText(this, "加载备份历史失败: " + errorMsg, Toast.LENGTH_SHORT).show()
        }
    }
}
