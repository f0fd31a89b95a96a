/*
 * Configures an Activity's status bar on Lollipop and newer. One path makes the bar transparent
 * and lets content draw under it. The other paints the bar a given colour and picks light or dark
 * icons from that colour's brightness. The height helper reads the system dimension so that
 * layouts under a transparent bar can pad themselves.
 */
package com.tencent.ep.transferui.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 沉浸式状态栏的设置工具。
 */

/**
 * 获取状态栏高度
 */
fun Activity.getStatusBarHeight(): Int {
    // The lookup returns 0 when the platform has no such resource, and the height then falls back
    // to 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

private fun isColorLight(color: Int): Boolean {
    val r = Color.red(color)
    val g = Color.green(color)
    val b = Color.blue(color)
    // This is a weighted brightness from 0 to 1: mid grey 128,128,128 gives about 0.502 and counts
    // as light, while 127,127,127 gives about 0.498 and counts as dark.
    val luminance = (0.299 * (r / 255.0) + 0.587 * (g / 255.0) + 0.114 * (b / 255.0))
    return luminance > 0.5
}

/**
 * 设置透明状态栏（沉浸式）
 */
fun Activity.setupImmersiveStatusBar() {
    val sdkInt = Build.VERSION.SDK_INT
    if (sdkInt < Build.VERSION_CODES.LOLLIPOP) return

    val window = window
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    window.statusBarColor = Color.TRANSPARENT

    @Suppress("DEPRECATION")
    var flags =
        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    // Dark status bar icons are requested on every API 23+ device here, whatever the content
    // behind the bar.
    if (sdkInt >= Build.VERSION_CODES.M) {
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = flags
}

/**
 * 根据自定义颜色设置状态栏，并渲染自动适配颜色
 *
 * @param color 颜色
 */
fun Activity.setupStatusBarColor(color: Int) {
    val sdkInt = Build.VERSION.SDK_INT
    if (sdkInt < Build.VERSION_CODES.LOLLIPOP) return

    val window = window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = color

    if (sdkInt >= Build.VERSION_CODES.M) {
        val isLightColor = isColorLight(color)
        var flags = window.decorView.systemUiVisibility
        flags = if (isLightColor) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        window.decorView.systemUiVisibility = flags
    }
}
