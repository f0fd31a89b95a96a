/*
 * Maps a device to its ID's first eight characters, or the whole ID if shorter.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.DeviceInfo

object DeviceIdPrefix : (DeviceInfo) -> String {
    override fun invoke(device: DeviceInfo): String {
        return device.deviceId.take(8)
    }
}
