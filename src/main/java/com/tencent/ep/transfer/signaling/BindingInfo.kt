/*
 * Builds a binding record from one JSON object. The config is parsed from that same top-level
 * object rather than a nested key, so config fields sit beside bindingId and pcPeerID.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONObject

/**
 * 绑定信息：PC 端 peer、在线状态、设备信息与绑定配置。
 */
data class BindingInfo(
    val bindingId: String,
    val pcPeerID: String,
    val isOnline: Boolean,
    val pcDeviceInfo: DeviceInfo?,
    val config: BindingConfig = BindingConfig(),
) {
    companion object {
        fun fromJson(json: JSONObject): BindingInfo {
            // A missing or non-object "pcDeviceInfo" gives null.
            val pcDeviceInfo = json.optJSONObject("pcDeviceInfo")?.let { DeviceInfo.fromJson(it) }
            return BindingInfo(
                bindingId = json.optString("bindingId", ""),
                pcPeerID = json.optString("pcPeerID", ""),
                isOnline = json.optBoolean("isOnline", false),
                pcDeviceInfo = pcDeviceInfo,
                config = BindingConfig.fromJson(json),
            )
        }
    }
}
