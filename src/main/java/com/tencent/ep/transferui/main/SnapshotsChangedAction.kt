/*
 * Reloads the view's device list whenever the snapshots are reported changed.
 */
package com.tencent.ep.transferui.main

internal class SnapshotsChangedAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        listener.view.loadDevices()
    }
}
