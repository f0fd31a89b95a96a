/*
 * Toggles auto-transfer for the device shown in the detail activity when the switch is clicked. It
 * needs a connected device ID, and otherwise only shows a toast. Turning it on waits for the
 * storage permission check. Turning it off applies at once. Both ways end by writing the new flag
 * through configManager, logging and reporting the toggle.
 */
package com.tencent.ep.transferui.info

import android.view.View
import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport

internal class AutoTransferClickListener(private val activity: DeviceInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val deviceId = activity.deviceId
        // A null or empty ID stops here, so nothing is reported or changed without a device.
        if (deviceId.isNullOrEmpty()) {
            Toast.makeText(activity, "设备未连接", Toast.LENGTH_SHORT).show()
            return
        }
        if (!activity.autoTransferEnabled) {
            // Reported before the permission check, so "1" means media permission was already
            // granted when the user clicked and "0" means it was not yet.
            val dimension = if (activity.hasMediaPermissions()) "1" else "0"
            TransferReport.report("tf_device_detail_enable_auto_backup_click", mapOf("dimension" to dimension))
            // The enable steps run only inside this callback, so a denied permission leaves the
            // flag, the UI and the config unchanged.
            activity.ensureStoragePermissionThenRun {
                activity.autoTransferEnabled = true
                activity.applyAutoTransferToggle(true)
                // The other settings are read back from configManager, so the only value changed
                // is the auto-transfer flag.
                activity.configManager.completeUserSetup(
                    deviceId,
                    activity.configManager.getTransferMode(deviceId),
                    true,
                    activity.configManager.isOptimizeStorageEnabled(deviceId),
                    activity.configManager.isPhotosEnabled(deviceId)
                )
                TransferLog.i("DeviceInfoActivity", "👆 [详情页] 自动传输切换: deviceId=" + deviceId + ", enabled=true")
                TransferReport.report("tf_device_detail_auto_backup_toggle", mapOf("dimension" to "turnon"))
            }
        } else {
            // Turning off needs no permission, so the state, the config write and the "turnoff"
            // report happen right away.
            activity.autoTransferEnabled = false
            activity.applyAutoTransferToggle(false)
            activity.configManager.completeUserSetup(
                deviceId,
                activity.configManager.getTransferMode(deviceId),
                false,
                activity.configManager.isOptimizeStorageEnabled(deviceId),
                activity.configManager.isPhotosEnabled(deviceId)
            )
            TransferLog.i("DeviceInfoActivity", "👆 [详情页] 自动传输切换: deviceId=" + deviceId + ", enabled=false")
            TransferReport.report("tf_device_detail_auto_backup_toggle", mapOf("dimension" to "turnoff"))
        }
    }
}
