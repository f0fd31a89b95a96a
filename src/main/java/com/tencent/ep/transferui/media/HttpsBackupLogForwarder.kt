/*
 * Adapts a plain string callback so each log message reaches the wrapped listener's onLog.
 */
package com.tencent.ep.transferui.media

/** HTTPS 通道透传日志给外层 listener。 */
internal class HttpsBackupLogForwarder(
    private val listener: BackupListener
) : (String) -> Unit {
    override fun invoke(message: String) {
        listener.onLog(message)
    }
}
