/*
 * Turns the outcome of one HTTPS health request to targetHost into a HealthResult for the
 * callback. Transport errors yield httpCode 0, a non-200 status or a body that is not JSON yields
 * a failure with that status, and a 200 with JSON yields success with activeUploads and port.
 * Results arriving after the operation is completed are dropped.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.log.TransferLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/** 单次健康检查回调，解析 JSON 响应。 */
internal class HealthOnceCallback(
    private val operation: HttpsUploadManager.HealthProbeOperation,
    private val callback: (HttpsUploadManager.HealthResult) -> Unit,
    private val targetHost: String,
) : Callback {
    override fun onFailure(call: Call, e: java.io.IOException) {
        // Clears activeCall only if it still refers to this call, leaving any newer call tracked.
        operation.activeCall.compareAndSet(call, null)
        if (operation.completed.get()) return
        TransferLog.w("HttpsUploadManager", "health failed: ${e.message}")
        callback(HttpsUploadManager.HealthResult(
            success = false,
            error = e.message,
            host = targetHost,
            httpCode = 0,
        ))
    }

    override fun onResponse(call: Call, response: Response) {
        operation.activeCall.compareAndSet(call, null)
        if (operation.completed.get()) {
            // Closes the unread response since no one will consume it.
            response.close()
            return
        }
        response.use {
            // Only exactly 200 passes; any other code, 204 included, is reported as a failure.
            if (response.code != 200) {
                callback(HttpsUploadManager.HealthResult(
                    success = false,
                    error = "HTTP ${response.code}",
                    host = targetHost,
                    httpCode = response.code,
                ))
                return
            }
            // A missing or empty body parses as an empty object, so activeUploads and port fall
            // back to 0; a body that is not JSON fails the check.
            val body = response.body?.string()?.ifBlank { null } ?: "{}"
            val json = try {
                JSONObject(body)
            } catch (e: JSONException) {
                TransferLog.w("HttpsUploadManager", "health bad body: ${e.message}")
                callback(HttpsUploadManager.HealthResult(
                    success = false,
                    error = e.message,
                    host = targetHost,
                    httpCode = response.code,
                ))
                return
            }
            val active = json.optInt("activeUploads", 0)
            val port = json.optInt("port", 0)
            TransferLog.i("HttpsUploadManager", "health OK: activeUploads=$active port=$port via $targetHost")
            // httpCode is fixed at 200, matching the only status that reaches here.
            callback(HttpsUploadManager.HealthResult(
                success = true,
                activeUploads = active,
                port = port,
                host = targetHost,
                httpCode = 200,
            ))
        }
    }
}
