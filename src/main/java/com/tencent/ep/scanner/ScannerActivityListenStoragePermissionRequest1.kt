/*
 * Suspends while the storage-permission request flow is collected, storing each request's id
 * before handling it.
 */
package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog
import kotlinx.coroutines.flow.collect

internal suspend fun ScannerActivity.listenStoragePermissionRequest() {
    ScannerPermissionBus.requestFlow.collect { ev ->
        TransferLog.i("ScannerActivity", "[bus] received storage request id=${ev.requestId}, handler=${activeConnectionHandler != null}")
        // The id is saved before handling, and each newer event overwrites it.
        pendingStoragePermissionRequestId = ev.requestId
        handleStoragePermissionRequest()
    }
}
