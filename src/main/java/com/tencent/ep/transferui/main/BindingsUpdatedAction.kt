/*
 * Reloads the view's device list after bindings change, then calls
 * finishOpenScannerIfNoBoundDevices, but only while a guide scan source is pending.
 */
package com.tencent.ep.transferui.main

internal class BindingsUpdatedAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        listener.view.loadDevices()
        if (listener.view.pendingGuideScanSource != null) {
            listener.view.finishOpenScannerIfNoBoundDevices("deviceEventListener.onBindingsUpdated")
        }
    }
}
