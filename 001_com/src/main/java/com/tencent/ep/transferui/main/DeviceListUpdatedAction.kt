package com.tencent.ep.transferui.main

internal class DeviceListUpdatedAction(
    private val listener: DeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        // Reloads devices when the device list changes.
        listener.view.loadDevices()
    }
}
