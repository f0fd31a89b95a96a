/*
 * Relays remote transfer events to a device info activity and turns each into a UI refresh or a
 * close of the page. Most device events are ignored unless their id equals the activity's
 * deviceId. Online, connect, offline, reachability, server and network events call
 * updateDeviceInfo. A disconnect calls refreshDataAndUpdateUI, and a snapshot change calls
 * updateUI, each posted with runOnUiThread. An offline with reason "unbind", an unbind success, or
 * a bindings list that lacks this device calls finishOnDeviceUnbound directly, each with its own
 * reason string.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferEventListener

/**
 * 设备信息页 - 传输事件监听器
 */
class DeviceInfoActivityTransferEventListener(
    private val activity: DeviceInfoActivity,
) : RemoteTransferEventListener() {

    override fun onDeviceOnline(device: DeviceInfo) {
        if (device.deviceId == activity.deviceId) {
            TransferLog.d(
                "DeviceInfoActivity",
                "设备上线，刷新卡片状态: ${device.deviceId}"
            )
            activity.runOnUiThread {
                activity.updateDeviceInfo()
            }
        }
    }

    override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {
        if (deviceId == activity.deviceId) {
            TransferLog.d(
                "DeviceInfoActivity",
                "设备连接结果，刷新卡片状态: $deviceId, success=$isSuccess"
            )
            activity.runOnUiThread {
                activity.updateDeviceInfo()
            }
        }
    }

    override fun onDeviceOffline(
        deviceId: String,
        leftReason: String,
    ) {
        if (deviceId == activity.deviceId) {
            TransferLog.d(
                "DeviceInfoActivity",
                "设备离线，刷新卡片状态: $deviceId, reason=$leftReason"
            )
            // An "unbind" reason closes the page rather than refreshing it, and the return keeps
            // the refresh below from being posted for a page that is closing.
            if (leftReason == "unbind") {
                activity.finishOnDeviceUnbound("peer_left_unbind")
                return
            }
            activity.runOnUiThread {
                activity.updateDeviceInfo()
            }
        }
    }

    /**
     * Unlike the other device callbacks, this one has no deviceId check, so a disconnect of any
     * device reloads the data and the cards on this page.
     */
    override fun onDeviceDisconnected(deviceId: String) {
        TransferLog.d(
            "DeviceInfoActivity",
            "设备断开，刷新快照与卡片状态: $deviceId"
        )
        activity.runOnUiThread {
            activity.refreshDataAndUpdateUI()
        }
    }

    /**
     * Server and network events carry no device id, so every one of them refreshes the card of
     * whichever device this page shows.
     */
    override fun onServerConnected() {
        TransferLog.d(
            "DeviceInfoActivity",
            "信令已连接，刷新卡片状态"
        )
        activity.runOnUiThread {
            activity.updateDeviceInfo()
        }
    }

    override fun onServerDisconnected() {
        TransferLog.d(
            "DeviceInfoActivity",
            "信令断开，刷新卡片状态"
        )
        activity.runOnUiThread {
            activity.updateDeviceInfo()
        }
    }

    override fun onWaitingForNetwork() {
        TransferLog.d(
            "DeviceInfoActivity",
            "网络不可用，刷新卡片状态"
        )
        activity.runOnUiThread {
            activity.updateDeviceInfo()
        }
    }

    override fun onDeviceReachabilityChanged(
        deviceId: String,
        reachableIp: String?,
    ) {
        if (deviceId == activity.deviceId) {
            TransferLog.d(
                "DeviceInfoActivity",
                "设备可达性变化，刷新卡片状态: $deviceId -> $reachableIp"
            )
            activity.runOnUiThread {
                activity.updateDeviceInfo()
            }
        }
    }

    /**
     * The unbound peer's id is compared with deviceId, so an unbind of some other device leaves
     * this page open.
     */
    override fun onUnbindSuccess(pcPeerID: String) {
        if (pcPeerID == activity.deviceId) {
            TransferLog.d(
                "DeviceInfoActivity",
                "解绑成功回调: $pcPeerID"
            )
            activity.finishOnDeviceUnbound("unbind_success")
        }
    }

    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        // With no deviceId, no check runs and the page stays open. Otherwise an empty list closes
        // the page, because none is true for every id.
        val deviceId = activity.deviceId ?: return

        if (bindings.none { it.pcPeerID == deviceId }) {
            TransferLog.d(
                "DeviceInfoActivity",
                "绑定列表已不含本设备($deviceId)，关闭详情页"
            )
            activity.finishOnDeviceUnbound("bindings_updated")
        }
    }

    /**
     * Snapshot changes are not filtered by device, so each notification rebuilds the whole UI.
     */
    override fun onSnapshotsChanged() {
        TransferLog.d("DeviceInfoActivity", "收到快照变更通知，刷新 UI")
        activity.runOnUiThread {
            activity.updateUI()
        }
    }
}
