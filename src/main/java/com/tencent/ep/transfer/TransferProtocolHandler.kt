/*
 * Receives control messages from a peer device through the ControlMessageHandler callbacks and
 * routes each one to the shared TransferManager. Every callback logs the message first.
 * File-related requests are handed to a manager handler launched on Dispatchers.IO. Backup, IP,
 * restore and send-to-phone events are forwarded field by field to the manager's listener on
 * Dispatchers.Main. All work is launched in manager.scope, so each callback returns without
 * waiting for the handling. Delete, restore and send-to-phone callbacks first cancel any deferred
 * control disconnect for the sender, synchronously and before launching.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.BackupCompleteMessage
import com.tencent.ep.transfer.protocol.BackupProgressMessage
import com.tencent.ep.transfer.protocol.BackupStartMessage
import com.tencent.ep.transfer.protocol.ControlMessageHandler
import com.tencent.ep.transfer.protocol.FileDeleteMessage
import com.tencent.ep.transfer.protocol.FileListMessage
import com.tencent.ep.transfer.protocol.FileMetaMessage
import com.tencent.ep.transfer.protocol.FilePullMessage
import com.tencent.ep.transfer.protocol.IpUpdateMessage
import com.tencent.ep.transfer.protocol.RestoreRequestMessage
import com.tencent.ep.transfer.protocol.SendFileFinishMessage
import com.tencent.ep.transfer.protocol.SendFileListMessage
import com.tencent.ep.transfer.protocol.SendToPhoneMessage
import com.tencent.ep.transfer.protocol.UpdateTokenMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own beyond the manager reference, so all effects depend on the manager's
 * scope, deviceManager and listener.
 */
