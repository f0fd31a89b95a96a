package com.tencent.ep.transfer

import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection

/**
 * 接受连接成功检查任务
 *
 * @property connection WebRTC 连接实例
 * @property transferManager TransferManager 实例
 * @property fromDeviceId 对方设备 ID
 * @property durationMs 持续时间（毫秒）
 */
internal class AcceptSuccessCheck(
    private val connection: WebRTCConnection,
    private val transferManager: TransferManager,
    private val fromDeviceId: String,
    private val durationMs: Long
) {
    /**
     * 执行检查
     *
     * 检查条件：
     * - 未断开连接
     * - 连接仍然是当前连接实例
     *
     * 如果满足条件，回调 `onDeviceConnected(true)` 通知应用连接已建立
     */
    fun execute() {
        // Identity (===) check: if the connection was replaced after this check was created, no
        // success is reported for the stale one.
        if (!transferManager.disconnected.get() &&
            transferManager.transportManager.getWebRTCConnection(fromDeviceId) === connection
        ) {
            // With no listener set, the success goes unreported.
            transferManager.listener?.onDeviceConnected(fromDeviceId, true)
        }
    }
}
