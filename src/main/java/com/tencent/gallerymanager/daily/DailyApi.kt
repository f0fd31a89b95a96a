/*
 * Sends signed GET requests to the lucky endpoint under the app's base URL. fetchData suspends on
 * the IO dispatcher and goes through HttpRequestSender, while fetchDailyJson blocks on the shared
 * OkHttp client. Both check connectivity first and return null when offline, then add the query
 * from buildSignQuery, so each request carries a fresh timestamp and its signature.
 */
package com.tencent.gallerymanager.daily

import com.tencent.gallerymanager.constants.AppUrls
import com.tencent.gallerymanager.net.http.HttpRequestSender
import com.tencent.gallerymanager.util.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import common.foundation.platform.app.base.context.AppContextHolder
import common.foundation.network.http.HttpClient
import crypto.digest.DigestUtil

internal object DailyApi {

    private val apiTag = "a"

    private val baseUrl = "${AppUrls.LUBAN_URL}/api/public/lucky"

    /**
     * Suspend request via HttpRequestSender.
     * Returns the response data, or null when there is no network.
     */
    @JvmStatic
    suspend fun fetchData(key: String): String? =
        withContext(Dispatchers.IO) {
            if (!NetworkUtils.isNetConnected(AppContextHolder.context)) return@withContext null
            // The key is used as a raw path segment, and the sign query follows it directly.
            val url = "$baseUrl/$key${buildSignQuery()}"
            val request = Request.Builder().url(url).get().build()
            HttpRequestSender.sendHttpForCode(request).data
        }

    /**
     * The t parameter is the current epoch milliseconds, and the sign is the MD5 hex of a fixed
     * prefix followed by that same t, so both come from one reading of the clock.
     */
    private fun buildSignQuery(): String {
        val t = System.currentTimeMillis()
        val sign = DigestUtil.stringMd5Hex("YOUR_SIGN_SECRET_$t")
        return "?t=$t&sign=$sign"
    }

    /**
     * Request daily data synchronously.
     * Builds the URL internally so callers need not construct it.
     * Returns raw JSON string, or null on failure.
     */
    fun fetchDailyJson(dailyType: DailyKeyType): String? {
        if (!NetworkUtils.isNetConnected(AppContextHolder.context)) return null
        val url = "$baseUrl/${dailyType.value}" + buildSignQuery()
        val request = Request.Builder().url(url).get().build()
        return try {
            val response = HttpClient.getInstance().okHttpClient.newCall(request).execute()
            // Only a successful response returns its body as text. A non-success response is
            // closed, and any exception thrown by the call yields null.
            if (response != null && response.isSuccessful) {
                response.body?.string()
            } else {
                response?.close()
                null
            }
        } catch (ignored: Exception) {
            null
        }
    }
}
