/*
 * Persists per-device flags in a private SharedPreferences file that pause automatic backup once a
 * PC's disk is full. Each flag is a boolean stored under the device id plus a fixed suffix. Until
 * init runs, mark logs and drops the flag, clear does nothing and isMarked returns false. On init,
 * a changed package lastUpdateTime wipes every flag.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ReplaceConfig
import com.tencent.ep.transfer.log.TransferLog
import kotlin.jvm.JvmStatic

/**
 * PC 磁盘满暂停标记（持久化）。
 *
 * - 覆盖安装（lastUpdateTime 变化）→ 清除所有标记。
 * - [clear] → 清除该 device 标记。
 */
object PcDiskFullGuard {

    private const val TAG = "PcDiskFullGuard"
    private const val PREF_NAME = "transfer_pc_disk_full"
    private const val KEY_INSTALL_TIME = "install_time"
    private const val KEY_SUFFIX_PAUSE_AUTO = "pause_auto"

    @Volatile
    private var prefs: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        // Double-checked: the volatile read skips the lock once prefs is set, and the second check
        // stops two threads from both running handleInstallChange.
        if (prefs != null) return
        synchronized(this) {
            if (prefs != null) return
            val p = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            prefs = p
            handleInstallChange(context.applicationContext)
        }
    }

    @JvmStatic
    fun mark(deviceId: String?) {
        if (deviceId.isNullOrBlank()) return
        val p = prefs
        if (p == null) {
            TransferLog.w(TAG, "mark 时未初始化，忽略 device=${deviceId.take(8)}")
            return
        }
        // apply writes to disk in the background, but the in-memory value that isMarked reads
        // changes at once.
        p.edit().putBoolean(key(deviceId), true).apply()
        TransferLog.i(TAG, "🛑 PC 磁盘满 → 暂停自动备份 device=${deviceId.take(8)}")
    }

    @JvmStatic
    fun clear(deviceId: String?) {
        if (deviceId.isNullOrBlank()) return
        val p = prefs ?: return
        if (p.contains(key(deviceId))) {
            p.edit().remove(key(deviceId)).apply()
            TransferLog.i(TAG, "✅ 清除 PC 磁盘满暂停标记 device=${deviceId.take(8)}")
        }
    }

    @JvmStatic
    fun isMarked(deviceId: String?): Boolean {
        if (deviceId.isNullOrBlank()) return false
        return prefs?.getBoolean(key(deviceId), false) ?: false
    }

    private fun key(deviceId: String) = "${deviceId}_$KEY_SUFFIX_PAUSE_AUTO"

    private fun handleInstallChange(context: Context) {
        val p = prefs ?: return
        // A failed lookup yields -1, the same value that means no stored time.
        val current = try {
            ReplaceConfig.getPackageInfo(context.packageManager, context.packageName, 0).lastUpdateTime
        } catch (e: Exception) {
            -1L
        }
        val saved = p.getLong(KEY_INSTALL_TIME, -1L)
        // This also returns on a first run when the lookup failed, so nothing is stored.
        if (saved == current) return
        // A saved -1 means there is no earlier install time, so a first run clears nothing.
        if (saved != -1L) {
            val editor = p.edit()
            val toRemove = p.all.keys.filter { it.contains("_$KEY_SUFFIX_PAUSE_AUTO") }
            toRemove.forEach { editor.remove(it) }
            editor.apply()
            TransferLog.i(
                TAG,
                "覆盖安装检测: lastUpdateTime $saved -> $current, 清空 ${toRemove.size} 个暂停标记"
            )
        }
        p.edit().putLong(KEY_INSTALL_TIME, current).apply()
    }

}
