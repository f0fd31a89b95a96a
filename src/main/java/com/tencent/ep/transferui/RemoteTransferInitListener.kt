/*
 * Logs a confirmed binding's PC device name and, when the signaling server connects, requests an
 * AES key from the owning RemoteTransferImpl.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo

/**
 * 初始化时注册的事件监听：记录绑定结果，连上信令服务器后请求 AES 密钥
 */
class RemoteTransferInitListener internal constructor(private val rt: RemoteTransferImpl) : RemoteTransferEventListener() {
    override fun onBindingConfirmed(binding: BindingInfo) {
        TransferLog.d("RemoteTransferImpl", "绑定成功: ${binding.pcDeviceInfo?.deviceName}")
    }

    override fun onServerConnected() {
        TransferLog.d("RemoteTransferImpl", "已连接到信令服务器")
        // The key parameters are rebuilt on every call, so each reconnection to the server
        // requests a key again.
        rt.getAesKey(rt.buildAesKeyParam())
    }
}
