package com.tencent.ep.transferui.main

internal class ServerDisconnectedAction(
    private val listener: DeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        // Reloads devices after the server disconnects.
        listener.view.loadDevices()
    }
}
