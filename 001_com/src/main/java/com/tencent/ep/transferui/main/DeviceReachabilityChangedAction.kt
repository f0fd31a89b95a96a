package com.tencent.ep.transferui.main

internal class DeviceReachabilityChangedAction(
    private val listener: DeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        // Reloads devices when reachability changes.
        listener.view.loadDevices()
    }
}
