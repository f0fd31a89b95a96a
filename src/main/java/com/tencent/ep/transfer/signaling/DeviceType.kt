/*
 * String values for the deviceType field; fromJson falls back to MOBILE.
 */
package com.tencent.ep.transfer.signaling

/**
 * 设备类型常量
 */
object DeviceType {
    const val MOBILE = "mobile"
    const val PC = "pc"
}
