/*
 * Stores the global "notify when complete" switch in the transferui_setup SharedPreferences file.
 * isEnabled reads the global key, and if that key is missing it derives the value from legacy
 * per-device keys and persists the result. setEnabled writes the key with apply.
 */
package com.tencent.ep.transferui.setting

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog

/**
 * 完成后通知开关持久化
 *
 * 存储 key：`transferui_notify_complete` (全局 boolean，默认 true)
 */
internal object NotifyCompletePreference {

    private const val TAG = "NotifyCompletePreference"
    const val SP_NAME = "transferui_setup"
    const val KEY_GLOBAL = "transferui_notify_complete"
    /** 旧版按设备存储的前缀，用于一次性迁移 */
    const val KEY_DEVICE_PREFIX = "transferui_notify_complete_"

    fun isEnabled(context: Context): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // Once the global key exists, the legacy per-device keys are never consulted again.
        if (sp.contains(KEY_GLOBAL)) {
            return sp.getBoolean(KEY_GLOBAL, true)
        }

        // 迁移：仅当历史存在“按设备 key”时，将全局值初始化为这些历史值的“全部为 true”。
        // 任一历史值为 false 时，全局关闭（false）。
        val legacyValues = sp.all
            .entries
            .filter { (key, _) -> key.startsWith(KEY_DEVICE_PREFIX) }
            .mapNotNull { (_, value) -> value as? Boolean }
        // Values that are not Boolean are dropped before this check. For example, legacy values
        // true, true, false give false.
        if (legacyValues.isNotEmpty()) {
            val migrated = legacyValues.all { it }
            // Persisting the global key makes the migration run only once. The legacy keys are
            // left in place.
            setEnabled(context, migrated)
            TransferLog.d(TAG, "从按设备 key 迁移完成后通知开关: enabled=$migrated, legacyCount=${legacyValues.size}")
            return migrated
        }

        // With neither the global key nor any legacy keys, the method returns true without writing
        // anything, so the lookup repeats on every call.
        return true
    }

    fun setEnabled(context: Context, enabled: Boolean) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following isEnabled sees the new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_GLOBAL, enabled)
            .apply()
        TransferLog.d(TAG, "完成后通知开关已落盘: enabled=$enabled")
    }
}
