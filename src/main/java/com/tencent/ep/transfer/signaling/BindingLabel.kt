package com.tencent.ep.transfer.signaling

/** 仅日志 */
internal val BindingLabel: (BindingInfo) -> String = {
    "${it.pcPeerID.take(8)}(online=${it.isOnline},name=${it.pcDeviceInfo?.deviceName})"
}
