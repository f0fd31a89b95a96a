package com.tencent.ep.transfer.signaling

import org.json.JSONObject

/** 信令事件监听器 */
interface SignalingListener {
    /** 连接成功 */
    fun onConnected() {}
    /** 连接断开 */
    fun onDisconnected() {}
    /** 重连失败 */
    fun onReconnectFailed() {}
    /** 网络不可用，进入等待网络恢复状态 */
    fun onWaitingForNetwork() {}
    /** 发生错误 */
    fun onError(error: String) {}

    /** 收到绑定列表更新 */
    fun onBindingsUpdated(bindings: List<BindingInfo>) {}

    /** 收到设备列表更新（APP端接收目标端设备列表） */
    fun onDeviceListUpdated(devices: List<DeviceInfo>) {}

    /** 某台设备上线（APP端接收目标端上线通知） */
    fun onDeviceOnline(device: DeviceInfo) {}

    /**
     * 某台设备下线（APP端接收目标端下线通知）
     * @param leftReason 下线原因，默认 "offline"
     */
    fun onDeviceOffline(deviceId: String, leftReason: String = "offline") {}

    /** 收到绑定成功确认 */
    fun onBindingConfirmed(binding: BindingInfo) {}

    /** 收到绑定失败 */
    fun onBindingFailed(pcPeerID: String, message: String) {}

    /** 收到解绑成功 */
    fun onUnbindSuccess(pcPeerID: String) {}

    /** 解绑失败 */
    fun onUnbindFailed(pcPeerID: String, message: String) {}

    /** 收到连接请求 */
    fun onConnectionRequest(from: DeviceInfo) {}

    /** 连接被接受 */
    fun onConnectionAccepted(fromDeviceId: String) {}

    /** 连接被拒绝 */
    fun onConnectionRejected(fromDeviceId: String, reason: String?) {}

    /**
     * PC 的 IP 列表更新。
     *
     * @param pcPeerID 源 PC 的 peerId
     * @param ips      IP 字符串列表
     */
    fun onPcIpListUpdated(pcPeerID: String, ips: List<String>) {}

    /** 收到透传消息，[payload] 为原始 JSON。 */
    fun onMessageReceived(from: String, payload: JSONObject) {}

    /** 收到 WebRTC offer */
    fun onOffer(from: String, sdp: String) {}

    /** 收到 WebRTC answer */
    fun onAnswer(from: String, sdp: String) {}

    /** 收到 WebRTC ICE candidate */
    fun onIceCandidate(from: String, candidate: String, sdpMid: String?, sdpMLineIndex: Int) {}

    /** 收到 AES 密钥 */
    fun onAesKeyReceived(key: String, keyB64: String) {}

    // ===== 配置同步 =====

    /**
     * 收到配置更新
     * @param bindingId 绑定ID
     * @param config    更新后的绑定配置
     */
    fun onConfigUpdated(bindingId: String, config: BindingConfig) {}

    /**
     * 修改配置的回执
     * @param bindingId 绑定ID
     * @param config    修改后的完整配置
     */
    fun onConfigModified(bindingId: String, config: BindingConfig) {}

    /**
     * 修改配置的失败回执
     * @param bindingId 绑定ID
     * @param message   错误信息
     */
    fun onConfigModifyFailed(bindingId: String, message: String) {}

    // ===== 网络变更 =====

    /** 本机网络环境发生切换 */
    fun onLocalNetworkChanged() {}
}
