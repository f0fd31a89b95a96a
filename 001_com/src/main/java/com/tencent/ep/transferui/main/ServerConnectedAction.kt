package com.tencent.ep.transferui.main

internal class ServerConnectedAction(
    private val listener: DeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        // Reloads devices after the server connects.
        listener.view.loadDevices()
    }
}
