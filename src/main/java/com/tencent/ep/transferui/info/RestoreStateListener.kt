/*
 * Passes restore-state change events for the activity's own device to the UI thread and ignores
 * other IDs.
 */
package com.tencent.ep.transferui.info

internal class RestoreStateListener(private val activity: DeviceInfoActivity) : (String) -> Unit {
    override fun invoke(changedId: String) {
        if (changedId == activity.deviceId) {
            activity.runOnUiThread(RestoreStateRunnable(this))
        }
    }
}
