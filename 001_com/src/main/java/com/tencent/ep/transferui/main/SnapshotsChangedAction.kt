package com.tencent.ep.transferui.main

internal class SnapshotsChangedAction(
    private val listener: DeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        // Reloads devices when snapshots change.
        listener.view.loadDevices()
    }
}