internal class TransferProtocolHandler(
    private val manager: TransferManager,
) : ControlMessageHandler {
    override fun onSendFileList(fromDeviceId: String, message: SendFileListMessage) {
        TransferLog.d(
            "TransferManager",
            "Received file list from $fromDeviceId, batchId=${message.batchId}, files=${message.files.size}"
        )
        // Handling runs in a coroutine so the callback thread is not blocked by file work.
        // Dispatchers.IO is a pool, so this handler and the one launched by onSendFileFinish may
        // run concurrently; no ordering between them is imposed here.
        manager.scope.launch(Dispatchers.IO) {
            manager.handleReceivedFileList(fromDeviceId, message)
        }
    }

    override fun onSendFileFinish(fromDeviceId: String, message: SendFileFinishMessage) {
        TransferLog.d(
            "TransferManager",
            "Received file finish from $fromDeviceId, batchId=${message.batchId}"
        )
        manager.scope.launch(Dispatchers.IO) {
            manager.handleReceivedFileFinish(fromDeviceId, message)
        }
    }

    override fun onUpdateToken(fromDeviceId: String, message: UpdateTokenMessage) {
        // Only delegates to the interface's default behaviour; unlike the other callbacks, nothing
        // is logged or forwarded here.
        super.onUpdateToken(fromDeviceId, message)
    }

    override fun onBackupStart(fromDeviceId: String, message: BackupStartMessage) {
        TransferLog.d(
            "TransferManager",
            "Received backup start from $fromDeviceId, backupId=${message.backupId}"
        )
        // The listener is read inside the coroutine, on the Main dispatcher, not when the message
        // arrives. If no listener is set at that moment, the event is silently dropped.
        manager.scope.launch(Dispatchers.Main) {
            manager.listener?.onBackupStart(
                fromDeviceId,
                message.backupId,
                message.totalFiles,
                message.totalSize,
                message.backupType,
                message.backupPhotoCount,
                message.backupVideoCount,
                message.timestamp
            )
        }
    }

    override fun onBackupProgress(fromDeviceId: String, message: BackupProgressMessage) {
        TransferLog.d(
            "TransferManager",
            "Received backup progress from $fromDeviceId, progress=${message.progress}%"
        )
        manager.scope.launch(Dispatchers.Main) {
            // The positional arguments must stay in the listener's parameter order; only the photo
            // and video counts are passed by name.
            manager.listener?.onBackupProgress(
                fromDeviceId, message.backupId,
                message.completedFiles, message.totalFiles,
                message.completedSize, message.totalSize,
                message.progress, message.currentFile, message.backupType,
                completedPhotoCount = message.completedPhotoCount,
                completedVideoCount = message.completedVideoCount
            )
        }
    }

    override fun onBackupComplete(fromDeviceId: String, message: BackupCompleteMessage) {
        TransferLog.d(
            "TransferManager",
            "Received backup complete from $fromDeviceId, result=${message.result}"
        )
        manager.scope.launch(Dispatchers.Main) {
            // Every field of the complete message is passed through unchanged, including
            // errorMessage, so interpreting result is left to the listener.
            manager.listener?.onBackupComplete(
                fromDeviceId, message.backupId, message.result, message.errorMessage,
                message.successFiles, message.failedFiles, message.totalSize, message.duration,
                message.snapshotId, message.backupPhotoCount, message.backupVideoCount,
                message.timestamp, message.backupType
            )
        }
    }

    override fun onFileDelete(fromDeviceId: String, message: FileDeleteMessage) {
        TransferLog.d(
            "TransferManager",
            "Received file delete request from $fromDeviceId, paths=${message.paths.size}"
        )
        // The cancel runs on the calling thread before the launch, so a pending disconnect is
        // stopped even if the delete handling has not started yet. The string tags which kind of
        // message caused the cancel.
        manager.cancelDeferredControlDisconnect(fromDeviceId, "new_file_delete")
        manager.scope.launch(Dispatchers.IO) {
            manager.handleFileDeleteRequest(fromDeviceId, message)
        }
    }

    override fun onFileList(fromDeviceId: String, message: FileListMessage) {
        TransferLog.d(
            "TransferManager",
            "Received file list request from $fromDeviceId, path=${message.path}"
        )
        manager.scope.launch(Dispatchers.IO) {
            manager.handleFileListRequest(fromDeviceId, message)
        }
    }

    override fun onFileMeta(fromDeviceId: String, message: FileMetaMessage) {
        TransferLog.d(
            "TransferManager",
            "Received file meta request from $fromDeviceId, paths=${message.paths.size}"
        )
        manager.scope.launch(Dispatchers.IO) {
            manager.handleFileMetaRequest(fromDeviceId, message)
        }
    }

    override fun onFilePull(fromDeviceId: String, message: FilePullMessage) {
        TransferLog.d(
            "TransferManager",
            "Received file pull request from $fromDeviceId, paths=${message.paths.size}"
        )
        manager.scope.launch(Dispatchers.IO) {
            manager.handleFilePullRequest(fromDeviceId, message)
        }
    }

    override fun onIpUpdate(fromDeviceId: String, message: IpUpdateMessage) {
        TransferLog.i(
            "TransferManager",
            "[ip_update] Received from ${fromDeviceId}: ${message.ips}",
        )

        // The IP list is updated synchronously, before the listener is notified. A null result
        // means no device with this id is known; in that case only a warning is logged.
        val deviceUpdated = manager.deviceManager.updateDeviceIpList(fromDeviceId, message.ips)
        if (deviceUpdated == null) {
            TransferLog.w(
                "TransferManager",
                "[ip_update] device $fromDeviceId not found, listener still notified",
            )
        }

        // The listener gets the raw IP list from the message whether or not the device record was
        // updated. For example, an unknown sender still produces an onIpUpdate call.
        manager.scope.launch(Dispatchers.Main) {
            manager.listener?.onIpUpdate(fromDeviceId, message.ips)
        }
    }

    override fun onRestoreRequest(fromDeviceId: String, message: RestoreRequestMessage) {
        TransferLog.d(
            "TransferManager",
            "Received restore request from $fromDeviceId, snapshotId=${message.snapshotId}, " +
                "restoreType=${message.restoreType}, pathList=${message.pathList}"
        )
        // Same ordering as in onFileDelete: the deferred disconnect is cancelled before the
        // listener is told about the request, with its own reason tag.
        manager.cancelDeferredControlDisconnect(fromDeviceId, "new_restore_request")
        manager.scope.launch(Dispatchers.Main) {
            manager.listener?.onRestoreRequest(
                fromDeviceId,
                message.id,
                message.snapshotId,
                message.restoreType,
                message.categories,
                message.pathList,
            )
        }
    }

    override fun onSendToPhone(fromDeviceId: String, message: SendToPhoneMessage) {
        TransferLog.d(
            "TransferManager",
            "Received send_to_phone from $fromDeviceId, sessionId=${message.sessionId}, count=${message.totalCount}, size=${message.totalSize}"
        )
        // Cancelled before the listener is notified, so the control link is not torn down while
        // the phone prepares to receive totalCount files.
        manager.cancelDeferredControlDisconnect(fromDeviceId, "new_send_to_phone")
        manager.scope.launch(Dispatchers.Main) {
            manager.listener?.onSendToPhone(
                fromDeviceId,
                message.id,
                message.sessionId,
                message.target,
                message.totalCount,
                message.totalSize,
                message.files,
            )
        }
    }
}
