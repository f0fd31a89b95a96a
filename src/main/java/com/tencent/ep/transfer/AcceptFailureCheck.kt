package com.tencent.ep.transfer

/**
 * 接受连接失败检查任务
 *
 * @property transferManager TransferManager 实例
 * @property fromDeviceId 对方设备 ID
 * @property durationMs 持续时间（毫秒）
 */
internal class AcceptFailureCheck(
    private val transferManager: TransferManager,
    private val fromDeviceId: String,
    private val durationMs: Long
) {
    /**
     * 执行检查
     *
     * 检查条件：
     * - 未断开连接
     * - 不在连接中状态
     * - WebRTC 未连接
     *
     * 如果满足条件，回调 `onDeviceConnected(false)` 通知应用连接不可用
     */
    fun execute() {
        // An attempt still in progress does not count as failed, so nothing is reported while it
        // is connecting.
        if (!transferManager.disconnected.get() &&
            !transferManager.connectingDevices.isConnecting(fromDeviceId) &&
            !transferManager.transportManager.isWebRTCConnected(fromDeviceId)
        ) {
            // With no listener set, the failure goes unreported.
            transferManager.listener?.onDeviceConnected(fromDeviceId, false)
        }
    }
}
