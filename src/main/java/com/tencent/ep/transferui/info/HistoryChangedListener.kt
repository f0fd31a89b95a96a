/*
 * Passes history-change events for the activity's own device to the UI thread and ignores events
 * for other IDs.
 */
package com.tencent.ep.transferui.info

internal class HistoryChangedListener(private val activity: DeviceInfoActivity) : (String) -> Unit {
    override fun invoke(changedId: String) {
        if (changedId == activity.deviceId) {
            activity.runOnUiThread(HistoryChangedRunnable(this))
        }
    }
}
