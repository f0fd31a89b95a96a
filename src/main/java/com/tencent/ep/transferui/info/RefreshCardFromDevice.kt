/*
 * Fills the activity's cached card fields from three sources, in this order: the persisted card
 * store, the backup state center and the HTTP manifest count. It then posts one card refresh to
 * the UI thread. Every failed lookup is swallowed, so a refresh always follows.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.devices.BackupPendingCounter
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.devices.DeviceCardStateStore

/**
 * 从已连接的设备刷新状态卡片的缓存数据，完成后在 UI 线程刷新。
 *
 * @param deviceId 设备 ID
 * @param device 设备信息
 */
internal suspend fun DeviceInfoActivity.refreshCardFromDeviceBody(deviceId: String, device: DeviceInfo) {
    val cachedEntry = DeviceCardStateStore.get(this, deviceId)
    if (cachedEntry != null) {
        // Only a SUCCESS kind is kept. Any other stored kind, or a missing entry, clears
        // cachedPersistKind to null.
        cachedPersistKind =
            if (cachedEntry.kind == DeviceCardStateStore.Kind.SUCCESS) cachedEntry.kind else null
        cachedLastBackupTimeMs = cachedEntry.lastBackupTimeMs
        // A stored count of 0 does not overwrite the cache. For example, a cached 12 stays 12 when
        // the store holds 0.
        if (cachedEntry.backedUpCount > 0) {
            cachedBackedUpCount = cachedEntry.backedUpCount
        }
    } else {
        cachedPersistKind = null
    }

    val backupState = BackupStateCenter.get(deviceId)
    // The pending count is computed only while the backup is interrupted and no count is cached
    // yet. If it throws, the count stays null and is tried again on the next refresh.
    if (backupState != null && backupState.isInterrupted && cachedRemainingCount == null) {
        try {
            cachedRemainingCount =
                BackupPendingCounter.computePendingCount(this, deviceId)
        } catch (_: Exception) {
        }
    }

    val uploadManager = HttpsUploadManager.getInstance(applicationContext)
    if (uploadManager.isHttpBackupReady(deviceId)) {
        val planningResult: Int? = try {
            BackupPendingCounter.fetchManifestCount(this, deviceId)
        } catch (_: Exception) {
            null
        }
        // The manifest count is used only if the HTTP backup is ready and the fetch succeeds. It
        // then replaces the cache and is also persisted to the store.
        if (planningResult != null) {
            cachedBackedUpCount = planningResult
            DeviceCardStateStore.updateBackedUpCount(this, deviceId, planningResult)
        }
    }

    runOnUiThread(RefreshCardRunnable(this))
}
