package com.tencent.ep.transfer.transport

/**
 * 传输通道类型
 */
enum class TransportType {
    WEBRTC
}
