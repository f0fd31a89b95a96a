/*
 * Returns the same text as debugInfo; the age is elapsedRealtime minus createdAtMs, in
 * milliseconds.
 */
package com.tencent.ep.transfer

import android.os.SystemClock

/**
 * 生成存活 TransferManager 快照中的单条描述字符串。
 */
internal fun TransferManager.snapshot(): String {
    return "TransferManager#$instanceId{token=${token.take(8)}..., ageMs=${SystemClock.elapsedRealtime() - createdAtMs}}"
}
