/*
 * Reloads the view's device list whenever a reachability change is reported.
 */
package com.tencent.ep.transferui.main

internal class DeviceReachabilityChangedAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        listener.view.loadDevices()
    }
}
