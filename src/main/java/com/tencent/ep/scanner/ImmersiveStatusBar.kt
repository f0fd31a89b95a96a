/*
 * Colors an activity's status bar and picks light or dark status bar icons from the color's
 * brightness.
 */
package com.tencent.ep.scanner

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

private fun isColorLight(color: Int): Boolean {
    val r = Color.red(color)
    val g = Color.green(color)
    val b = Color.blue(color)
    // Weighted brightness from 0 to 1: white gives 1.0 (light), pure red gives 0.299 (dark).
    return (r / 255.0 * 0.299 + g / 255.0 * 0.587 + b / 255.0 * 0.114) > 0.5
}

/**
 * 设置状态栏颜色；Android 6+ 上背景为浅色时使用深色状态栏图标，否则使用浅色图标。
 */
internal fun Activity.setupStatusBarColor(color: Int) {
    @Suppress("DEPRECATION")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The status bar color only takes effect with this flag set and translucency cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasColor = isColorLight(color)
            val flags = window.decorView.systemUiVisibility
            // Only the light-status-bar bit changes; all other visibility flags are kept.
            window.decorView.systemUiVisibility = if (hasColor) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
