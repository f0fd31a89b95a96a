package com.tencent.ep.transfer.transport

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.DeviceInfo

/**
 * 能力感知的传输通道选择。
 *
 * 在连接建立前根据对端公布的能力判定走 HTTPS 还是 WebRTC：
 * - 对端无 https 材料（[peerHasHttpsMaterial] 为 false）→ "webrtc"
 * - 对端上报的 [httpSupportedClients] 非空且不含本端平台 → "webrtc"
 * - 其余情况 → "https"
 */
object CapabilityAwareTransport {
    private const val TAG = "CapabilityAwareTransport"

    const val TRANSPORT_HTTPS = "https"
    const val TRANSPORT_WEBRTC = "webrtc"

    /**
     * 为对端选择适合的传输通道。
     *
     * @param peer 对端设备
     * @param localPlatform 本端平台标识，与 httpSupportedClients 按忽略大小写比对
     * @param peerHasHttpsMaterial 对端是否携带 https 材料
     * @param httpSupportedClients 对端上报的接受 HTTPS 的客户端平台列表；为 null 或空时不作限制
     * @return TRANSPORT_HTTPS 或 TRANSPORT_WEBRTC
     */
    fun select(
        peer: DeviceInfo,
        localPlatform: String,
        peerHasHttpsMaterial: Boolean,
        httpSupportedClients: List<String>? = null,
    ): String {
        // Missing https material decides the result on its own, so the client list is never
        // consulted in that case.
        if (!peerHasHttpsMaterial) {
            // Only the first eight characters of the device id are logged; a shorter id is printed
            // whole.
            TransferLog.d(TAG, "select: peer=${peer.deviceId.take(8)} 无 https 材料 -> webrtc")
            return TRANSPORT_WEBRTC
        }

        // 列表为 null 或空时不限制平台；否则须包含本端平台（忽略大小写）。
        val httpVerified = httpSupportedClients.isNullOrEmpty() ||
            httpSupportedClients.any { it.equals(localPlatform, ignoreCase = true) }
        // For example, a list of ["ios"] with localPlatform "Android" falls back to webrtc, while
        // ["ANDROID"] passes because case is ignored.
        if (!httpVerified) {
            TransferLog.i(
                TAG,
                "select: peer=${peer.deviceId.take(8)} httpSupportedClients=$httpSupportedClients " +
                    "不接受本平台=$localPlatform -> webrtc",
            )
            return TRANSPORT_WEBRTC
        }

        TransferLog.i(
            TAG,
            "select: peer=${peer.deviceId.take(8)} hasHttpsMaterial=true " +
                "transports=${peer.supportedTransports} -> https",
        )
        return TRANSPORT_HTTPS
    }
}
