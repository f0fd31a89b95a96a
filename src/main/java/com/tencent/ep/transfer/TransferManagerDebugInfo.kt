/*
 * Formats the id, the token prefix and an age based on elapsedRealtime; take(8) keeps tokens
 * shorter than eight characters whole.
 */
package com.tencent.ep.transfer

import android.os.SystemClock

/**
 * 获取 TransferManager 的调试信息字符串。
 */
internal fun TransferManager.debugInfo(): String {
    return "TransferManager#$instanceId{token=${token.take(8)}..., ageMs=${SystemClock.elapsedRealtime() - createdAtMs}}"
}
