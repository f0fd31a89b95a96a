/*
 * Hands the host's consumed flag, with the scanned content, to onHostResult on the UI thread.
 */
package com.tencent.ep.scanner

internal class ScannerActivityDispatchToHostStarted1(private val activity: ScannerActivity, private val content: String) : (Boolean) -> Unit {
    override fun invoke(consumed: Boolean) {
        activity.runOnUiThread { activity.onHostResult(content, consumed) }
    }
}
