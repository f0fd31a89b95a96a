package com.tencent.ep.transfer.transport.impl

import com.tencent.ep.transfer.log.TransferLog
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Provides UDP reachability probing between peers, with a responder mechanism.
 *
 * The sender:
 * 1. Sends a UDP probe to the peer's IP on the probe port
 * 2. If a response is received, the peer is reachable
 *
 * The responder:
 * 1. Listens for UDP probe packets on PROBE_PORT
 * 2. Responds to each probe to confirm it is reachable
 */
object NetworkProbe {

    private const val TAG = "NetworkProbe"
    private const val DEFAULT_TIMEOUT_MS = 2000L

    /** Port used for probing */
    const val PROBE_PORT = 23456

    private const val PROBE_REQUEST = "PROBE"
    private const val PROBE_RESPONSE = "PONG"

    // Responder state
    private val isResponderRunning = AtomicBoolean(false)
    private var responderSocket: DatagramSocket? = null
    private var responderJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Callback invoked when an inbound UDP probe arrives.
     */
    @Volatile
    private var inboundProbeListener: ((String) -> Unit)? = null

    /**
     * Register a listener that fires when the UDP responder receives a probe.
     */
    fun setInboundProbeListener(listener: ((String) -> Unit)?) {
        inboundProbeListener = listener
    }

    /**
     * Clear the inbound probe listener if it matches.
     */
    fun clearInboundProbeListener(listener: (String) -> Unit) {
        // Identity check, so a stale owner cannot remove a listener that has since been replaced.
        if (inboundProbeListener === listener) {
            inboundProbeListener = null
        }
    }

    /**
     * Probes multiple IPs and returns the first one in the list that responds.
     * Uses UDP probe with response confirmation.
     *
     * @return The first reachable IP, or null if none responded
     */
    suspend fun probeReachableIp(
        ipList: List<String>,
        timeoutMs: Long = DEFAULT_TIMEOUT_MS,
    ): String? = withContext(Dispatchers.IO) {
        // An empty list returns null without any network I/O.
        if (ipList.isEmpty()) return@withContext null

        TransferLog.d(TAG, "Probing ${ipList.size} IPs with timeout ${timeoutMs}ms")

        // Try all IPs in parallel, return the first reachable one in list order
        val results = ipList.map { ip ->
            async {
                if (udpProbeWithResponse(ip, PROBE_PORT, timeoutMs)) ip else null
            }
        }.awaitAll()

        // awaitAll keeps list order, so this picks the earliest reachable IP in the list, not the
        // first to answer. The whole call takes as long as the slowest probe, about timeoutMs.
        val reachable = results.filterNotNull().firstOrNull()
        TransferLog.d(TAG, "Probe result: ${reachable ?: "none reachable"}")
        return@withContext reachable
    }

