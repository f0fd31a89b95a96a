/*
 * Reacts to the offline event by reloading the view's device list.
 */
package com.tencent.ep.transferui.main

internal class DeviceOfflineAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        listener.view.loadDevices()
    }
}
