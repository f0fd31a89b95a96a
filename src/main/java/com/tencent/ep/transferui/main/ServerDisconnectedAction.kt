/*
 * Reloads the view's device list when the server connection is reported down.
 */
package com.tencent.ep.transferui.main

internal class ServerDisconnectedAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        listener.view.loadDevices()
    }
}
