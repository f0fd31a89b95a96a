package com.tencent.ep.transfer

import android.net.Uri
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.SendToPhoneFile
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.impl.webrtc.IceCandidate
import com.tencent.ep.transfer.transport.impl.webrtc.InternalSignalingListener
import com.tencent.ep.transfer.transport.impl.webrtc.SdpType
import java.util.Collections
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.PeerConnection

class TransferManager {

    private var listener: TransferListener

    private val signalingClient: SignalingClient

    /**
     * Does nothing with the callback, including a null one.
     */
    @Deprecated(message = "File payload transport moved to HTTPS")
    fun registerFileReceiveCallback(callback: FileReceiveDataCallback?) {
    }

    /** Forwards callbacks to the delegate only while the gate is active. */
    private class ListenerGate(
        private val delegate: TransferListener,
        /** Shared monitor held while a callback runs and while deactivate() waits for in-flight work. */
        private val lock: Any,
    ) : TransferListener {
        /**
         * Read and written only inside synchronized(lock), so no volatile is needed. Once
         * deactivate() clears it, nothing shown sets it back to true.
         */
        private var active = true

        /** 保证同一个线程，不会出现：第一次判断active是true，即将回调，第二次active已经是false了，没必要回调，即原子操作. */
        private fun dispatch(action: TransferListener.() -> Unit) {
            // The delegate runs while the monitor is held, so forwarded callbacks from different
            // threads are serialized. deactivate() also blocks until the running callback returns.
            // JVM monitors are reentrant, so a delegate that calls deactivate() from inside a
            // callback on the same thread does not block itself.
            synchronized(lock) {
                if (active) delegate.action()
            }
        }

        /** Stops future forwarding and waits until the callback that started before this call has returned. */
        fun deactivate() {
            // Taking the same monitor as dispatch() makes this wait for a callback already in
            // progress. After it returns, no further callback reaches the delegate.
            synchronized(lock) {
                active = false
            }
        }

        /**
         * Every override below passes its arguments through dispatch() unchanged. When the gate is
         * inactive, the call is discarded and nothing is queued or replayed.
         */
        override fun onServerConnected() = dispatch { onServerConnected() }

        override fun onServerDisconnected() = dispatch { onServerDisconnected() }

        override fun onWaitingForNetwork() = dispatch { onWaitingForNetwork() }

        override fun onReconnectFailed() = dispatch { onReconnectFailed() }

        override fun onIpUpdate(fromDeviceId: String, ips: List<String>) = dispatch { onIpUpdate(fromDeviceId, ips) }

        override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) =
            dispatch { onDeviceReachabilityChanged(deviceId, reachableIp) }

        override fun receiveAesResult(key: String, value: String) = dispatch { receiveAesResult(key, value) }

        override fun onDeviceOnline(device: DeviceInfo) = dispatch { onDeviceOnline(device) }

        override fun onDeviceOffline(deviceId: String, leftReason: String) = dispatch { onDeviceOffline(deviceId, leftReason) }

        override fun onDeviceListUpdated(devices: List<DeviceInfo>) = dispatch { onDeviceListUpdated(devices) }

