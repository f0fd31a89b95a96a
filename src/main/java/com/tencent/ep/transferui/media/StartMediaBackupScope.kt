package com.tencent.ep.transferui.media

/**
 * State of one startMediaBackup call that its round listener ([RoundBackupListener]) reads: the
 * manager that runs the backup and the caller's listener the events are passed on to.
 */
internal class StartMediaBackupScope(
    val manager: MediaBackupManager,
    val outerListener: BackupListener,
)
