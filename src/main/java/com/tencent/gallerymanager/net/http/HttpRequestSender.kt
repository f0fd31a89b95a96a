/*
 * Runs an OkHttp request on the IO dispatcher through the shared HttpClient and packs the result
 * into HttpRespData. A 2xx response keeps the status code and body text. A non-2xx response keeps
 * the code with a null body, and any thrown exception gives code -1.
 */
package com.tencent.gallerymanager.net.http

import common.foundation.network.http.HttpClient
import com.tencent.gallerymanager.net.response.HttpRespData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response

object HttpRequestSender {
    private val TAG = HttpRequestSender::class.java.simpleName

    suspend fun sendHttpForCode(request: Request): HttpRespData {
        return withContext(Dispatchers.IO) {

            var response: Response? = null

            val respData = try {
                response = HttpClient.getInstance().okHttpClient.newCall(request).execute()
                // isSuccessful covers codes 200 to 299. The else branch catches a null response.
                when (response?.isSuccessful) {
                    true -> HttpRespData(response.code, response.body?.string())
                    false -> HttpRespData(response.code, null)
                    else -> HttpRespData(-1, null)
                }
            } catch (e: Exception) {
                HttpRespData(-1, null)
            } finally {
                // This runs on every path, including after string() has read the body, so the
                // response resources are released.
                response?.body?.close()
            }
            return@withContext respData
        }
    }

}
