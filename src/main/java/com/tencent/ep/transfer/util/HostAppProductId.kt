/*
 * Looks up the host product id by reflection and returns an empty string when the lookup fails;
 * only non-blank results are cached, so a failed lookup is retried on the next call.
 */
package com.tencent.ep.transfer.util

import com.tencent.ep.transfer.log.TransferLog

private const val TAG = "HostAppProductId"

/**
 * 当前运行进程所属业务渠道 id。
 * 取不到时返回空串；仅在取到非空值时缓存。
 */
fun hostAppProductId(): String {
    cachedProductId?.let { return it }

    val id = try {
        val envClass = Class.forName("")
        val env = envClass.getMethod("environment").invoke(null) ?: return ""
        // A zero or negative id becomes an empty string.
        env.javaClass.getField("productId").getInt(env).takeIf { it > 0 }?.toString().orEmpty()
    } catch (e: Throwable) {
        TransferLog.w(TAG, "read host productId failed: ${e.message}")
        ""
    }

    if (id.isNotBlank()) {
        cachedProductId = id
        TransferLog.i(TAG, "host productId=$id")
    }
    return id
}

@Volatile
private var cachedProductId: String? = null
