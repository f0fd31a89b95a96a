/*
 * Declares the callbacks for incoming control messages, one per message type, each given the
 * sender's device id and the message. Implementers must supply the first six; the rest default to
 * doing nothing.
 */
package com.tencent.ep.transfer.protocol

interface ControlMessageHandler {
    fun onFilePull(fromDeviceId: String, message: FilePullMessage)
    fun onFileList(fromDeviceId: String, message: FileListMessage)
    fun onFileMeta(fromDeviceId: String, message: FileMetaMessage)
    fun onSendFileList(fromDeviceId: String, message: SendFileListMessage)
    fun onSendFileFinish(fromDeviceId: String, message: SendFileFinishMessage)
    fun onFileDelete(fromDeviceId: String, message: FileDeleteMessage)
    /**
     * This and each later callback has an empty default body, so implementers may override only
     * the types they handle.
     */
    fun onIpUpdate(fromDeviceId: String, message: IpUpdateMessage) {}
    fun onBackupStart(fromDeviceId: String, message: BackupStartMessage) {}
    fun onBackupProgress(fromDeviceId: String, message: BackupProgressMessage) {}
    fun onBackupComplete(fromDeviceId: String, message: BackupCompleteMessage) {}
    fun onRestoreRequest(fromDeviceId: String, message: RestoreRequestMessage) {}
    fun onUpdateToken(fromDeviceId: String, message: UpdateTokenMessage) {}
    fun onSendToPhone(fromDeviceId: String, message: SendToPhoneMessage) {}
}
