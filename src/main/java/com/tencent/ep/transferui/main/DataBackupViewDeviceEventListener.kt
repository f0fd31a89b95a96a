/*
 * Receives remote transfer events for the backup screen and turns each one into a refresh of
 * DataBackupView: it logs the event, then posts an action object built with this listener to the
 * UI thread. Some state changes happen at once on the calling thread, before the post. The
 * bindingListSynced flag is cleared on server disconnect and set when a binding list arrives. Data
 * for unbound devices is dropped: the cache entry, the media signature, backup and restore
 * history, and the adapter's backup state. A snapshot change also starts an auto-backup scan
 * outside the UI post.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.BackupHistoryStore
import com.tencent.ep.transferui.media.RestoreHistoryStore

/** 设备 / 服务器 / 快照 / 解绑相关事件回调，界面刷新统一切到 UI 线程 */
class DataBackupViewDeviceEventListener(
    internal val view: DataBackupView,
) : RemoteTransferEventListener() {

    override fun onAppForeground() {
        TransferLog.d(
            "DataBackupView",
            "🌅 [app-foreground] 收到回调，smartBackupStarted=${view.smartBackupStarted}",
        )
        view.postOnUiThread(AppForegroundAction(this))
    }

    override fun onServerConnected() {
        TransferLog.w(
            "DataBackupView",
            "📱 [DataBackupView] onServerConnected: 信令服务器已连接，刷新设备状态",
        )
        view.postOnUiThread(ServerConnectedAction(this))
    }

    override fun onServerDisconnected() {
        TransferLog.w(
            "DataBackupView",
            "📱 [DataBackupView] onServerDisconnected: 服务器断开连接, repoReady=${RemoteTransferImpl.me?.isRepoReady()}",
        )
        // The flag is cleared before the post, so the disconnected action already sees it as
        // false. Only onBindingsUpdated sets it back to true.
        view.bindingListSynced = false
        view.postOnUiThread(ServerDisconnectedAction(this))
    }

    override fun onDeviceOnline(device: DeviceInfo) {
        TransferLog.d("DataBackupView", "onDeviceOnline: ${device.deviceName}")
        view.postOnUiThread(DeviceOnlineAction(this))
    }

    override fun onDeviceOffline(deviceId: String, leftReason: String) {
        TransferLog.d("DataBackupView", "onDeviceOffline: $deviceId, leftReason=$leftReason")
        // Only the "unbind" reason wipes per-device data. Any other reason just refreshes, and the
        // cached device stays listed.
        if (leftReason == "unbind") {
            TransferLog.d("DataBackupView", "设备被解绑，从本地缓存移除: $deviceId")
            view.deviceCache.remove(deviceId)
            view.mediaBackupManager?.clearMediaSignature(deviceId)
            BackupHistoryStore.getInstance(view.resContext).clear(deviceId)
            RestoreHistoryStore.getInstance(view.resContext).clear(deviceId)
            view.deviceAdapter.clearBackupState(deviceId)
        }
        // The post comes after the cleanup, so the offline refresh no longer finds the unbound
        // device's cache or history.
        view.postOnUiThread(DeviceOfflineAction(this))
    }

    override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {
        TransferLog.w(
            "DataBackupView",
            "📱 [DataBackupView] onDeviceConnected: deviceId=${deviceId.take(8)}..., isSuccess=$isSuccess, " +
                "serverConnected=${RemoteTransferImpl.me?.isServerConnected()}, repoReady=${RemoteTransferImpl.me?.isRepoReady()}",
        )
        view.postOnUiThread(DeviceConnectedAction(this, isSuccess, deviceId))
    }

    override fun onDeviceDisconnected(deviceId: String) {
        TransferLog.w(
            "DataBackupView",
            "📱 [DataBackupView] onDeviceDisconnected: deviceId=${deviceId.take(8)}..., httpReady=${RemoteTransferImpl.me?.isHttpBackupReady(deviceId)}",
        )
        view.postOnUiThread(DeviceDisconnectedAction(this, deviceId))
    }

    override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
        TransferLog.d("DataBackupView", "onDeviceReachabilityChanged: $deviceId -> $reachableIp")
        view.postOnUiThread(DeviceReachabilityChangedAction(this))
    }

    override fun onSnapshotsChanged() {
        TransferLog.d("DataBackupView", "onSnapshotsChanged: 仓库就绪/快照变更，刷新设备列表 + 补一次备份检查")
        view.postOnUiThread(SnapshotsChangedAction(this))
        // This runs on the callback thread right after the post, not inside the UI action, and
        // passes "snapshots_changed" as its reason tag.
        view.scanAutoBackupCandidates("snapshots_changed")
    }

    override fun onWaitingForNetwork() {
        TransferLog.d("DataBackupView", "onWaitingForNetwork: 网络不可用，刷新设备状态")
        view.postOnUiThread { view.loadDevices() }
    }

    override fun onUnbindSuccess(pcPeerID: String) {
        TransferLog.d("DataBackupView", "onUnbindSuccess: $pcPeerID, 立即清理缓存")
        // The cache entry is removed before the reload is posted, so loadDevices no longer sees
        // this PC.
        view.deviceCache.remove(pcPeerID)
        view.postOnUiThread { view.loadDevices() }
    }

    /**
     * <p>服务器推送的绑定列表已到达：
     * 1. 设置 bindingListSynced = true
     * 2. 比较缓存里残留的 deviceId 和实际绑定列表，清理已解绑设备的残留数据
     */
    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        TransferLog.d("DataBackupView", "onBindingsUpdated: ${bindings.size} 个绑定")
        // The flag is set before the stale-device cleanup, and it stays true until the next server
        // disconnect.
        view.bindingListSynced = true

        val actualPeerIds = bindings.map { it.pcPeerID }.toSet()
        val cachedDeviceIds = view.deviceCache.load().map { it.deviceId }.toSet()
        // For example, if the cache holds A, B and C and the bindings list A and C, the stale set
        // is {B}. An empty binding list makes every cached device stale.
        val staleDeviceIds = cachedDeviceIds - actualPeerIds
        if (staleDeviceIds.isNotEmpty()) {
            TransferLog.i(
                "DataBackupView",
                "onBindingsUpdated: 清理已解绑设备残留 ${staleDeviceIds.size} 个: " +
                    staleDeviceIds.joinToString { "${it.take(8)}" },
            )
            // Clears the same per-device data as an "unbind" in onDeviceOffline.
            staleDeviceIds.forEach { deviceId ->
                view.deviceCache.remove(deviceId)
                view.mediaBackupManager?.clearMediaSignature(deviceId)
                BackupHistoryStore.getInstance(view.resContext).clear(deviceId)
                RestoreHistoryStore.getInstance(view.resContext).clear(deviceId)
                view.deviceAdapter.clearBackupState(deviceId)
            }
        }

        // The post follows the cleanup, so the refresh works from the pruned cache.
        view.postOnUiThread(BindingsUpdatedAction(this))
    }
}
