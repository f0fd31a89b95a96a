package com.tencent.gallerymanager.login

import android.app.Activity
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import common.foundation.platform.app.base.context.AppContextHolder

/**
 * PC 端扫码确认页的提示：请求失败时告诉用户原因（带返回码），成功时给一条带图标的提示。
 */
object PcAuthNavigator {

    /** 授权确认失败：提示服务器给出的说明。 */
    @JvmStatic
    fun handleAuthError(activity: Activity, message: String, code: Int) {
        showError(activity, code, message)
    }

    /** 登录确认失败：提示原因与返回码，页面留在原处供重试。 */
    @JvmStatic
    fun showError(activity: Activity, code: Int, reason: String) {
        if (activity.isFinishing) return
        Toast.makeText(activity, "$reason ($code)", Toast.LENGTH_SHORT).show()
    }

    /** 一条短提示，[icon] 显示在文字左侧（0 为无图标）。 */
    @JvmStatic
    @JvmOverloads
    fun showTip(text: String, icon: Int = 0) {
        val context = AppContextHolder.appContext ?: return
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        val view = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundColor(0xCC333333.toInt())
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding / 2
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        }
        @Suppress("DEPRECATION")
        Toast(context).apply {
            this.view = view
            duration = Toast.LENGTH_SHORT
        }.show()
    }
}