        override fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) {
            synchronized(lock) {
                // When the gate is closed, the request is answered with false instead of being
                // dropped, so the requester still gets a result. onResult runs while the monitor
                // is held in both branches.
                if (active) delegate.onConnectionRequest(from, onResult) else onResult(false)
            }
        }

        override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) = dispatch { onDeviceConnected(deviceId, isSuccess) }

        override fun onDeviceDisconnected(deviceId: String) = dispatch { onDeviceDisconnected(deviceId) }

        override fun onFileListReceived(
            fromDeviceId: String,
            batchId: String,
            files: List<FileInfo>,
            instantTransfer: List<String>,
            needTransfer: List<String>
        ) = dispatch { onFileListReceived(fromDeviceId, batchId, files, instantTransfer, needTransfer) }

        override fun onFilePullRequest(fromDeviceId: String, paths: List<String>, files: List<FilePullInfo>) = dispatch { onFilePullRequest(fromDeviceId, paths, files) }

        override fun onFileFinishReceived(
            fromDeviceId: String,
            batchId: String,
            fileStates: List<FileStateInfo>,
            completedCount: Int,
            failedCount: Int,
            totalSize: Long
        ) = dispatch { onFileFinishReceived(fromDeviceId, batchId, fileStates, completedCount, failedCount, totalSize) }

        override fun onFileSendProgress(
            deviceId: String,
            transferId: String,
            sentBytes: Long,
            totalBytes: Long,
            progress: Float
        ) = dispatch { onFileSendProgress(deviceId, transferId, sentBytes, totalBytes, progress) }

        override fun onFileSendComplete(deviceId: String, transferId: String, success: Boolean) = dispatch { onFileSendComplete(deviceId, transferId, success) }

        override fun onFileReceiveStarted(
            fromDeviceId: String,
            transferId: String,
            fileId: String,
            size: Long
        ) = dispatch { onFileReceiveStarted(fromDeviceId, transferId, fileId, size) }

        override fun onFileReceiveProgress(
            fromDeviceId: String,
            transferId: String,
            receivedBytes: Long,
            totalBytes: Long,
            progress: Float
        ) = dispatch { onFileReceiveProgress(fromDeviceId, transferId, receivedBytes, totalBytes, progress) }

        override fun onFileReceiveComplete(
            fromDeviceId: String,
            transferId: String,
            fileId: String,
            success: Boolean
        ) = dispatch { onFileReceiveComplete(fromDeviceId, transferId, fileId, success) }

        override fun onBackupStart(
            fromDeviceId: String,
            backupId: String,
            totalFiles: Int,
            totalSize: Long,
            backupType: String,
            backupPhotoCount: Int,
            backupVideoCount: Int,
            timestamp: Long
        ) = dispatch {
            onBackupStart(fromDeviceId, backupId, totalFiles, totalSize, backupType, backupPhotoCount, backupVideoCount, timestamp)
        }


        override fun onBackupProgress(
            fromDeviceId: String,
            backupId: String,
            completedFiles: Int,
            totalFiles: Int,
            completedSize: Long,
            totalSize: Long,
            progress: Float,
            currentFile: String,
            backupType: String,
            completedPhotoCount: Int,
            completedVideoCount: Int
        ) = dispatch {
            onBackupProgress(
                fromDeviceId,
                backupId,
                completedFiles,
                totalFiles,
                completedSize,
                totalSize,
                progress,
                currentFile,
                backupType,
                completedPhotoCount,
                completedVideoCount
            )
        }

        override fun onBackupComplete(
            fromDeviceId: String,
            backupId: String,
            result: Int,
            errorMessage: String,
            successFiles: Int,
            failedFiles: Int,
            totalSize: Long,
            duration: Long,
            snapshotId: String,
            backupPhotoCount: Int,
            backupVideoCount: Int,
            timestamp: Long,
            backupType: String,
        ) = dispatch {
            onBackupComplete(
                fromDeviceId,
                backupId,
                result,
                errorMessage,
                successFiles,
                failedFiles,
                totalSize,
                duration,
                snapshotId,
                backupPhotoCount,
                backupVideoCount,
                timestamp,
                backupType,
            )
        }

        override fun onError(error: String) = dispatch { onError(error) }

        override fun onRestoreRequest(
            fromDeviceId: String,
            messageId: String,
            snapshotId: String,
            restoreType: String,
            categories: List<String>,
            pathList: List<String>
        ) = dispatch {
            onRestoreRequest(fromDeviceId, messageId, snapshotId, restoreType, categories, pathList)
        }

        override fun onSendToPhone(
            fromDeviceId: String,
            messageId: String,
            sessionId: String,
            target: String,
            totalCount: Int,
            totalSize: Long,
            files: List<SendToPhoneFile>
        ) = dispatch {
            onSendToPhone(fromDeviceId, messageId, sessionId, target, totalCount, totalSize, files)
        }

        override fun onFileMetaRequest(fromDeviceId: String, paths: List<String>, metadata: List<FileMeta>) = dispatch { onFileMetaRequest(fromDeviceId, paths, metadata) }

        override fun onFileDeleteRequest(fromDeviceId: String, paths: List<String>, results: List<DeleteResult>) = dispatch { onFileDeleteRequest(fromDeviceId, paths, results) }

        override fun onMessageReceived(from: String, payload: JSONObject) = dispatch { onMessageReceived(from, payload) }

        override fun onBindingConfirmed(binding: BindingInfo) = dispatch { onBindingConfirmed(binding) }

        override fun onBindingFailed(pcPeerID: String, message: String) = dispatch { onBindingFailed(pcPeerID, message) }

        override fun onBindingsUpdated(bindings: List<BindingInfo>) = dispatch { onBindingsUpdated(bindings) }

        override fun onUnbindSuccess(pcPeerID: String) = dispatch { onUnbindSuccess(pcPeerID) }

        override fun onUnbindFailed(pcPeerID: String, message: String) = dispatch { onUnbindFailed(pcPeerID, message) }

        override fun onConfigUpdated(bindingId: String, config: BindingConfig) = dispatch { onConfigUpdated(bindingId, config) }

        override fun onConfigModified(bindingId: String, config: BindingConfig) = dispatch { onConfigModified(bindingId, config) }

        override fun onConfigModifyFailed(bindingId: String, message: String) = dispatch { onConfigModifyFailed(bindingId, message) }

        override fun onMediaDeletePermissionRequired(uris: List<Uri>) = dispatch { onMediaDeletePermissionRequired(uris) }
    }


    /** Bridges the WebRTC transport's signaling interface onto [signalingClient]. */
    private inner class SignalingAdapter : com.tencent.ep.transfer.transport.impl.webrtc.SignalingClient {
        internal var internalListener: InternalSignalingListener? = null

        init {
            // Runs once per adapter construction and registers this adapter with the outer client.
            // Because it reads the outer signalingClient, that property must already be
            // initialised when the adapter is created.
            signalingClient.setInternalListener(InternalListenerAdapter(this))
        }

        override fun sendConnectionRequest(targetDeviceId: String) {
            signalingClient.requestConnection(targetDeviceId)
        }

        override fun sendConnectionResponse(targetDeviceId: String, agree: Boolean) {
            // A single boolean chooses between the two outbound messages: true sends an accept and
            // false sends a reject.
            if (agree) signalingClient.acceptConnection(targetDeviceId) else signalingClient.rejectConnection(targetDeviceId)
        }

        @Throws(JSONException::class)
        override fun sendIce(targetDeviceId: String, candidate: IceCandidate) {
            // The candidate's three fields are passed through as they are. A JSONException from
            // the client reaches the caller, as declared.
            signalingClient.sendIceCandidate(targetDeviceId, candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex)
        }

        override fun sendSdp(targetDeviceId: String, sdp: String, type: SdpType) {
            // Only OFFER and ANSWER are forwarded. Any other SdpType is ignored and nothing is
            // sent.
            when (type) {
                SdpType.OFFER -> signalingClient.sendOffer(targetDeviceId, sdp)
                SdpType.ANSWER -> signalingClient.sendAnswer(targetDeviceId, sdp)
                else -> Unit
            }
        }

        override fun getAesKey(password: String) {
            signalingClient.getAesKey(password)
        }

        override fun setInternalListener(listener: InternalSignalingListener?) {
            // Replaces any earlier listener. Passing null leaves no listener set.
            this.internalListener = listener
        }
    }

    companion object {

        /**
         * Backed by a WeakHashMap, so an instance leaves the set once it is garbage collected,
         * with no explicit removal. Membership follows TransferManager's equals/hashCode.
         */
        private val LIVE_INSTANCES: MutableSet<TransferManager> =
            Collections.newSetFromMap(WeakHashMap<TransferManager, Boolean>())

        /**
         * A single process-wide factory shared by all instances. It must be assigned before
         * createPeerConnection is called, or that call returns null.
         */
        var peerConnectionCreator: ((PeerConnection.RTCConfiguration, PeerConnection.Observer) -> PeerConnection)? = null // 用来拿创建peerConnetion的方法


        /** Returns a null PeerConnection when no factory has been installed. */
        @JvmStatic
        fun createPeerConnection(
            rtcConfig: PeerConnection.RTCConfiguration,
            observer: PeerConnection.Observer
        ): PeerConnection? {
            // The property is copied into a local once, so a concurrent reassignment between the
            // null check and the call cannot make the call use a null creator.
            val creator = peerConnectionCreator
            if (creator == null) {
                TransferLog.e("TransferManager", "peerConnectionCreator is not set!")
                return null
            }
            return creator(rtcConfig, observer)
        }


        /** Renders the manager instances that are still tracked as live. */
        @JvmStatic
        fun snapshotLiveTransferManagers(): String =
            LIVE_INSTANCES.toList().joinToString(prefix = "[", postfix = "]") { it.toString() }
    }

}
