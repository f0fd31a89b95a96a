/*
 * Listens to remote transfer events for a DataBackupView. Each bindings update is posted to the UI
 * thread to run finishOpenScannerIfNoBoundDevices, and a server connection triggers a request for
 * the bindings list.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl

/**
 * 绑定列表监听：绑定列表更新时在主线程调用 finishOpenScannerIfNoBoundDevices；
 * [onServerConnected] 时拉取绑定列表。
 */
internal class PendingGuideScanListener(
    private val view: DataBackupView,
) : RemoteTransferEventListener() {
    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        view.postOnUiThread {
            view.finishOpenScannerIfNoBoundDevices("onBindingsUpdated size=${bindings.size}")
        }
    }

    override fun onServerConnected() {
        TransferLog.d("DataBackupView", "openScannerIfNoBoundDevices: 信令已连接，queryBindings")
        // Does nothing when no RemoteTransferImpl instance exists.
        RemoteTransferImpl.me?.queryBindings()
    }
}
