/*
 * Forwards the scanner result, with the context the scanner was started from, to
 * DataBackupView.handleScanResult, passing the action's afterSetup callback along.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import com.tencent.ep.scanner.ScannerActivity

internal class OpenScannerResultCallback(
    private val runnable: OpenScannerPostRunnable,
    private val scannerContext: Context
) : Function1<ScannerActivity.Result, Unit> {

    override fun invoke(result: ScannerActivity.Result) {
        DataBackupView.handleScanResult(scannerContext, result, runnable.action.afterSetup)
    }
}
