package com.tencent.ep.transferui.devices

import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.R
import java.util.Locale

/**
 * 设备 PC 图标解析器：按操作系统返回对应的 Windows/Mac 图标资源。
 *
 * 规则：
 *  - 在线：蓝色图标（Windows 蓝 / Mac 蓝）
 *  - 离线：灰色图标（Windows 灰 / Mac 灰）
 */
object PcIconResolver {

    /** 是否 Mac 系统（platform 含 "mac" / "darwin" / "osx" / "os x"，忽略大小写） */
    private fun isMac(platform: String?): Boolean {
        // A null or empty platform falls to the Windows icons.
        if (platform.isNullOrEmpty()) return false
        val p = platform.lowercase(Locale.ROOT)
        // This is a substring match, so "macOS" and "Mac OS X" both count. Every other platform
        // gets the Windows icon, not only Windows itself.
        return p.contains("mac") || p.contains("darwin") || p.contains("osx") || p.contains("os x")
    }

    /**
     * 返回 PC 图标资源 ID。
     *
     * @param platform PC 端上报的平台字符串（如 "macOS" / "darwin" / "windows" / "win32"）
     * @param online 设备是否在线（在线 = 蓝色，离线 = 灰色）
     */
    fun iconFor(platform: String?, online: Boolean): Int {
        val mac = isMac(platform)
        return if (mac) {
            if (online) R.drawable.transferui_ic_pc_mac_blue else R.drawable.transferui_ic_pc_mac_gray
        } else {
            if (online) R.drawable.transferui_ic_pc_windows_blue else R.drawable.transferui_ic_pc_windows_gray
        }
    }

    /**
     * 由 DeviceInfo 直接取图标（device=null 时按 Windows 图标处理）。
     */
    fun iconFor(device: DeviceInfo?, online: Boolean): Int {
        return iconFor(device?.platform, online)
    }
}
