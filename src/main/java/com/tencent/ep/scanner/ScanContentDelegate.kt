package com.tencent.ep.scanner

import android.app.Activity

/**
 * External content-handling delegate that can take over scanned content.
 */
internal interface ScanContentDelegate {

    /** True if this delegate handles [content]. Defaults to false. */
    fun canHandle(content: String): Boolean = false

    /**
     * Handle the content and report the outcome through [callback].
     */
    fun onScanContent(activity: Activity, content: String, callback: (Boolean) -> Unit)

    /**
     * Returns the scene label for [content], or null. Defaults to null.
     */
    fun sceneOf(content: String): String? = null
}
