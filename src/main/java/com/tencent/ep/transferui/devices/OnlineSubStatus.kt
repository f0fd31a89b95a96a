package com.tencent.ep.transferui.devices

/**
 * 在线设备卡片的子状态：空闲、不在同一局域网、上次备份中断、上次备份失败。
 */
enum class OnlineSubStatus {
    IDLE,
    UNREACHABLE,
    INTERRUPTED,
    FAILED,
}
