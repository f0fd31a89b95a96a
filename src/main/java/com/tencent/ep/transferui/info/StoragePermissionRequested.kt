/*
 * The storage-permission result callback. On grant it runs the pending action. On denial it logs a
 * warning and shows a hint toast, and the action is dropped.
 */
package com.tencent.ep.transferui.info

import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R

// 权限申请结果回调：已授权执行 action，否则提示并取消
internal class StoragePermissionRequested(private val activity: DeviceInfoActivity, private val action: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        // Both branches are posted to the UI thread, whichever thread delivers the result, so the
        // action and the toast can safely touch views.
        activity.runOnUiThread {
            if (granted) {
                action()
            } else {
                TransferLog.w("DeviceInfoActivity", "ensureStoragePermissionThenRun: 权限未授予，取消本次操作")
                Toast.makeText(
                    activity,
                    activity.getString(R.string.transferui_storage_permission_denied_hint),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
