/*
 * Adapts an Int callback so each scanned-file count reaches the listener's onScanProgress
 * unchanged.
 */
package com.tencent.ep.transferui.media

/** 把扫描进度回调原样转发给外层 listener。 */
internal class ScanProgressForwarder(
    private val listener: BackupListener
) : (Int) -> Unit {
    override fun invoke(scannedFiles: Int) {
        listener.onScanProgress(scannedFiles)
    }
}
