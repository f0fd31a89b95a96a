/*
 * Turns a device's discovery info and the per-device progress held by the restore, send and backup
 * state centers into one card state, returning the first case that applies in a fixed order.
 * resolveCard reports the device's online flag to DeviceLastOnlineTracker before any other check,
 * so a later offline card can show when the device was last seen. formatFriendlyTime renders both
 * that last-online time and the last-backup time. resolve is resolveCard with every aggregate
 * value left at its default.
 */
package com.tencent.ep.transferui.devices

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.DeviceInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 设备卡片状态解析器：根据设备元数据与进度中心数据，解析出卡片显示所需的 [DeviceCardState]。
 *
 * [resolve] 使用默认聚合数据；[resolveCard] 接收已备份数、最近备份时间、未传张数、
 * 持久化的中断/失败类型，输出卡片文案。
 *
 * **状态判定顺序**
 *  - 还原中 → 接收中 → 备份中
 *  - [DeviceInfo.isOnline] = false → 离线灰色态，显示上次在线时间
 *  - 已探测且 [DeviceInfo.isReachable] = false → 在线但不可达
 *  - 否则按中断 → 失败 → 已完成/待机态显示
 */
object DeviceStateResolver {

    private const val TAG = "DeviceStateResolver"

    /**
     * Compares year and day-of-year of now and the timestamp in the default time zone. For
     * example, now on the 5th at 10:00 and a timestamp on the 4th at 22:30 gives "昨天 22:30", while
     * a timestamp from any earlier day gets the month-and-day form.
     */
    fun formatFriendlyTime(epochMs: Long): String {
        val now = Date()
        val ts = Date(epochMs)
        val cal1 = Calendar.getInstance().also { it.time = now }
        val cal2 = Calendar.getInstance().also { it.time = ts }
        return when {
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) ->
                SimpleDateFormat("今天 HH:mm", Locale.getDefault()).format(ts)
            // The yesterday case needs the same year, so a timestamp from the last day of the
            // year, seen on the first day of the next, falls to the month-and-day form.
            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR) == 1 ->
                SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(ts)
            else ->
                SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(ts)
        }
    }

    /**
     * 使用默认聚合数据解析卡片状态。
     *
     * @param device PC Agent 设备信息；null 表示该历史项当前未被发现。
     */
    fun resolve(device: DeviceInfo?): DeviceCardState = resolveCard(device = device)

    /**
     * 接受聚合数据，输出卡片状态 [DeviceCardState]。
     *
     * @param device PC Agent 设备信息；null 表示该历史项当前未被发现（显示离线态）。
     * @param backupCount 已备份数量
     * @param lastBackupTimeMs 最近一次备份完成时间（epoch ms），0 表示未知
     * @param remainingCount 上次备份中断时剩余未传数量；null 或负数时不显示
     * @param persistKind 持久化的上次备份中断/失败类型；null 时取备份进度中心的状态
     */
    fun resolveCard(
        device: DeviceInfo?,
        backupCount: Int = 0,
        lastBackupTimeMs: Long = 0L,
        remainingCount: Int? = null,
        persistKind: DeviceCardStateStore.Kind? = null
    ): DeviceCardState {
        // A missing device returns early, before the tracker or any state center is touched.
        val deviceId = device?.deviceId
            ?: return DeviceCardState(DeviceMainStatus.OFFLINE, bottomText = "设备暂不可用")

        // 更新设备最后在线时间
        if (device.isOnline) {
            // This runs on every resolve, ahead of the progress checks, so the tracker is updated
            // even when a restore, send or backup card is returned below.
            DeviceLastOnlineTracker.markOnline(deviceId)
        } else {
            DeviceLastOnlineTracker.markOffline(deviceId)
        }

        // 还原进行中
        val restore = RestoreStateCenter.get(deviceId)
        // Restore is checked before send and backup, so a device doing several at once shows only
        // restoring. A failed restore entry has isRestoring false and does not stop here.
        if (restore?.isRestoring == true) {
            return DeviceCardState(
                main = DeviceMainStatus.RESTORING,
                bottomText = "还原中 ${restore.completedFiles}/${restore.totalFiles}",
                completedFiles = restore.completedFiles,
                totalFiles = restore.totalFiles
            )
        }

        // 发送进行中
        val send = SendStateCenter.get(deviceId)
        if (send?.isSending == true) {
            return DeviceCardState(
                main = DeviceMainStatus.SENDING,
                bottomText = "接收中 ${send.completedFiles}/${send.totalFiles}",
                completedFiles = send.completedFiles,
                totalFiles = send.totalFiles
            )
        }

        // 备份进行中
        val backup = BackupStateCenter.get(deviceId)
        if (backup?.isBackingUp == true) {
            // A total of 0 means the count is not yet known, so a calculating text is shown
            // instead of "0/0".
            val detail = if (backup.totalFiles > 0) {
                "备份中 ${backup.completedFiles}/${backup.totalFiles}"
            } else {
                "备份中 计算中..."
            }
            return DeviceCardState(
                main = DeviceMainStatus.BACKING_UP,
                bottomText = detail,
                action = DeviceCardAction.VIEW,
                completedFiles = backup.completedFiles,
                totalFiles = backup.totalFiles
            )
        }

        // 离线：显示上次在线时间；已探测且不可达时显示"不在同一局域网"
        if (!device.isOnline) {
            // Falls back to a dash when the tracker returns null.
            val lastOnlineMs = DeviceLastOnlineTracker.get(deviceId)
            val lastOnlineDisplay = lastOnlineMs?.let { formatFriendlyTime(it) } ?: "—"
            return DeviceCardState(
                main = DeviceMainStatus.OFFLINE,
                bottomText = "上次在线时间：$lastOnlineDisplay"
            )
        }

        // Devices whose reachability was never probed count as reachable and go on to the
        // backup-history cases.
        if (device.reachabilityProbed && !device.isReachable) {
            // 在线但当前网络不可达
            TransferLog.d(
                TAG,
                "[resolve] ONLINE/UNREACHABLE deviceId=${deviceId.take(8)} unreachable=true"
            )
            return DeviceCardState(
                main = DeviceMainStatus.ONLINE,
                onlineSub = OnlineSubStatus.UNREACHABLE,
                bottomText = "不在同一局域网",
                action = DeviceCardAction.SWITCH_WIFI
            )
        }

        // 上次备份状态：优先取持久化类型，其次取备份进度中心
        val kind = persistKind
            ?: when {
                // Used only when no persisted kind is passed. Interrupted is tested before failed.
                backup?.isInterrupted == true -> DeviceCardStateStore.Kind.INTERRUPTED
                backup?.isFailed == true -> DeviceCardStateStore.Kind.FAILED
                else -> null
            }

        // 上次备份中断
        if (kind == DeviceCardStateStore.Kind.INTERRUPTED || backup?.isInterrupted == true) {
            // Reached when either the persisted kind or the live backup entry reports an
            // interruption, so a live interrupted flag wins over a persisted FAILED kind. A count
            // of 0 still shows " · 0 张未传"; null or negative shows nothing.
            val remainText = when {
                remainingCount != null && remainingCount >= 0 -> " · $remainingCount 张未传"
                else -> ""
            }
            return DeviceCardState(
                main = DeviceMainStatus.ONLINE,
                onlineSub = OnlineSubStatus.INTERRUPTED,
                bottomText = "上次备份中断$remainText",
                action = DeviceCardAction.CONTINUE,
                completedFiles = backup?.completedFiles ?: 0,
                totalFiles = backup?.totalFiles ?: 0
            )
        }

        // Only reached when nothing reports an interruption.
        if (kind == DeviceCardStateStore.Kind.FAILED || backup?.isFailed == true) {
            return DeviceCardState(
                main = DeviceMainStatus.ONLINE,
                onlineSub = OnlineSubStatus.FAILED,
                bottomText = "备份失败，点击重试",
                action = DeviceCardAction.RETRY,
                completedFiles = backup?.completedFiles ?: 0,
                totalFiles = backup?.totalFiles ?: 0,
                failKind = DeviceCardState.FailKind.BACKUP
            )
        }

        // 已完成/待机态
        val safeCount = backupCount.coerceAtLeast(0)
        // A time of 0 or less counts as unknown and yields an empty text, which the branches below
        // test for.
        val lastAt = if (lastBackupTimeMs > 0) formatFriendlyTime(lastBackupTimeMs) else ""
        val detail = when {
            // For example, 12 backed up with no time gives "已备份 12 张", while 0 backed up with a
            // known time gives "最近 " plus the friendly time. A negative count is treated as 0.
            safeCount > 0 && lastAt.isNotEmpty() -> "已备份 $safeCount 张 · 最近 $lastAt"
            safeCount > 0 -> "已备份 $safeCount 张"
            lastAt.isNotEmpty() -> "最近 $lastAt"
            else -> "暂无备份记录"
        }
        return DeviceCardState(
            main = DeviceMainStatus.ONLINE,
            onlineSub = OnlineSubStatus.IDLE,
            bottomText = detail
        )
    }
}
