/*
 * Host hook that reports the cache size through a callback and launches cache cleanup.
 */
package com.tencent.ep.transferui

import android.app.Activity

interface CacheCleanDelegate {
    fun requestCacheCleanSize(onResult: (Long) -> Unit)

    fun launchCacheClean(activity: Activity)
}
