package com.tencent.ep.transfer.https

import android.content.SharedPreferences
import com.tencent.ep.transfer.log.TransferLog
import java.io.IOException
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Manages HTTPS transfers to a paired PC: certificate fingerprint pinning,
 * candidate host ordering, per-device config persistence and the
 * restore/send completion notifications with retry.
 */
class HttpsUploadManager(
    private val prefs: SharedPreferences,
    private val restoreCompleteMaxRetries: Int,
    private val sendCompleteMaxRetries: Int,
) {
    /** Fingerprint-only TrustManager: the server is trusted only if the SHA-256
     *  fingerprint of the leaf certificate equals the expected one.
     *  `checkClientTrusted` throws because client-cert authentication is not supported. */
    private fun fingerprintTrustManager(expectedFp: String): X509TrustManager {
        return object : X509TrustManager {
            override fun checkClientTrusted(
                chain: Array<java.security.cert.X509Certificate>, authType: String,
            ) {
                throw UnsupportedOperationException("client auth not supported")
            }

            override fun checkServerTrusted(
                chain: Array<java.security.cert.X509Certificate>, authType: String,
            ) {
                // Each outcome is reported before the method returns or throws, so no_cert,
                // mismatch and match all reach the pin report.
                if (chain.isEmpty()) {
                    reportTlsPin(result = "no_cert", expected = expectedFp, got = "")
                    throw CertificateException("empty cert chain")
                }
                // chain[0] is the leaf certificate, and only the leaf is pinned. The rest of the
                // chain and any issuer are never checked.
                val gotFp = MessageDigest.getInstance("SHA-256")
                    .digest(chain[0].encoded)
                    .joinToString(separator = "", transform = { "%02x".format(it) })
                // gotFp is always lowercase hex, 64 characters for a 32-byte SHA-256 digest. The
                // expected value is lowercased so a stored uppercase fingerprint still matches.
                if (gotFp != expectedFp.lowercase()) {
                    TransferLog.e(
                        "HttpsUploadManager",
                        "TLS fingerprint MISMATCH expected=$expectedFp got=$gotFp",
                    )
                    reportTlsPin(result = "mismatch", expected = expectedFp, got = gotFp)
                    throw CertificateException("certificate fingerprint mismatch")
                }
                TransferLog.d("HttpsUploadManager", "TLS fingerprint MATCH")
                reportTlsPin(result = "match", expected = expectedFp, got = gotFp)
            }

            override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> = emptyArray()
        }
    }

    private class HealthProbeOperation {
        val completed = AtomicBoolean(false)
        val activeCall = AtomicReference<Call?>(null)
        val timeoutFuture = AtomicReference<ScheduledFuture<*>?>(null)
    }

    private fun finishHealthOperation(
        operation: HealthProbeOperation,
        result: HealthResult,
        purpose: String,
        reportContext: HealthReportContext,
        callback: (HealthResult) -> Unit,
        cancelActive: Boolean = false,
    ) {
        // Only the first caller gets past this compare-and-set, so a timeout and a response racing
        // each other deliver the callback at most once and later callers return silently.
        if (!operation.completed.compareAndSet(false, true)) return
        // cancel(false) stops a pending timeout without interrupting one that is already running;
        // the completed flag makes its later finish call a no-op.
        operation.timeoutFuture.getAndSet(null)?.cancel(false)
        val call = operation.activeCall.getAndSet(null)
        // The call reference is always cleared, but the call is cancelled only when asked. A
        // response that finishes normally has no call left to abort.
        if (cancelActive) call?.cancel()
        emitHealthCheckResult(
            result = result,
            purpose = purpose,
            reportContext = reportContext,
            callback = callback,
        )
    }

    /**
     * Returns the first non-loopback IPv4 address on interfaces named wlan*, eth* or en0. Any
     * exception gives null, which callers treat as having no local address.
     */
    private fun getLocalWifiIpv4(): String? = try {
        for (iface in java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
            val name = iface.name ?: continue
            if (!name.startsWith("wlan") && !name.startsWith("eth") && name != "en0") continue
            for (addr in java.util.Collections.list(iface.inetAddresses)) {
                if (!addr.isLoopbackAddress && addr is java.net.Inet4Address) {
                    return addr.hostAddress
                }
            }
        }
        null
    } catch (e: Exception) {
        null
    }

    /**
     * Returns true for link-local, loopback and common virtual-adapter addresses.
     */
    private fun isVirtualOrUnusableIp(ip: String): Boolean =
        ip.startsWith("169.254.") ||
            ip.startsWith("127.") ||
            ip.startsWith("192.168.255.") ||
            ip.startsWith("192.168.56.") ||
            ip.startsWith("172.17.")

    private fun mapsToJsonArray(list: List<Map<String, Any?>>): JSONArray {
        val array = JSONArray()
        for (map in list) {
            val obj = JSONObject()
            for ((key, value) in map) {
                // org.json's put with a null value removes the key, so null is stored as
                // JSONObject.NULL to keep the key in the output.
                obj.put(key, value ?: JSONObject.NULL)
            }
            array.put(obj)
        }
        return array
    }

    /** Moves the old single-device config out of prefs into the per-device store, then clears it. */
    private fun migrateLegacySingleSlot() {
        val pcDeviceId = prefs.getString("target_pc_device_id", null) ?: ""
        // With no legacy device id there is nothing to migrate, so the legacy keys are cleared
        // straight away.
        if (pcDeviceId.isBlank()) {
            clearDisk()
            return
        }
        val hosts = prefs.getString("hosts", null)
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        val port = prefs.getInt("port", 0)
        val certFp = (prefs.getString("cert_fp", null) ?: "").lowercase()
        val checkCode = prefs.getString("check_code", null) ?: ""
        val deviceId = prefs.getString("device_id", null) ?: ""
        // A legacy preferred host is kept only if it is still one of the parsed hosts; otherwise
        // it becomes null.
        val preferredHost = prefs.getString("preferred_host", null)
            ?.trim()
            ?.takeIf { it.isNotEmpty() && hosts.contains(it) }
        val store = PerDeviceTransferConfigStore
        // An existing per-device entry wins over the legacy values, which are then discarded
        // instead of overwriting it.
        if (store.forDevice(pcDeviceId) == null) {
            store.put(
                PerDeviceTransferConfig(
                    pcDeviceId, hosts, port, certFp, checkCode, deviceId,
                    preferredHost = preferredHost,
                )
            )
            TransferLog.i(
                "HttpsUploadManager",
                "migrated legacy single-slot config -> per-device store: " + pcDeviceId.take(8),
            )
        }
        clearDisk()
    }

    private fun normalizeHealthReason(success: Boolean, httpCode: Int, raw: String?): String {
        if (success) return ""
        val message = raw.orEmpty()
        return when {
            // Message checks come before the status-code checks, so "not configured" or "all hosts
            // unreachable" wins even when an HTTP code is present.
            message.contains("not configured", ignoreCase = true) -> "not_configured"
            message.contains("HTTPS not configured", ignoreCase = true) -> "not_configured"
            message.contains("no usable hosts", ignoreCase = true) -> "network"
            message.contains("all hosts unreachable", ignoreCase = true) -> "network"
            httpCode in 400..499 -> "http_4xx"
            httpCode in 500..599 -> "http_5xx"
            // A failure that carries httpCode 0 can still hold a status in its message. For
            // example, "HTTP 503" gives http_5xx, and "HTTP abc" parses to 0, which gives network.
            message.startsWith("HTTP ") -> {
                val code = message.removePrefix("HTTP ").trim().toIntOrNull() ?: 0
                when (code) {
                    in 400..499 -> "http_4xx"
                    in 500..599 -> "http_5xx"
                    else -> "network"
                }
            }
            message.contains("cancel", ignoreCase = true) -> "cancel"
            httpCode == 0 -> "network"
            else -> "unknown"
        }
    }

    /** Preferred host first, then hosts on the local Wi-Fi subnet, then the remaining hosts. */
    private fun orderedCandidateHosts(cfg: PerDeviceTransferConfig): List<String> {
        val hosts = usableHosts(cfg)
        if (hosts.isEmpty()) return emptyList()
        // A LinkedHashSet keeps insertion order and drops duplicates, so a host added as preferred
        // or same-subnet is not repeated in the final pass.
        val ordered = LinkedHashSet<String>()
        // A stored preferred host that is no longer usable is ignored and gets no priority.
        cfg.preferredHost?.takeIf { hosts.contains(it) }?.let { ordered.add(it) }
        val localIp = getLocalWifiIpv4()
        // Without a local Wi-Fi address the same-subnet pass is skipped and the usable-host order
        // is kept as is.
        if (localIp != null) {
            val prefix = subnetPrefix(localIp)
            for (host in hosts.filter { subnetPrefix(it) == prefix }) {
                ordered.add(host)
            }
        }
        for (host in hosts) {
            ordered.add(host)
        }
        return ordered.toList()
    }

    private fun persistPreferredHost(pcDeviceId: String, host: String) {
        // The lock covers the whole read-copy-put, so concurrent updates cannot undo each other.
        // Nothing is written when the host is unchanged or the device has no config.
        synchronized(this) {
            val store = PerDeviceTransferConfigStore
            val config = store.forDevice(pcDeviceId) ?: return
            if (config.preferredHost != host) {
                store.put(config.copy(preferredHost = host))
            }
        }
    }

    private fun postRestoreCompleteWithRetry(
        ep: Endpoint,
        url: String,
        payload: String,
        payloadSize: Int,
        restoreId: String,
        attempt: Int,
        callback: (Boolean, String?) -> Unit,
    ) {
        val body = payload.toRequestBody("application/json".toMediaTypeOrNull())
        val request = authRequest(ep, url).post(body).build()
        ep.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // attempt counts from zero. With restoreCompleteMaxRetries = 2, a failure at
                // attempt 2 gives up and logs "giving up after 3".
                if (attempt < restoreCompleteMaxRetries) {
                    scheduleRestoreCompleteRetry(ep, url, payload, payloadSize, restoreId, attempt, callback)
                } else {
                    TransferLog.w("HttpsUploadManager", "restore/complete failed (giving up after ${attempt + 1}): restoreId=$restoreId ${e.message}")
                    // Transport failures report errorCode -1, while HTTP failures report the
                    // status code.
                    reportRestoreComplete(success = false, errorCode = -1, dataSize = payloadSize)
                    callback(false, e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every branch, including when a retry is scheduled.
                response.use {
                    val ok = response.code == 200
                    TransferLog.i("HttpsUploadManager", "restore/complete status=${response.code} restoreId=$restoreId attempt=${attempt + 1}")
                    if (ok) {
                        reportRestoreComplete(success = true, errorCode = 0, dataSize = payloadSize)
                        callback(true, null)
                    } else if (response.code in 500..599 && attempt < restoreCompleteMaxRetries) {
                        scheduleRestoreCompleteRetry(ep, url, payload, payloadSize, restoreId, attempt, callback)
                    } else {
                        reportRestoreComplete(
                            success = false,
                            errorCode = response.code,
                            dataSize = payloadSize,
                        )
                        callback(false, "HTTP ${response.code}")
                    }
                }
            }
        })
    }

    // ══════════════════════════════════════════════════════════════
    //  Send complete
    // ══════════════════════════════════════════════════════════════

    private fun postSendCompleteWithRetry(
        ep: Endpoint,
        url: String,
        payload: String,
        sessionId: String,
        attempt: Int,
        callback: (Boolean, String?) -> Unit,
    ) {
        val body = payload.toRequestBody("application/json".toMediaTypeOrNull())
        val request = authRequest(ep, url).post(body).build()
        ep.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // This has the same retry rules as restore/complete but makes no completion report
                // on any path.
                if (attempt < sendCompleteMaxRetries) {
                    scheduleSendCompleteRetry(ep, url, payload, sessionId, attempt, callback)
                } else {
                    TransferLog.w("HttpsUploadManager", "send/complete failed (giving up after ${attempt + 1}): session=${sessionId.take(8)} ${e.message}")
                    callback(false, e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val ok = response.code == 200
                    TransferLog.i("HttpsUploadManager", "send/complete status=${response.code} session=${sessionId.take(8)} attempt=${attempt + 1}")
                    if (ok) {
                        callback(true, null)
                    } else if (response.code in 500..599 && attempt < sendCompleteMaxRetries) {
                        scheduleSendCompleteRetry(ep, url, payload, sessionId, attempt, callback)
                    } else {
                        callback(false, "HTTP ${response.code}")
                    }
                }
            }
        })
    }

}
