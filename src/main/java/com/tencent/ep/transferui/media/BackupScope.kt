/*
 * Enum of backup scopes, each carrying the string used to look it up.
 */
package com.tencent.ep.transferui.media

import kotlin.jvm.JvmStatic

enum class BackupScope(val value: String) {
    MONTH("month"),
    YEAR("year"),
    ALL("all");

    companion object {
        /**
         * Null or any string other than "month" or "year" falls back to ALL.
         */
        @JvmStatic
        fun fromValue(value: String?): BackupScope = when (value) {
            MONTH.value -> MONTH
            YEAR.value -> YEAR
            else -> ALL
        }
    }
}
