package com.tencent.ep.transfer.shortcode

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.gallerymanager.R
import common.foundation.platform.app.base.context.AppContextHolder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 短码查询：扫到 `sc||{version}||{code}` 的短码二维码后，用账号凭据向服务器换回完整的二维码内容。
 *
 * 请求 POST {server}/transfer/shortcode（JSON：code 与 [ShortCodeTicket] 各字段），
 * 应答 `{"ret":0,"msg":"","data":{"url":"..."}}`。服务器地址取 "gallery.server" 设置，
 * 否则取 cloud_server_url，与宿主的其他请求相同。
 */
object ShortCodeClient {

    private const val TAG = "ShortCodeClient"
    private const val PATH = "/transfer/shortcode"

    /** 查询失败：服务器的返回码（网络失败时为 null）与说明。 */
    class Failure(val ret: Int?, val message: String)

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Looks [code] up on a worker thread. [callback] gets the stage ("success", "fail" for a
     * non-zero ret, "network" when no answer came), the message and the answer's data fields as
     * text ("url" holds the full QR content).
     */
    fun commonGet(
        code: String,
        ticket: ShortCodeTicket,
        callback: (stage: String, msg: String, data: Map<String, String>) -> Unit,
    ) {
        val body = JSONObject().apply {
            put("code", code)
            put("accountId", ticket.accountId)
            put("accountType", ticket.accountType)
            put("guid", ticket.guid)
            put("loginKey", ticket.loginKey)
            put("openId", ticket.openId)
            put("unionId", ticket.unionId)
            put("uin", ticket.uin)
        }.toString()
        val request = try {
            Request.Builder()
                .url(serverAddress().trimEnd('/') + PATH)
                .post(body.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                .build()
        } catch (e: IllegalArgumentException) {
            TransferLog.e(TAG, "commonGet: bad server address: ${e.message}")
            callback("network", e.message ?: "bad server address", emptyMap())
            return
        }
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                TransferLog.w(TAG, "commonGet: network failure: ${e.message}")
                callback("network", e.message ?: "network error", emptyMap())
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val text = response.use { it.body?.string().orEmpty() }
                if (!response.isSuccessful) {
                    callback("network", "http ${response.code}", emptyMap())
                    return
                }
                val json = try {
                    JSONObject(text)
                } catch (e: Exception) {
                    callback("network", "bad answer", emptyMap())
                    return
                }
                val ret = json.optInt("ret", -1)
                val msg = json.optString("msg")
                val data = HashMap<String, String>()
                json.optJSONObject("data")?.let { d ->
                    d.keys().forEach { k -> data[k] = d.optString(k) }
                }
                TransferLog.i(TAG, "commonGet: ret=$ret, fields=${data.keys}")
                callback(if (ret == 0) "success" else "fail", msg, data)
            }
        })
    }

    private fun serverAddress(): String {
        val address = System.getProperty("gallery.server")
        if (!address.isNullOrEmpty()) return address
        return AppContextHolder.context?.getString(R.string.cloud_server_url).orEmpty()
    }
}
