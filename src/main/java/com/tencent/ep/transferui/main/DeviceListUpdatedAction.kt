/*
 * Reloads the view's device list whenever the device list is reported updated.
 */
package com.tencent.ep.transferui.main

internal class DeviceListUpdatedAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        listener.view.loadDevices()
    }
}
