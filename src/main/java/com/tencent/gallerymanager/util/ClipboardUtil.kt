/*
 * Clipboard helpers that work through the application context: they clear the clipboard, read its
 * text while skipping a remembered value, and pull token strings out of text with regular
 * expressions.
 */
package com.tencent.gallerymanager.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.tencent.gallerymanager.prefs.AccountPrefs
import common.foundation.platform.app.base.context.AppContextHolder

object ClipboardUtil {

    fun clearClipboard() {
        val clipboard =
            AppContextHolder.appContext.getSystemService(Context.CLIPBOARD_SERVICE)
                    as? ClipboardManager
        // Only writes when a clip exists, and replaces it with empty plain text rather than
        // removing it.
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            val clip = ClipData.newPlainText(null, "")
            clipboard.setPrimaryClip(clip)
        }
    }

    /**
     * Returns "" when the service is unavailable, there is no clip, or the first item's text
     * equals the stored "last_clipboard_text" value.
     */
    fun getClipboardText(): String {
        val clipboard = try {
            AppContextHolder.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        } catch (e: Exception) {
            null
        }
        val clip = clipboard?.primaryClip
        val tmpText = clip?.getItemAt(0)?.text?.toString() ?: ""
        val lastText = AccountPrefs.getInstance().getString("last_clipboard_text", "")
        return if (tmpText != lastText) tmpText else ""
    }

    fun extractToken(str: String?): String {
        if (str.isNullOrBlank()) {
            return ""
        }
        // Finds the first run of at least eight lowercase letters or digits, for example "Code
        // ab12cd34!" gives "ab12cd34".
        val result = Regex("[a-z0-9]{8,}").find(str)
        return result?.let { return result.value } ?: return ""
    }

    fun extractHashToken(str: String?): String {
        if (str.isNullOrBlank()) {
            return ""
        }
        var result = Regex("#[a-z0-9]{8,}#").find(str)
        val tmpRes = result?.value ?: return ""
        // Strips the enclosing hashes, so "#abcd1234#" becomes "abcd1234".
        return tmpRes.drop(1).dropLast(1)
    }
}
