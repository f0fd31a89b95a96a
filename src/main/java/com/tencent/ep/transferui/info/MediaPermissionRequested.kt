/*
 * A permission-result callback that runs onGranted when permission is granted. On denial it only
 * logs a warning, with no UI and no thread switch.
 */
package com.tencent.ep.transferui.info

import com.tencent.ep.transfer.log.TransferLog

// 媒体读取权限申请结果回调：已授权则执行 onGranted
internal class MediaPermissionRequested(private val onGranted: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) onGranted()
        else TransferLog.w(
            "DeviceInfoActivity",
            "需要媒体读取权限才能执行备份（外部委托回调：未授权）"
        )
    }
}
