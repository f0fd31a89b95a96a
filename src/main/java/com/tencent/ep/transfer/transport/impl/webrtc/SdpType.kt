package com.tencent.ep.transfer.transport.impl.webrtc

/**
 * 会话描述类型：信令里 offer / answer 两种 SDP
 */
enum class SdpType {
    OFFER,
    ANSWER
}
