/*
 * Plain string codes giving why a device left.
 */
package com.tencent.ep.transfer.signaling

/**
 * 设备离开原因常量
 */
object LeftReason {
    const val OFFLINE = "offline"           // 设备离线
    const val UNBIND = "unbind"             // 用户解绑设备
}
