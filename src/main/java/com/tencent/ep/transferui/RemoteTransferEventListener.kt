/*
 * Base class for remote transfer callbacks covering server connection state, device presence, file
 * deletes, restores, bindings and configs. Every method does nothing except onConnectionRequest,
 * so subclasses override only the events they need.
 */
package com.tencent.ep.transferui

import android.net.Uri
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo

open class RemoteTransferEventListener {

    open fun onServerConnected() {}

    open fun onServerDisconnected() {}

    open fun onWaitingForNetwork() {}

    /**
     * Approves each request by default; an override decides by passing true or false to onResult.
     */
    open fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) {
        onResult(true)
    }

    open fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {}

    open fun onError(error: String) {}

    open fun onAppForeground() {}

    open fun onDeviceOnline(device: DeviceInfo) {}

    /**
     * leftReason defaults to "offline" when the caller gives no reason.
     */
    open fun onDeviceOffline(deviceId: String, leftReason: String = "offline") {}

    open fun onDeviceListUpdated(devices: List<DeviceInfo>) {}

    open fun onFileDeleteRequest(fromDeviceId: String, paths: List<String>, results: List<DeleteResult>) {}

    open fun onRestoreRequest(
        fromDeviceId: String,
        messageId: String,
        snapshotId: String,
        restoreType: String,
        categories: List<String>,
        pathList: List<String>
    ) {}

    open fun onMediaDeletePermissionRequired(uris: List<Uri>) {}

    open fun onAesKeyReceived(key: String, value: String) {}

    open fun onDeviceDisconnected(deviceId: String) {}

    open fun onBindingConfirmed(binding: BindingInfo) {}

    open fun onBindingsUpdated(bindings: List<BindingInfo>) {}

    open fun onConfigUpdated(bindingId: String, config: BindingConfig) {}

    open fun onSnapshotsChanged() {}

    open fun onReconnectFailed() {}

    open fun onBindingFailed(pcPeerID: String, message: String) {}

    open fun onUnbindSuccess(pcPeerID: String) {}

    open fun onUnbindFailed(pcPeerID: String, message: String) {}

    /**
     * reachableIp is nullable, so overrides must handle a null value.
     */
    open fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {}

    open fun onConfigModified(bindingId: String, config: BindingConfig) {}

    /**
     * Failure counterpart to onConfigModified, which carries a message instead of a config.
     */
    open fun onConfigModifyFailed(bindingId: String, message: String) {}
}
