/*
 * Returns the host app's versionName and caches the first result, including the empty string
 * written after a failed lookup, so that lookup is never retried.
 */
package com.tencent.ep.transfer.util

import android.content.Context
import com.tencent.ReplaceConfig
import com.tencent.ep.transfer.log.TransferLog

private const val TAG = "HostAppVersion"

/**
 * 当前业务 App 的版本号字符串（PackageInfo.versionName），取不到时返回空串。
 */
fun hostAppVersion(context: Context): String {
    cachedVersion?.let { return it }
    val version = try {
        val app = context.applicationContext
        ReplaceConfig.getPackageInfo(app.packageManager, app.packageName, 0).versionName.orEmpty()
    } catch (e: Throwable) {
        TransferLog.w(TAG, "read host appVersion failed: ${e.message}")
        ""
    }
    cachedVersion = version
    TransferLog.i(TAG, "host appVersion=$version")
    return version
}

/**
 * Volatile makes the cached value visible across threads, but two concurrent first calls may both
 * query the package manager.
 */
@Volatile
private var cachedVersion: String? = null
