/*
 * Turns a byte count into a value and unit pair, choosing KB, MB or GB by size; format joins the
 * pair with a separator.
 */
package com.tencent.ep.transferui.util

import java.util.Locale

/**
 * 按级别（KB / MB / GB）格式化文件大小。
 */
internal object ReleaseSizeFormat {

    /**
     * 返回格式化后的值和单位。
     * 例如：split(2621440) → ("2.5", "MB")，split(5368709120) → ("5.0", "GB")
     */
    fun split(bytes: Long): Pair<String, String> {
        if (bytes <= 0L) return "0" to "KB"
        val kb = bytes / 1024L
        // KB values are truncated whole numbers: 1500 bytes gives "1 KB", and anything from 1 to
        // 1023 bytes gives "0 KB".
        if (kb < 1024L) return kb.toString() to "KB"
        val mb = bytes.toDouble() / (1024.0 * 1024.0)
        // %.1f uses the default locale, so the decimal mark may be a comma.
        if (mb < 1024.0) return String.format(Locale.getDefault(), "%.1f", mb) to "MB"
        val gb = bytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
        return String.format(Locale.getDefault(), "%.1f", gb) to "GB"
    }

    fun format(bytes: Long, separator: String = " "): String {
        val (v, u) = split(bytes)
        return "$v$separator$u"
    }
}
