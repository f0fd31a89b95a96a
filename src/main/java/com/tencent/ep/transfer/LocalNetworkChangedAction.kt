package com.tencent.ep.transfer

// Refreshes the local device and re-checks reachability of all devices after a network change.
internal class LocalNetworkChangedAction(
    private val manager: TransferManager,
) {
    /**
     * Refreshes the local device first, then re-checks every device's reachability; both run on
     * the caller's thread.
     */
    fun run() {
        manager.deviceManager.refreshLocalDevice()
        manager.deviceManager.refreshAllDevicesReachability(true)
    }
}
