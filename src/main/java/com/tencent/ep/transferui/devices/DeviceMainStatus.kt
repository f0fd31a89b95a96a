/*
 * Each constant bundles label text, a text color parsed from hex, a tag background drawable and
 * whether the card takes its online appearance; only OFFLINE sets onlineLook to false.
 */
package com.tencent.ep.transferui.devices

import android.graphics.Color

import com.tencent.ep.transferui.R

/**
 * 设备卡片统一状态标签（扁平枚举）。
 */
enum class DeviceMainStatus(
    val text: String,
    val color: Int,
    val tagBgRes: Int,
    val onlineLook: Boolean,
) {
    /**
     * Color.parseColor runs once, when the enum class initializes, so each color is a fixed ARGB
     * int afterwards.
     */
    OFFLINE(
        text = "离线",
        color = Color.parseColor("#999999"),
        tagBgRes = R.drawable.transferui_bg_status_offline,
        onlineLook = false,
    ),
    ONLINE(
        text = "在线",
        color = Color.parseColor("#30D158"),
        tagBgRes = R.drawable.transferui_bg_status_connected,
        onlineLook = true,
    ),
    BACKING_UP(
        text = "备份中",
        color = Color.parseColor("#FF9800"),
        tagBgRes = R.drawable.transferui_bg_status_backing_up,
        onlineLook = true,
    ),
    RESTORING(
        text = "还原中",
        color = Color.parseColor("#4B6AFF"),
        tagBgRes = R.drawable.transferui_bg_status_restoring,
        onlineLook = true,
    ),
    SENDING(
        text = "接收中",
        color = Color.parseColor("#3478F6"),
        tagBgRes = R.drawable.transferui_bg_status_sending,
        onlineLook = true,
    ),
}
