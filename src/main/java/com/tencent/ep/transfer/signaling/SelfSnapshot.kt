package com.tencent.ep.transfer.signaling

/** 自身状态快照 */
internal val SelfSnapshot: (SignalingClient) -> String = { c -> c.snapshotSelf() }
