/*
 * Reacts to the online event by reloading the view's device list.
 */
package com.tencent.ep.transferui.main

internal class DeviceOnlineAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        listener.view.loadDevices()
    }
}
