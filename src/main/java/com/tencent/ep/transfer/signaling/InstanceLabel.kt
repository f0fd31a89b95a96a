package com.tencent.ep.transfer.signaling

/** 仅日志：用于区分多实例。 */
internal val InstanceLabel: (SignalingClient) -> String = { c ->
    "#${c.instanceId}(token=${c.token.take(8)}...)"
}
