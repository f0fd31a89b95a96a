package com.tencent.gallerymanager.login

import android.os.Handler
import android.os.Looper
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.login.session.AuthSession
import com.tencent.gallerymanager.scan.pcauth.PcAuthResult
import com.tencent.gallerymanager.scan.pclogin.LoginResult
import com.tencent.gallerymanager.util.LogUtil
import common.foundation.platform.app.base.context.AppContextHolder
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * PC 端扫码请求（授权 / 登录）的确认与拒绝：带上账号会话向服务器提交手机端的决定。
 *
 * 请求 POST {server}/pc/confirm（JSON：scene、action、code 与 [AuthSession] 各字段），
 * 应答 `{"ret":0,"msg":""}`。服务器地址取 "gallery.server" 设置，否则取 cloud_server_url。
 * 回调都在主线程。
 */
object LoginRepository {

    private const val TAG = "LoginRepository"
    private const val PATH = "/pc/confirm"

    /** 没有收到服务器应答。 */
    const val ERR_NETWORK = -1

    /** 手机端未登录，请求没有发出。 */
    const val ERR_NOT_LOGGED_IN = -2

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun approvePcAuth(code: String, session: AuthSession?, callback: (PcAuthResult) -> Unit) {
        post("auth", "approve", code, session) { ret, msg -> callback(pcAuthResult(ret, msg)) }
    }

    fun rejectPcAuth(code: String, session: AuthSession?, callback: (PcAuthResult) -> Unit) {
        post("auth", "reject", code, session) { ret, msg -> callback(pcAuthResult(ret, msg)) }
    }

    fun approve(code: String, session: AuthSession?, callback: (LoginResult) -> Unit) {
        post("login", "approve", code, session) { ret, msg -> callback(loginResult(ret, msg)) }
    }

    fun reject(code: String, session: AuthSession?, callback: (LoginResult) -> Unit) {
        post("login", "reject", code, session) { ret, msg -> callback(loginResult(ret, msg)) }
    }

    private fun pcAuthResult(ret: Int, msg: String): PcAuthResult =
        if (ret == 0) PcAuthResult.Approved else PcAuthResult.Rejected(ret, msg)

    private fun loginResult(ret: Int, msg: String): LoginResult =
        if (ret == 0) LoginResult.LoginSuccess else LoginResult.LoginFailure(ret, msg)

    /** Sends one decision; [done] gets the server's ret and msg (or a local error) on the main thread. */
    private fun post(scene: String, action: String, code: String, session: AuthSession?, done: (Int, String) -> Unit) {
        val answer: (Int, String) -> Unit = { ret, msg -> mainHandler.post { done(ret, msg) } }
        if (session == null) {
            LogUtil.w(TAG, "$scene/$action: not logged in")
            answer(ERR_NOT_LOGGED_IN, "not logged in")
            return
        }
        val body = JSONObject()
            .put("scene", scene)
            .put("action", action)
            .put("code", code)
            .put("accountId", session.accountId)
            .put("accountType", session.accountType)
            .put("loginKey", session.loginKey)
            .put("guid", session.guid)
            .toString()
        val request = try {
            Request.Builder()
                .url(serverAddress().trimEnd('/') + PATH)
                .post(body.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                .build()
        } catch (e: IllegalArgumentException) {
            answer(ERR_NETWORK, e.message ?: "bad server address")
            return
        }
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                LogUtil.w(TAG, "$scene/$action: network failure: ${e.message}")
                answer(ERR_NETWORK, e.message ?: "network error")
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val text = response.use { it.body?.string().orEmpty() }
                val json = try {
                    if (response.isSuccessful) JSONObject(text) else null
                } catch (e: Exception) {
                    null
                }
                if (json == null) {
                    answer(ERR_NETWORK, "http ${response.code}")
                    return
                }
                LogUtil.i(TAG, "$scene/$action: ret=${json.optInt("ret", ERR_NETWORK)}")
                answer(json.optInt("ret", ERR_NETWORK), json.optString("msg"))
            }
        })
    }

    private fun serverAddress(): String {
        val address = System.getProperty("gallery.server")
        if (!address.isNullOrEmpty()) return address
        return AppContextHolder.context?.getString(R.string.cloud_server_url).orEmpty()
    }
}
