/*
 * Orders media for upload and computes the earliest capture time a backup scope includes. The
 * comparator ranks items by the timestamp sortKeyOf picks and uses isAnomalousTime to push
 * implausible times last. It takes one nowMs so every comparison is judged against the same
 * instant.
 */
package com.tencent.ep.transferui.media

import java.util.Calendar

/**
 * 排序与截止时间策略。
 */
object MediaSortPolicy {

    /**
     * 上传序比较器：
     *   1. 异常时间（见 [isAnomalousTime]）的条目排在末尾；
     *   2. 排序键不同 → 按排序键降序（新的在前）；
     *   3. 排序键相等 → 按 contentId 降序。
     */
    fun uploadComparator(nowMs: Long = System.currentTimeMillis()): Comparator<MediaItem> =
        Comparator { a, b ->
            val ta = sortKeyOf(a)
            val tb = sortKeyOf(b)
            val aBad = isAnomalousTime(ta, nowMs)
            val bBad = isAnomalousTime(tb, nowMs)
            when {
                // The anomaly check comes first, so an anomalous item sorts after every normal one
                // whatever its key.
                aBad != bBad -> if (aBad) 1 else -1
                // Equal keys fall back to contentId descending, so ids 7 and 3 sort as 7 then 3.
                ta == tb -> b.contentId.compareTo(a.contentId)
                else -> if (tb < ta) -1 else 1
            }
        }

    /**
     * 截止时间：
     *  - 本月：当月 1 号 00:00:00.000
     *  - 其他非全部范围：当年 1 月 1 号 00:00:00.000
     *  - 全部：0
     */
    fun cutoffMsOf(scope: BackupScope, nowMs: Long = System.currentTimeMillis()): Long {
        if (scope == BackupScope.ALL) return 0L
        val cal = Calendar.getInstance().apply {
            timeInMillis = nowMs
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Calendar.getInstance uses the default time zone, so the cutoff is local midnight: a
            // time in mid-May gives May 1 for MONTH and January 1 for other scopes.
            if (scope == BackupScope.MONTH) {
                set(Calendar.DAY_OF_MONTH, 1)
            } else {
                set(Calendar.MONTH, 0)
                set(Calendar.DAY_OF_MONTH, 1)
            }
        }
        return cal.timeInMillis
    }

    /**
     * 异常时间判定：≤ 0、早于 1990-01-01、晚于 now + 一天 都视为异常。
     */
    fun isAnomalousTime(t: Long, nowMs: Long): Boolean {
        if (t <= 0L) return true
        if (t < MIN_REASONABLE_MS) return true
        val oneDayLater = nowMs + FUTURE_TOLERANCE_MS
        if (t > oneDayLater) return true
        return false
    }

    /** MediaItem 版异常时间判定。 */
    fun isAnomalous(media: MediaItem, nowMs: Long = System.currentTimeMillis()): Boolean =
        isAnomalousTime(sortKeyOf(media), nowMs)

    /** 排序键：优先 dateTaken，缺失再 sourceMtime，再回退 modTime。 */
    fun sortKeyOf(media: MediaItem): Long = when {
        // A zero or negative dateTaken or sourceMtime counts as missing, while modTime is used as
        // it is, even when zero.
        media.dateTaken > 0L -> media.dateTaken
        media.sourceMtime > 0L -> media.sourceMtime
        else -> media.modTime
    }

    /** 1990-01-01 00:00:00 UTC。 */
    private const val MIN_REASONABLE_MS = 631152000000L

    /** 容忍 1 天的未来时间。 */
    private const val FUTURE_TOLERANCE_MS = 24L * 60 * 60 * 1000
}
