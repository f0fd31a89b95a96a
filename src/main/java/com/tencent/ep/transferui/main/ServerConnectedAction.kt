/*
 * Reloads the view's device list when the server connection is reported up.
 */
package com.tencent.ep.transferui.main

internal class ServerConnectedAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        listener.view.loadDevices()
    }
}
