/*
 * Adapts the progress callback so each update is stored as the manager's last progress before the
 * outer listener sees it.
 */
package com.tencent.ep.transferui.media

/**
 * HTTPS 通道备份进度回调：
 *   1) 写入 [MediaBackupManager.sLastProgress]；
 *   2) 再透传给外层 [listener]。
 */
internal class HttpsBackupProgressForwarder(
    private val listener: BackupListener
) : (BackupProgressInfo) -> Unit {
    override fun invoke(progressInfo: BackupProgressInfo) {
        // Assigned first, so anything reading sLastProgress during the listener call already sees
        // this update.
        MediaBackupManager.sLastProgress = progressInfo
        listener.onBackupProgress(progressInfo)
    }
}
