package com.tencent.ep.transfer.protocol

/**
 * 控制消息到达的通道：WebRTC 数据通道或信令 WSS 连接
 */
enum class ControlChannel {
    WEBRTC,
    WSS
}
