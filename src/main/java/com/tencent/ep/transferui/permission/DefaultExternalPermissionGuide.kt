package com.tencent.ep.transferui.permission

import android.app.Activity

/**
 * 宿主未注册权限引导时的默认实现：自启动 / 后台运行状态无法读取（返回 null），
 * 后台运行设置跳转到系统的电池优化设置页，自启动设置沿用接口的空实现。
 */
internal object DefaultExternalPermissionGuide : ExternalPermissionGuide {

    override fun openBackgroundRunSettings(activity: Activity) {
        BatteryOptHelper.openBatteryOptimizationSettings(activity)
    }
}
