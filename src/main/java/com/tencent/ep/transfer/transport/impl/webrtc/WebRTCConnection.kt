/*
 * Wraps one data channel and its peer connection as a byte-message connection. Outgoing payloads
 * go into a bounded queue that one coroutine drains onto the channel, and incoming buffers are
 * copied and handed to a ConnectionListener. Call start before send will succeed, because start
 * sets the listener, marks the connection running, registers the observer and launches the send
 * loop. Channel closing, a failed send and notifyIceFailure each report onDisconnect and then call
 * close, which tears everything down only on its first call.
 */
package com.tencent.ep.transfer.transport.impl.webrtc

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.transport.impl.ConnectionListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.webrtc.DataChannel
import org.webrtc.PeerConnection
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

class WebRTCConnection(
    private val initChannel: DataChannel,
    val peerConnection: PeerConnection,
    private val connectionId: String
) {
    
    /**
     * Bounded at 1000 payloads, so send suspends while the queue is full and slows callers down.
     */
    private val sendChannel = Channel<ByteArray>(SEND_QUEUE_CAPACITY)
    
    /**
     * Conflated, so a burst of buffered-amount callbacks becomes a single wake-up for the waiting
     * send loop.
     */
    private val bufferChanged = Channel<Unit>(Channel.CONFLATED)
    
    /**
     * Set true by start and cleared by close; getAndSet in close makes teardown happen once.
     */
    private val isRunning = AtomicBoolean(false)
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var sendJob: Job? = null
    private var listener: ConnectionListener? = null
    
    val id: String
        get() = connectionId
    
    private fun setupInitChannelObserver() {
        initChannel.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(previousAmount: Long) {
                // trySend does not suspend, so the observer callback returns at once.
                bufferChanged.trySend(Unit)
            }
            
            override fun onStateChange() {
                val state = initChannel.state()

                TransferLog.d(TAG, "[$connectionId] Init channel state: $state")
                
                // Both CLOSING and CLOSED end the connection, reporting disconnect before
                // teardown.
                if (state == DataChannel.State.CLOSED || state == DataChannel.State.CLOSING) {
                    listener?.onDisconnect()
                    close()
                }
            }
            
            override fun onMessage(buffer: DataChannel.Buffer) {
                val data = buffer.data
                // Copies the remaining bytes into a new array, so the listener gets data that does
                // not depend on the buffer.
                val bytes = ByteArray(data.remaining())
                data.get(bytes)
                listener?.onMessage(bytes)
            }
        })
    }
    
    private fun startSendLoop() {
        sendJob = scope.launch {
            // Sends payloads one at a time in queue order until sendChannel is closed.
            for (data in sendChannel) {
                try {
                    // Sent as binary; a false return while the channel is open waits for the buffer
                    // to change and retries, otherwise it is treated as a failed send.
                    while (!initChannel.send(DataChannel.Buffer(ByteBuffer.wrap(data), true))) {
                        if (initChannel.state() != DataChannel.State.OPEN) {
                            throw RuntimeException("DataChannel send returned false")
                        }
                        // Suspends until onBufferedAmountChange signals, then retries the same
                        // payload.
                        bufferChanged.receive()
                    }
                } catch (e: Exception) {
                    // Once close has cleared isRunning, the failure comes from teardown and is not
                    // reported.
                    if (isRunning.get()) {
                        listener?.onError(e.message ?: "Send failed")
                        listener?.onDisconnect()
                        close()
                    }
                    // Stops the loop, so any payloads still queued are dropped.
                    break
                }
            }
        }
    }
    
    /**
     * Success only means the payload was queued, not delivered. Cancellation is rethrown so it
     * propagates, while a send on a queue closed by close becomes a failure result.
     */
    suspend fun send(data: ByteArray): TransferResult<Unit> {
        if (!isRunning.get()) {
            return TransferResult.failure(IllegalStateException("Connection closed"))
        }
        
        return try {
            sendChannel.send(data)
            TransferResult.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            TransferResult.failure(e)
        }
    }
    
    fun start(listener: ConnectionListener) {
        this.listener = listener
        isRunning.set(true)
        setupInitChannelObserver()
        startSendLoop()
        
        TransferLog.d(TAG, "[$connectionId] Connection started")
    }
    
    fun close() {
        // Only the first caller gets true here; later or concurrent calls return immediately.
        if (!isRunning.getAndSet(false)) {
            return
        }
        
        TransferLog.d(TAG, "[$connectionId] Closing connection")
        
        // Closing the queue first makes senders still waiting on it fail instead of hanging.
        sendChannel.close()
        sendJob?.cancel()
        
        // Also ends a send loop suspended in bufferChanged.receive.
        scope.cancel()
        
        // Each resource has its own try, so one failing step does not skip the rest.
        try {
            try {
                initChannel.unregisterObserver()
            } catch (e: Exception) {
                TransferLog.w(TAG, "[$connectionId] Error unregistering init observer: ${e.message}")
            }
            
            try {
                initChannel.close()
            } catch (e: Exception) {
                TransferLog.w(TAG, "[$connectionId] Error closing init channel: ${e.message}")
            }
            
            try {
                peerConnection.close()
            } catch (e: Exception) {
                TransferLog.w(TAG, "[$connectionId] Error closing peer connection: ${e.message}")
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "[$connectionId] Error during close: ${e.message}")
        }
        
        TransferLog.d(TAG, "[$connectionId] Connection closed")
    }
    
    fun isRunning(): Boolean = isRunning.get()
    
    /**
     * Ignored once closed, so a late ICE failure does not report a second disconnect.
     */
    fun notifyIceFailure() {
        if (!isRunning.get()) {
            return
        }
        
        TransferLog.w(TAG, "[$connectionId] ICE FAILED")
        listener?.onDisconnect()
        close()
    }
    
    companion object {
        private const val TAG = "WebRTCConnection"
        private const val SEND_QUEUE_CAPACITY = 1000
        private const val LOG_MESSAGE_DETAIL = false
    }
}
