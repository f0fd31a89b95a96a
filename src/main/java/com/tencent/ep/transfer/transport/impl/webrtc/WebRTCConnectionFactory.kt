/*
 * Builds WebRTC peer connections to other devices through a signaling client, both for the calling
 * side (connect) and for the called side (accept). A signaling listener registered at construction
 * sends responses, SDP and ICE to the ConnectionSession that sessions holds for each device id.
 * While no session exists yet, it parks SDP and ICE in pendingSignaling. Each connect or accept
 * replaces any old session for that device, runs its handshake under a 6000 ms withTimeout, and
 * suspends until the init data channel opens; the session then hands back a WebRTCConnection and
 * is dropped from the map. On any exception the session is cleaned up and a failure result is
 * returned.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

import android.content.Context
import com.tencent.ep.transfer.TransferManager
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.webrtc.DataChannel
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import java.util.concurrent.ConcurrentHashMap

/**
 * WebRTC 连接工厂 - 管理连接的建立、接受、拒绝
 */
internal class WebRTCConnectionFactory(
    private val context: Context,
    private val signalingClient: SignalingClient,
) {
    companion object {
        private const val TAG = "WebRTCConnectionFactory"
        /**
         * ICE server list passed into every RTCConfiguration that the sessions build.
         */
        private val ICE_SERVERS = listOf(
            PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
        )
        /**
         * Label of the single data channel the initiator creates; the answering side keeps only an
         * incoming channel with this label.
         */
        const val INIT_CHANNEL_NAME = "init_channel"
        /**
         * Limit for the whole connect or accept handshake, from the request or response until the
         * init channel opens.
         */
        private const val CONNECTION_TIMEOUT_MS = 6000L // 6秒
    }

    /**
     * Sessions still in handshake, keyed by remote device id; a session is removed once its
     * connection is returned or it fails, so a finished connection is no longer reachable here.
     */
    private val sessions = ConcurrentHashMap<String, ConnectionSession>()
    private var onConnectionRequest: ((fromDeviceId: String) -> Unit)? = null

    /**
     * Signaling that arrives for a device before accept has created its session; accept drains and
     * removes the entry after it builds the PeerConnection.
     */
    private val pendingSignaling = ConcurrentHashMap<String, PendingSignaling>()

    /**
     * Only the latest SDP is kept, because copy replaces it, while ICE candidates accumulate in
     * arrival order.
     */
    private data class PendingSignaling(
        val sdp: Pair<String, SdpType>? = null,
        val iceCandidates: MutableList<IceCandidate> = mutableListOf(),
    )

    /**
     * The listener is registered at construction so that it is in place before any signaling
     * arrives.
     */
    init {
        setupSignalingListener()
    }

    private fun setupSignalingListener() {
        signalingClient.setInternalListener(object : InternalSignalingListener {
            override fun onConnectionRequest(fromDeviceId: String) {
                // A new request resets any cached signaling for that device to an empty entry
                // before the app callback decides to accept or reject.
                pendingSignaling[fromDeviceId] = PendingSignaling()
                onConnectionRequest?.invoke(fromDeviceId)
            }

            override fun onConnectionResponse(fromDeviceId: String, agree: Boolean) {
                // Responses for devices that have no session are dropped.
                sessions[fromDeviceId]?.onConnectionResponse(agree)
            }

            override fun onSdpReceived(fromDeviceId: String, sdp: String, type: SdpType) {
                val session = sessions[fromDeviceId]
                if (session != null) {
                    session.onSdpReceived(sdp, type)
                } else {
                    TransferLog.d(TAG, "[$fromDeviceId] Caching SDP (session not ready)")
                    // The sdp field is a val, so the map entry is replaced by a copy carrying the
                    // new SDP; the copy keeps the same cached candidate list.
                    val pending = pendingSignaling.getOrPut(fromDeviceId) { PendingSignaling() }
                    pendingSignaling[fromDeviceId] = pending.copy(sdp = Pair<String, SdpType>(sdp, type))
                }
            }

            override fun onIceReceived(fromDeviceId: String, candidate: IceCandidate) {
                val session = sessions[fromDeviceId]
                if (session != null) {
                    session.onIceReceived(candidate)
                } else {
                    TransferLog.d(TAG, "[$fromDeviceId] Caching ICE candidate (session not ready)")
                    val pending = pendingSignaling.getOrPut(fromDeviceId) { PendingSignaling() }
                    // The list is mutable and belongs to the entry already in the map, so adding
                    // to it updates the cache in place.
                    pending.iceCandidates.add(candidate)
                }
            }
        })
    }

    /**
     * Called side: builds a non-initiating PeerConnection, tells the requester it agreed, replays
     * cached signaling, then waits for the channel the remote side created to open. Returns
     * success with the connection, or failure with the exception, which includes a timeout after
     * 6000 ms.
     */
    suspend fun accept(fromDeviceId: String): TransferResult<WebRTCConnection> {
        TransferLog.w(TAG, "🔗 [WebRTC] accept START: fromDeviceId=${fromDeviceId.take(8)}..., timeout=${CONNECTION_TIMEOUT_MS}ms, existingSessions=${sessions.size}")
        
        // A leftover session for the same device is closed first, so its callbacks cannot resume
        // the new wait.
        sessions.remove(fromDeviceId)?.cleanup()
        val session = ConnectionSession(fromDeviceId)
        sessions[fromDeviceId] = session

        return try {
            withTimeout(CONNECTION_TIMEOUT_MS) {
                TransferLog.i(TAG, "[WebRTC] Step 1: creating PeerConnection (initiator=false) for ${fromDeviceId.take(8)}...")
                // The PeerConnection must exist before the response is sent, because onSdpReceived
                // ignores SDP while peerConnection is null.
                session.createPeerConnection(isInitiator = false)

                TransferLog.i(TAG, "[WebRTC] Step 2: sending connection response (agree=true) to ${fromDeviceId.take(8)}...")
                signalingClient.sendConnectionResponse(fromDeviceId, true)

                // Cached ICE candidates are applied before the cached offer; setting the offer as
                // remote description then triggers answer creation in onSetSuccess.
                val pending = pendingSignaling.remove(fromDeviceId)
                if (pending != null) {
                    TransferLog.i(TAG, "[WebRTC] Step 3: processing cached signaling for ${fromDeviceId.take(8)}: ${pending.iceCandidates.size} ICE, hasSDP=${pending.sdp != null}")
                    pending.iceCandidates.forEach { session.onIceReceived(it) }
                    pending.sdp?.let { (sdp, type) ->
                        TransferLog.i(TAG, "[WebRTC] Processing cached SDP type=$type for ${fromDeviceId.take(8)}...")
                        session.onSdpReceived(sdp, type)
                    }
                }

                TransferLog.i(TAG, "[WebRTC] Step 4: waiting for DataChannel to open for ${fromDeviceId.take(8)}...")
                // Suspends until the init channel reaches OPEN, ICE fails, or the timeout cancels
                // the wait.
                val connection = session.waitForConnection()
                
                // Removed without cleanup, because the returned WebRTCConnection now uses the same
                // PeerConnection and channel.
                sessions.remove(fromDeviceId)
                TransferLog.w(TAG, "[WebRTC] accept SUCCESS: deviceId=${fromDeviceId.take(8)}...")
                TransferResult.success(connection)
            }
        } catch (e: Exception) {
            // withTimeout throws TimeoutCancellationException, which is an Exception, so a timeout
            // also ends here.
            TransferLog.e(TAG, "[WebRTC] accept FAILED: deviceId=${fromDeviceId.take(8)}..., error=${e.message}, errorType=${e.javaClass.simpleName}", e)
            // Drops the session and the cached signaling for the device together.
            sessions.remove(fromDeviceId)?.cleanup()
            pendingSignaling.remove(fromDeviceId)
            TransferResult.failure(e)
        }
    }

    /**
     * Closes every session still in handshake and forgets all cached signaling; connections
     * already returned are not touched, since they are no longer in sessions.
     */
    fun cleanupAllSessions() {
        sessions.values.forEach { it.cleanup() }
        sessions.clear()
        pendingSignaling.clear()
    }

    fun cleanupSession(deviceId: String) {
        sessions.remove(deviceId)?.cleanup()
        pendingSignaling.remove(deviceId)
    }

    /**
     * Calling side: asks the target for permission, and only on agree builds the initiating
     * PeerConnection, which creates the init channel. It then creates, applies and sends the offer
     * and waits for the channel to open. The answer and the remote ICE reach the session through
     * the signaling listener while waitForConnection is suspended.
     */
    suspend fun connect(targetDeviceId: String): TransferResult<WebRTCConnection> {
        TransferLog.w(TAG, "🔗 [WebRTC] connect START: targetDeviceId=${targetDeviceId.take(8)}..., timeout=${CONNECTION_TIMEOUT_MS}ms, existingSessions=${sessions.size}")
        
        sessions.remove(targetDeviceId)?.cleanup()
        val session = ConnectionSession(targetDeviceId)
        sessions[targetDeviceId] = session

        return try {
            // All steps run inside withTimeout, so a missing response, a missing answer or a
            // channel that never opens ends within 6000 ms.
            withTimeout(CONNECTION_TIMEOUT_MS) {
                TransferLog.i(TAG, "[WebRTC] Step 1: sending connection request to ${targetDeviceId.take(8)}...")
                // Suspends until onConnectionResponse fires for this device; a rejection yields
                // false.
                val response = session.requestConnection()
                if (!response) {
                    TransferLog.w(TAG, "[WebRTC] Connection rejected by ${targetDeviceId.take(8)}...")
                    sessions.remove(targetDeviceId)
                    // return@withTimeout leaves only the timeout block, so this failure becomes
                    // the value of the try expression without reaching the catch.
                    return@withTimeout TransferResult.failure(Exception("Connection rejected"))
                }
                TransferLog.i(TAG, "[WebRTC] Step 1 done: connection request accepted by ${targetDeviceId.take(8)}...")

                TransferLog.i(TAG, "[WebRTC] Step 2: creating PeerConnection (initiator=true) for ${targetDeviceId.take(8)}...")
                session.createPeerConnection(isInitiator = true)

                TransferLog.i(TAG, "[WebRTC] Step 3: creating and sending SDP Offer to ${targetDeviceId.take(8)}...")
                val offer = session.createOffer()
                // The local description is applied before the offer is sent; applying it starts
                // ICE gathering, which feeds onIceCandidate and sends candidates to the target.
                session.setLocalDescription(offer)
                signalingClient.sendSdp(targetDeviceId, offer.description, SdpType.OFFER)
                TransferLog.i(TAG, "[WebRTC] Step 3 done: SDP Offer sent to ${targetDeviceId.take(8)}...")

                TransferLog.i(TAG, "[WebRTC] Step 4: waiting for DataChannel to open for ${targetDeviceId.take(8)}...")
                val connection = session.waitForConnection()
                
                sessions.remove(targetDeviceId)
                TransferLog.w(TAG, "[WebRTC] connect SUCCESS: deviceId=${targetDeviceId.take(8)}...")
                TransferResult.success(connection)
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "[WebRTC] connect FAILED: deviceId=${targetDeviceId.take(8)}..., error=${e.message}, errorType=${e.javaClass.simpleName}, sessionExists=${sessions.containsKey(targetDeviceId)}", e)
            sessions.remove(targetDeviceId)?.cleanup()
            TransferResult.failure(e)
        }
    }

    /** 对外暴露：通过信令服务器获取 AES 密钥 */
    fun getAesKey(password: String) {
        // Forwards to the signaling client and touches no session state.
        signalingClient.getAesKey(password)
    }

    fun reject(fromDeviceId: String) {
        // Declining creates no session, so only the cached signaling for the device is dropped.
        signalingClient.sendConnectionResponse(fromDeviceId, false)
        pendingSignaling.remove(fromDeviceId)
    }

    /**
     * Invoked by the signaling listener after the pending entry is reset; null turns the
     * notifications off.
     */
    fun setOnConnectionRequest(callback: ((fromDeviceId: String) -> Unit)?) {
        onConnectionRequest = callback
    }

    // ==================== ConnectionSession 内部类 ====================

    inner class ConnectionSession(val deviceId: String) {
        /**
         * Set by createPeerConnection and cleared by cleanup; SDP that arrives while it is null is
         * ignored.
         */
        var peerConnection: PeerConnection? = null
        private var initChannel: DataChannel? = null
        private var webRTCConnection: WebRTCConnection? = null
        /**
         * Set only while waitForConnection is suspended; the open callback or
         * failPendingConnection clears it, so these paths resume the continuation at most once.
         */
        private var connectionContinuation: CancellableContinuation<WebRTCConnection>? = null
        /**
         * One-shot handler that holds the resume for requestConnection and is cleared after its
         * first use.
         */
        private var responseCallback: ((Boolean) -> Unit)? = null
        /**
         * Set by waitForConnection and invoked by the init channel observer on OPEN.
         */
        private var dataChannelOpenCallback: (() -> Unit)? = null
        /**
         * Remote candidates received while peerConnection was null; they are flushed once a remote
         * description is set.
         */
        private val pendingIceCandidates = mutableListOf<org.webrtc.IceCandidate>()

        /**
         * Builds a unified-plan PeerConnection through TransferManager, with an observer that
         * forwards local ICE, accepts the init channel on the answering side and reacts to ICE
         * failure. The initiator also creates the ordered init channel itself. Throws if creation
         * returns null, and the caller's catch turns that into a failure.
         */
        fun createPeerConnection(isInitiator: Boolean) {
            val rtcConfig = PeerConnection.RTCConfiguration(ICE_SERVERS).apply {
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            }

            // 通过 TransferManager.createPeerConnection 创建连接
            val observer = object : PeerConnection.Observer {
                override fun onIceCandidate(candidate: org.webrtc.IceCandidate) {
                    // Each locally gathered candidate is converted to the signaling type and sent
                    // at once.
                    signalingClient.sendIce(deviceId, IceCandidate(candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid))
                }

                override fun onDataChannel(channel: DataChannel) {
                    val label = channel.label()
                    TransferLog.d(TAG, "[$deviceId] onDataChannel: $label")
                    // The initiator created its own init channel, so any incoming channel there is
                    // closed, and so is any other label on either side.
                    if (label == INIT_CHANNEL_NAME && !isInitiator) {
                        initChannel = channel
                        setupInitChannelObserver(channel)
                    } else {
                        TransferLog.w(TAG, "[$deviceId] Rejecting unsupported DataChannel: $label")
                        channel.close()
                    }
                }

                override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
                    TransferLog.d(TAG, "[$deviceId] onIceConnectionChange: $newState")
                    when (newState) {
                        // FAILED is the only state that is handled; other ICE states are only
                        // logged.
                        PeerConnection.IceConnectionState.FAILED -> {
                            val conn = webRTCConnection
                            // After waitForConnection has produced a connection, the failure goes
                            // to that connection; before that, the pending wait fails at once
                            // instead of waiting for the timeout.
                            if (conn != null) {
                                // 连接已建立 → 通知 WebRTCConnection
                                TransferLog.w(TAG, "[$deviceId] ICE FAILED（连接已建立）→ 主动断开")
                                conn.notifyIceFailure()
                            } else {
                                // 连接仍在握手阶段 → 主动失败 continuation
                                TransferLog.w(TAG, "[$deviceId] ICE FAILED（握手阶段）→ 快速失败，不再等 30s 超时")
                                failPendingConnection("ICE FAILED during handshake")
                            }
                        }
                        else -> {}
                    }
                }
                override fun onAddStream(stream: MediaStream?) {}
                override fun onSignalingChange(newState: PeerConnection.SignalingState) {}
                override fun onIceConnectionReceivingChange(receiving: Boolean) {}
                override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {}
                override fun onRemoveStream(stream: MediaStream?) {}
                override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {}
                override fun onIceCandidatesRemoved(candidates: Array<out org.webrtc.IceCandidate>?) {}
                override fun onRenegotiationNeeded() {}
            }

            peerConnection = TransferManager.createPeerConnection(rtcConfig, observer)

            if (peerConnection == null) {
                TransferLog.e(TAG, "[WebRTC][Session] createPeerConnection returned null for ${deviceId.take(8)}...")
                throw IllegalStateException("Failed to create PeerConnection")
            }
            
            TransferLog.i(TAG, "[WebRTC][Session] PeerConnection created: deviceId=${deviceId.take(8)}..., initiator=$isInitiator")

            // Only the initiator creates the channel, and ordered = true keeps messages in send
            // order; the answering side receives it through onDataChannel.
            if (isInitiator) {
                val init = DataChannel.Init().apply { ordered = true }
                initChannel = peerConnection?.createDataChannel(INIT_CHANNEL_NAME, init)
                TransferLog.i(TAG, "[WebRTC][Session] init_channel created: deviceId=${deviceId.take(8)}..., state=${initChannel?.state()}")
                initChannel?.let { setupInitChannelObserver(it) }
            }
        }

        /** 主动失败 pending continuation（ICE FAILED 握手阶段用） */
        private fun failPendingConnection(reason: String) {
            // Returns silently if nothing is waiting; both fields are cleared first so a later
            // OPEN cannot also resume the continuation.
            val cont = connectionContinuation ?: return
            connectionContinuation = null
            dataChannelOpenCallback = null
            // isActive prevents resuming a continuation that was already cancelled, for example by
            // the timeout.
            if (cont.isActive) cont.resumeWithException(Exception(reason))
        }

        fun onConnectionResponse(agree: Boolean) {
            TransferLog.i(TAG, "[WebRTC][Session] onConnectionResponse: deviceId=${deviceId.take(8)}..., agree=$agree")
            responseCallback?.invoke(agree)
            responseCallback = null
        }

        fun onSdpReceived(sdp: String, type: SdpType) {
            // The factory caches SDP in pendingSignaling only while no session exists, so SDP that
            // reaches a session before its PeerConnection exists is lost here.
            val conn = peerConnection ?: return
            val sessionDescType = when (type) {
                SdpType.OFFER -> org.webrtc.SessionDescription.Type.OFFER
                SdpType.ANSWER -> org.webrtc.SessionDescription.Type.ANSWER
            }
            val sessionDesc = org.webrtc.SessionDescription(sessionDescType, sdp)

            conn.setRemoteDescription(object : SdpObserver {
                override fun onSetSuccess() {
                    TransferLog.d(TAG, "[$deviceId] setRemoteDescription success")
                    // Buffered candidates are added only after the remote description has been
                    // applied successfully.
                    for (candidate in pendingIceCandidates) {
                        conn.addIceCandidate(candidate)
                    }
                    pendingIceCandidates.clear()
                    // An offer means this side is the answerer and must reply; an answer completes
                    // the initiator's negotiation.
                    if (type == SdpType.OFFER) {
                        createAndSendAnswer()
                    }
                }
                // This failure is only logged; the wait for the channel then ends through the
                // timeout or an ICE failure.
                override fun onSetFailure(error: String?) {
                    TransferLog.e(TAG, "[$deviceId] setRemoteDescription failed: $error")
                }
                override fun onCreateSuccess(sdp: org.webrtc.SessionDescription?) {}
                override fun onCreateFailure(error: String?) {}
            }, sessionDesc)
        }

        fun onIceReceived(candidate: IceCandidate) {
            val iceCandidate = org.webrtc.IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)
            val conn = peerConnection
            if (conn != null) {
                conn.addIceCandidate(iceCandidate)
            } else {
                pendingIceCandidates.add(iceCandidate)
            }
        }

        /**
         * Creates an answer, applies it as local description, and sends it only after that
         * succeeds, so the remote side receives only an answer this side has already applied.
         */
        private fun createAndSendAnswer() {
            val conn = peerConnection ?: return
            conn.createAnswer(object : SdpObserver {
                override fun onCreateSuccess(sdp: org.webrtc.SessionDescription) {
                    conn.setLocalDescription(object : SdpObserver {
                        override fun onSetSuccess() {
                            signalingClient.sendSdp(deviceId, sdp.description, SdpType.ANSWER)
                        }
                        override fun onSetFailure(error: String?) {}
                        override fun onCreateSuccess(sdp: org.webrtc.SessionDescription?) {}
                        override fun onCreateFailure(error: String?) {}
                    }, sdp)
                }
                override fun onCreateFailure(error: String?) {
                    TransferLog.e(TAG, "[$deviceId] createAnswer failed: $error")
                }
                override fun onSetSuccess() {}
                override fun onSetFailure(error: String?) {}
            }, MediaConstraints())
        }

        /**
         * Stores the resume in responseCallback before sending, so a fast response is not missed;
         * the coroutine stays suspended until the response arrives or the timeout cancels it.
         */
        suspend fun requestConnection(): Boolean = suspendCancellableCoroutine { cont ->
            TransferLog.i(TAG, "[WebRTC][Session] requestConnection: sending request to ${deviceId.take(8)}...")
            responseCallback = { agree -> cont.resume(agree) }
            signalingClient.sendConnectionRequest(deviceId)
        }

        /**
         * Turns the callback-based createOffer into a suspend call; on failure it resumes with an
         * exception, which ends connect through its catch.
         */
        suspend fun createOffer(): org.webrtc.SessionDescription {
            val conn = peerConnection ?: throw Exception("PeerConnection is null")
            TransferLog.i(TAG, "[WebRTC][Session] createOffer: deviceId=${deviceId.take(8)}...")
            return suspendCancellableCoroutine { cont ->
                conn.createOffer(object : SdpObserver {
                    override fun onCreateSuccess(sdp: org.webrtc.SessionDescription) {
                        TransferLog.i(TAG, "[WebRTC][Session] createOffer success: deviceId=${deviceId.take(8)}..., sdpLen=${sdp.description.length}")
                        cont.resume(sdp)
                    }
                    override fun onCreateFailure(error: String?) {
                        TransferLog.e(TAG, "[WebRTC][Session] createOffer failed: deviceId=${deviceId.take(8)}..., error=$error")
                        cont.resumeWithException(Exception("createOffer failed: $error"))
                    }
                    override fun onSetSuccess() {}
                    override fun onSetFailure(error: String?) {}
                }, MediaConstraints())
            }
        }

        /**
         * Same pattern for setLocalDescription: it resumes with Unit on success or throws on
         * failure.
         */
        suspend fun setLocalDescription(sdp: org.webrtc.SessionDescription) {
            val conn = peerConnection ?: throw Exception("PeerConnection is null")
            TransferLog.i(TAG, "[WebRTC][Session] setLocalDescription: deviceId=${deviceId.take(8)}...")
            return suspendCancellableCoroutine { cont ->
                conn.setLocalDescription(object : SdpObserver {
                    override fun onSetSuccess() {
                        TransferLog.i(TAG, "[WebRTC][Session] setLocalDescription success: deviceId=${deviceId.take(8)}...")
                        cont.resume(Unit)
                    }
                    override fun onSetFailure(error: String?) {
                        TransferLog.e(TAG, "[WebRTC][Session] setLocalDescription failed: deviceId=${deviceId.take(8)}..., error=$error")
                        cont.resumeWithException(Exception("setLocalDescription failed: $error"))
                    }
                    override fun onCreateSuccess(p0: org.webrtc.SessionDescription?) {}
                    override fun onCreateFailure(error: String?) {}
                }, sdp)
            }
        }

        /**
         * Registers the continuation and an open callback, then checks once whether the channel is
         * already OPEN, since the OPEN state change may have fired before the callback existed.
         * Resumes with a WebRTCConnection built from the init channel and the PeerConnection, or
         * with an exception if either has been cleared.
         */
        suspend fun waitForConnection(): WebRTCConnection = suspendCancellableCoroutine { cont ->
            TransferLog.i(TAG, "[WebRTC][Session] waitForConnection: deviceId=${deviceId.take(8)}..., initChannelState=${initChannel?.state()}")
            connectionContinuation = cont
            dataChannelOpenCallback = callback@{
                // 先把可变属性读入局部变量，之后只使用局部变量
                val localInitChannel = initChannel
                val localPeerConnection = peerConnection
                // The identity check under the session lock lets only the callback for this exact
                // continuation resume it, and only once, even if the observer and the immediate
                // check both invoke it.
                synchronized(this@ConnectionSession) {
                    if (connectionContinuation !== cont) return@callback
                    connectionContinuation = null
                }
                if (localInitChannel != null && localPeerConnection != null) {
                    TransferLog.i(TAG, "[WebRTC][Session] DataChannel OPEN, creating WebRTCConnection: deviceId=${deviceId.take(8)}...")
                    val webRTCConn = WebRTCConnection(localInitChannel, localPeerConnection, deviceId)
                    // Stored so that later ICE FAILED events go to the connection instead of
                    // failing the handshake.
                    webRTCConnection = webRTCConn
                    cont.resume(webRTCConn)
                } else {
                    TransferLog.e(TAG, "[WebRTC][Session] DataChannel open but initChannel=${localInitChannel != null}, peerConnection=${localPeerConnection != null} for ${deviceId.take(8)}...")
                    cont.resumeWithException(Exception("InitChannel or PeerConnection is null"))
                }
                dataChannelOpenCallback = null
            }
            // 注册回调后再检查一次，通道可能已经打开
            if (initChannel?.state() == DataChannel.State.OPEN) {
                TransferLog.i(TAG, "[WebRTC][Session] initChannel already OPEN, invoking callback immediately for ${deviceId.take(8)}...")
                dataChannelOpenCallback?.invoke()
            }
        }

        /**
         * Only OPEN is acted on; a closing or closed channel does not resume the wait, which then
         * ends through an ICE failure or the timeout.
         */
        private fun setupInitChannelObserver(channel: DataChannel) {
            channel.registerObserver(object : DataChannel.Observer {
                override fun onStateChange() {
                    TransferLog.d(TAG, "[$deviceId] Init channel state: ${channel.state()}")
                    if (channel.state() == DataChannel.State.OPEN) {
                        dataChannelOpenCallback?.invoke()
                    }
                }
                override fun onBufferedAmountChange(previousAmount: Long) {}
                override fun onMessage(buffer: DataChannel.Buffer) {}
            })
        }

        /**
         * Unregisters and closes the init channel, closes the PeerConnection, and resets the
         * fields. Each close has its own catch, so one failure does not skip the next step. The
         * outer catch still lets the trailing field resets run.
         */
        fun cleanup() {
            try {
                initChannel?.let {
                    try {
                        it.unregisterObserver()
                    } catch (e: Exception) {
                        TransferLog.w(TAG, "[$deviceId] Error unregistering observer: ${e.message}")
                    }
                }
                initChannel?.let {
                    try {
                        it.close()
                    } catch (e: Exception) {
                        TransferLog.w(TAG, "[$deviceId] Error closing channel: ${e.message}")
                    }
                }
                initChannel = null

                peerConnection?.let {
                    try {
                        it.close()
                    } catch (e: Exception) {
                        TransferLog.w(TAG, "[$deviceId] Error closing peer connection: ${e.message}")
                    }
                }
                peerConnection = null
            } catch (e: Exception) {
                TransferLog.w(TAG, "[$deviceId] Error during cleanup: ${e.message}")
            }

            webRTCConnection = null
            pendingIceCandidates.clear()
            responseCallback = null
            dataChannelOpenCallback = null
        }
    }
}
