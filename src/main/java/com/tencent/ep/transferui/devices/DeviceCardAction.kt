package com.tencent.ep.transferui.devices

/**
 * 设备卡片行尾按钮：切换 Wi-Fi、继续备份、重试、查看进度；NONE 表示不显示按钮。
 */
enum class DeviceCardAction {
    NONE,
    SWITCH_WIFI,
    CONTINUE,
    RETRY,
    VIEW,
}
