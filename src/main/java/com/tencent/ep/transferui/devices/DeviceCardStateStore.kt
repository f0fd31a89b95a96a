/*
 * Persists per-device card state in one private SharedPreferences file, with separate keys per
 * device for kind, last backup time, backed-up count and last online time. init opens the file
 * once and runs migrateIfNeeded before publishing it. Every accessor goes through sp(), which
 * calls init lazily from the context it is given. get rebuilds a Snapshot from the four keys and
 * rewrites a stored INTERRUPTED or FAILED kind so that only SUCCESS survives. Each writer updates
 * just its own keys with apply().
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import android.content.SharedPreferences

import com.tencent.ep.transfer.log.TransferLog

object DeviceCardStateStore {

    private const val TAG = "DeviceCardStateStore"
    private const val SP_NAME = "transferui_device_card_state"

    /**
     * Lives in the same file as the device keys, but its name matches none of the kind_, time_,
     * count_ or online_ prefixes, so the purge loop never removes it.
     */
    private const val KEY_SCHEMA_VERSION = "__schema_version"
    private const val CURRENT_SCHEMA_VERSION = 1

    @Volatile private var prefs: SharedPreferences? = null

    enum class Kind { SUCCESS, INTERRUPTED, FAILED }

    data class Snapshot(
        val kind: Kind,
        val lastBackupTimeMs: Long = 0L,
        /** 上次成功备份媒体数 */
        val backedUpCount: Int = 0,
        /** 上次在线时间戳（0 表示没有记录） */
        val lastOnlineAtMs: Long = 0L,
    )

    // ---------- 公开 API ----------

    fun init(context: Context) {
        /**
         * Later calls return here, so only the first context passed is used to open the file.
         */
        if (prefs != null) return
        val sp = context.applicationContext
            .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        /**
         * Migration runs before prefs is assigned, so any caller that sees the file sees it with
         * the count_ entries already removed in memory.
         */
        migrateIfNeeded(sp)
        prefs = sp
    }

    /** v0→v1：清掉所有 count_* 记录 */
    private fun migrateIfNeeded(sp: SharedPreferences) {
        // A missing version reads as 0, so both an unversioned file and a fresh one count as v0; a
        // stored 1 or higher skips the purge.
        val ver = sp.getInt(KEY_SCHEMA_VERSION, 0)
        if (ver >= CURRENT_SCHEMA_VERSION) return
        val editor = sp.edit()
        var cleaned = 0
        // Walks every stored key and removes the count_ entries, which hold each device's
        // backedUpCount; kind_, time_ and online_ entries stay.
        for (k in sp.all.keys) {
            if (k.startsWith("count_")) {
                editor.remove(k)
                cleaned++
            }
        }
        // The version is written in the same batch as the removals, so later opens do not purge
        // again.
        editor.putInt(KEY_SCHEMA_VERSION, CURRENT_SCHEMA_VERSION)
        editor.apply()
        TransferLog.i(TAG, "migrate v$ver->v$CURRENT_SCHEMA_VERSION: purged $cleaned polluted count_* entries")
    }

    /**
     * Returns null for an empty id, a store that cannot be opened, an unknown kind name, or a
     * device with no time, count or online value.
     */
    fun get(context: Context, deviceId: String): Snapshot? {
        if (deviceId.isEmpty()) return null
        val sp = sp(context) ?: return null
        val kindName = sp.getString(keyKind(deviceId), null)
        val time = sp.getLong(keyTime(deviceId), 0L)
        val count = sp.getInt(keyCount(deviceId), 0)
        val lastOnline = sp.getLong(keyOnline(deviceId), 0L)
        // Data without a stored kind is reported as SUCCESS; for example, only online_ = 1700
        // gives Snapshot(SUCCESS, 0, 0, 1700).
        if (kindName == null) {
            if (time <= 0L && count <= 0 && lastOnline <= 0L) return null
            return Snapshot(Kind.SUCCESS, lastBackupTimeMs = time, backedUpCount = count, lastOnlineAtMs = lastOnline)
        }
        // A name that matches no Kind makes valueOf throw, and get then returns null instead of a
        // snapshot.
        val kind = try {
            Kind.valueOf(kindName)
        } catch (_: Exception) { return null }
        // A stored INTERRUPTED or FAILED kind is removed on read, and rewritten as SUCCESS only if
        // a backup time or count exists. Example: FAILED with time 0 and count 3 becomes SUCCESS
        // both on disk and in the result.
        return if (kind == Kind.INTERRUPTED || kind == Kind.FAILED) {
            val editor = sp.edit().remove(keyKind(deviceId))
            if (time > 0L || count > 0) {
                editor.putString(keyKind(deviceId), Kind.SUCCESS.name)
            }
            editor.apply()
            TransferLog.d(TAG, "get: 丢弃旧中断/失败 kind deviceId=${deviceId.take(8)}")
            // When nothing is recorded the result is null, but the kind key has still been
            // removed.
            if (time <= 0L && count <= 0 && lastOnline <= 0L) null
            else Snapshot(Kind.SUCCESS, lastBackupTimeMs = time, backedUpCount = count, lastOnlineAtMs = lastOnline)
        } else {
            Snapshot(kind, lastBackupTimeMs = time, backedUpCount = count, lastOnlineAtMs = lastOnline)
        }
    }

    fun markInterrupted(context: Context, deviceId: String) {
        TransferLog.d(TAG, "markInterrupted(skip SP) deviceId=${deviceId.take(8)}")
    }

    /**
     * Writes SUCCESS and timeMs together; the count is replaced only by a non-negative value, so
     * null or -1 keeps the previous count.
     */
    fun markSuccess(
        context: Context,
        deviceId: String,
        timeMs: Long = System.currentTimeMillis(),
        backedUpCount: Int? = null,
    ) {
        if (deviceId.isEmpty()) return
        val sp = sp(context) ?: return
        val editor = sp.edit()
            .putString(keyKind(deviceId), Kind.SUCCESS.name)
            .putLong(keyTime(deviceId), timeMs)
        if (backedUpCount != null && backedUpCount >= 0) {
            editor.putInt(keyCount(deviceId), backedUpCount)
        }
        editor.apply()
        TransferLog.d(
            TAG,
            "markSuccess deviceId=${deviceId.take(8)} time=$timeMs count=$backedUpCount",
        )
    }

    fun markFailed(context: Context, deviceId: String) {
        TransferLog.d(TAG, "markFailed(skip SP) deviceId=${deviceId.take(8)}")
    }

    /**
     * Removes all four keys, so a following get returns null; DeviceLastOnlineTracker's in-memory
     * entry is separate and is not touched here.
     */
    fun clear(context: Context, deviceId: String) {
        if (deviceId.isEmpty()) return
        val sp = sp(context) ?: return
        sp.edit()
            .remove(keyKind(deviceId))
            .remove(keyTime(deviceId))
            .remove(keyCount(deviceId))
            .remove(keyOnline(deviceId))
            .apply()
        TransferLog.d(TAG, "clear deviceId=${deviceId.take(8)}")
    }

    /**
     * 把 [timeMs] 记录为设备的"上次在线时间"。
     * 幂等：已有值就不覆盖。
     */
    fun markLastOnline(context: Context, deviceId: String, timeMs: Long = System.currentTimeMillis()) {
        if (deviceId.isEmpty()) return
        val sp = sp(context) ?: return
        // contains checks whether the key exists, not its value, so even a stored 0 blocks the
        // write.
        if (sp.contains(keyOnline(deviceId))) return
        sp.edit().putLong(keyOnline(deviceId), timeMs).apply()
    }

    /** 强制写入"上次在线时间"，已有值也覆盖。 */
    fun touchLastOnline(context: Context, deviceId: String, timeMs: Long = System.currentTimeMillis()) {
        if (deviceId.isEmpty()) return
        val sp = sp(context) ?: return
        sp.edit().putLong(keyOnline(deviceId), timeMs).apply()
    }

    /**
     * 0 means no record, both for an empty id and for a missing key.
     */
    fun getLastOnlineAtMs(context: Context, deviceId: String): Long {
        if (deviceId.isEmpty()) return 0L
        val sp = sp(context) ?: return 0L
        return sp.getLong(keyOnline(deviceId), 0L)
    }

    fun updateBackedUpCount(context: Context, deviceId: String, count: Int) {
        // Negative counts are ignored, the same rule markSuccess applies.
        if (deviceId.isEmpty() || count < 0) return
        val sp = sp(context) ?: return
        sp.edit().putInt(keyCount(deviceId), count).apply()
    }

    // ---------- 内部 ----------

    private fun sp(context: Context? = null): SharedPreferences? {
        // Lazy init: the first call that passes a context opens and migrates the file. Without a
        // context and without an earlier init this returns null, and the calling method does
        // nothing.
        if (prefs == null && context != null) init(context)
        return prefs
    }

    /**
     * The prefixes must stay distinct, because migrateIfNeeded finds the count entries by the
     * count_ prefix.
     */
    private fun keyKind(deviceId: String) = "kind_$deviceId"
    private fun keyTime(deviceId: String) = "time_$deviceId"
    private fun keyCount(deviceId: String) = "count_$deviceId"
    private fun keyOnline(deviceId: String) = "online_$deviceId"
}
