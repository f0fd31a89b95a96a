/*
 * Adapts a health-check result into the two-argument callback, passing its success flag and error
 * text unchanged.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.https.HttpsUploadManager

/**
 * 将 HTTP 备份通道的健康检查结果转交给回调
 */
internal class HttpBackupHealthCallback(private val callback: (Boolean, String?) -> Unit) : Function1<HttpsUploadManager.HealthResult, Unit> {
    override fun invoke(result: HttpsUploadManager.HealthResult) = callback(result.success, result.error)
}
