package com.tencent.ep.transfer.device

/**
 * 单设备 transfer 会话:
 * - 连接状态、可达 IP、最后错误、selectedTransport。
 * - HTTP ready 标志。
 *
 * 字段语义:
 * - [reachableIp] null 表示尚未发现 / 设备离线。
 * - [selectedTransport] 选中的传输通道;未设置时为 null。
 * - [updatedAtMs] 每次 registry update 时刷新,用于按活跃度挑选 active。
 */
data class DeviceSession(
    val deviceId: String,
    val connectionState: ConnectionState = ConnectionState.DISCONNECTED,
    val reachableIp: String? = null,
    val lastError: String? = null,
    val selectedTransport: String? = null,
    val httpReady: Boolean = false,
    val updatedAtMs: Long = System.currentTimeMillis()
) {
    /**
     * Only CONNECTED counts; CONNECTING, DISCONNECTING and FAILED sessions are passed over when
     * the registry picks the active device.
     */
    val isConnected: Boolean
        get() = connectionState == ConnectionState.CONNECTED

    enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        FAILED
    }
}
