/*
 * Passes backup-state change events for the activity's own device to the UI thread and ignores all
 * other IDs.
 */
package com.tencent.ep.transferui.info

internal class BackupStateListener(private val activity: DeviceInfoActivity) : (String) -> Unit {
    override fun invoke(changedId: String) {
        if (changedId == activity.deviceId) {
            activity.runOnUiThread(BackupStateChangedRunnable(this))
        }
    }
}
