/*
 * When the activity's device reports a send-state change, runs refreshCardFromDevice on the UI
 * thread. Other IDs are ignored.
 */
package com.tencent.ep.transferui.info

internal class SendStateListener(private val activity: DeviceInfoActivity) : (String) -> Unit {
    override fun invoke(changedId: String) {
        if (changedId == activity.deviceId) {
            activity.runOnUiThread {
                activity.refreshCardFromDevice()
            }
        }
    }
}