    /**
     * Starts the probe responder.
     * The responder listens for UDP probes and responds to confirm readiness.
     */
    fun startResponder() {
        // getAndSet lets only one caller launch the responder; repeated calls just log.
        if (isResponderRunning.getAndSet(true)) {
            TransferLog.d(TAG, "Responder already running")
            return
        }

        responderJob = scope.launch {
            try {
                // The socket is created unbound so reuseAddress can be set before bind; setting it
                // after bind has no effect.
                val socket = DatagramSocket(null).apply {
                    reuseAddress = true
                    try {
                        bind(InetSocketAddress(PROBE_PORT))
                    } catch (e: Exception) {
                        close()
                        throw e
                    }
                }
                responderSocket = socket
                if (!isActive) socket.close()

                TransferLog.i(TAG, "Probe responder started on port $PROBE_PORT")

                val buffer = ByteArray(64)
                while (isActive && isResponderRunning.get()) {
                    try {
                        // A new packet is made each pass because receive shrinks the packet length
                        // to the last datagram's size. Datagrams over 64 bytes are truncated and
                        // will not match PROBE.
                        val packet = DatagramPacket(buffer, 64)

                        // This blocks until a packet is received
                        socket.receive(packet)

                        val received = String(packet.data, 0, packet.length, Charsets.UTF_8)
                        if (received == PROBE_REQUEST) {
                            // Send response back
                            val response = PROBE_RESPONSE.toByteArray(Charsets.UTF_8)
                            // The reply goes to the sender's own address and port, the ephemeral
                            // socket the prober is waiting on.
                            val responsePacket = DatagramPacket(
                                response,
                                response.size,
                                packet.address,
                                packet.port,
                            )
                            socket.send(responsePacket)
                            val probeFrom = packet.address?.hostAddress
                            TransferLog.d(
                                TAG,
                                "Responded PONG to $probeFrom:${packet.port}",
                            )
                            if (probeFrom != null) {
                                // Listener errors are caught so one bad callback does not stop the
                                // responder loop.
                                try {
                                    inboundProbeListener?.invoke(probeFrom)
                                } catch (e: Exception) {
                                    TransferLog.w(
                                        TAG,
                                        "Inbound probe listener error: ${e.message}",
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // After stopResponder clears the flag, the exception from the closed
                        // socket is expected and is not logged.
                        if (isResponderRunning.get()) {
                            TransferLog.w(TAG, "Responder receive error: ${e.message}")
                        }
                    }
                }
            } catch (e: Exception) {
                TransferLog.e(TAG, "Failed to start responder: ${e.message}")
                // Clearing the flag after a bind failure, such as the port being in use, lets a
                // later startResponder retry.
                isResponderRunning.set(false)
            }
        }
    }

    /**
     * Stops the probe responder.
     */
    fun stopResponder() {
        // Only the first call after a start does anything; further calls return at once.
        if (!isResponderRunning.getAndSet(false)) return

        responderJob?.cancel()
        responderJob = null

        try {
            // Closing the socket makes the blocked receive throw, which ends the loop; cancelling
            // the job alone would not wake it.
            responderSocket?.close()
        } catch (e: Exception) {
            TransferLog.w(TAG, "Error closing responder socket: ${e.message}")
        }
        responderSocket = null

        TransferLog.i(TAG, "Probe responder stopped")
    }

    /**
     * Performs a UDP probe with response confirmation.
     * Sends PROBE packet and waits for PONG response.
     */
    private suspend fun udpProbeWithResponse(ip: String, port: Int, timeoutMs: Long): Boolean =
        withContext(Dispatchers.IO) {
            var socket: DatagramSocket? = null
            try {
                withTimeoutOrNull(timeoutMs) {
                    socket = DatagramSocket()
                    // withTimeoutOrNull cannot interrupt a blocking receive, so the socket timeout
                    // is what makes receive give up after timeoutMs.
                    socket!!.soTimeout = timeoutMs.toInt()

                    val address = InetAddress.getByName(ip)

                    // Send probe
                    val probeData = PROBE_REQUEST.toByteArray(Charsets.UTF_8)
                    val probePacket = DatagramPacket(probeData, probeData.size, address, port)
                    socket!!.send(probePacket)
                    TransferLog.d(TAG, "Sent PROBE to $ip:$port")

                    // Wait for response
                    val buffer = ByteArray(64)
                    val receivePacket = DatagramPacket(buffer, 64)
                    try {
                        socket!!.receive(receivePacket)
                        val received =
                            String(receivePacket.data, 0, receivePacket.length, Charsets.UTF_8)

                        if (received == PROBE_RESPONSE) {
                            TransferLog.d(TAG, "Received PONG from $ip - reachable")
                            // Any reply other than PONG counts as unreachable.
                            return@withTimeoutOrNull true
                        } else {
                            TransferLog.d(TAG, "Received unexpected response from $ip: $received")
                            return@withTimeoutOrNull false
                        }
                    } catch (e: Exception) {
                        TransferLog.d(TAG, "No response from $ip: ${e.message}")
                        return@withTimeoutOrNull false
                    }
                } ?: false
            } catch (e: Exception) {
                TransferLog.d(TAG, "UDP probe failed for $ip: ${e.message}")
                false
            } finally {
                try {
                    socket?.close()
                } catch (e: Exception) {
                }
            }
        }
}
