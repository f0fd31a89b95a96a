package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.DeviceInfo

// Short log form of a device: name, device id prefix and online state.
internal object DeviceListUpdatedFormatter : (DeviceInfo) -> String {
    /**
     * take(8) keeps device ids shorter than eight characters whole.
     */
    override fun invoke(it: DeviceInfo): String {
        return "${it.deviceName}(${it.deviceId.take(8)},online=${it.isOnline})"
    }
}
