package com.tencent.gallerymanager.util;

import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.Locale;

/**
 * Time text and interval checks. Patterns are SimpleDateFormat patterns in the local zone.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static String formatTime(long time, String pattern) {
        return TimelineDateUtil.formatWithPattern(time, pattern);
    }

    /** 0 for empty or unparsable text. */
    public static long parseTime(String text, String pattern) {
        return TimelineDateUtil.parseWithPattern(text, pattern);
    }

    /** A video length in ms as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long durationMs) {
        long total = Math.max(durationMs, 0) / 1000;
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Whether time falls on the same date as now, the date written with pattern. */
    public static boolean isSameDay(long time, String pattern) {
        return formatTime(time, pattern).equals(formatTime(System.currentTimeMillis(), pattern));
    }

    public static boolean isToday(long time, String pattern) {
        return isSameDay(time, pattern);
    }

    public static boolean isToday(long time) {
        return isSameDay(time, "yyyy-MM-dd");
    }

    public static boolean isValidTime(long time) {
        return time > 0;
    }

    /** True when interval ms have passed since last, or the clock went back before it. */
    public static boolean isIntervalPassed(long last, long interval) {
        long passed = System.currentTimeMillis() - last;
        return passed < 0 || passed >= interval;
    }

    /**
     * True when the time stored under key is at least interval ms ago (or unset); the current
     * time is then stored, so the next true comes one interval later.
     */
    public static boolean isIntervalExpired(String key, long interval) {
        long last = PrefStore.getInstance().getLong(key, 0L);
        if (isIntervalPassed(last, interval)) {
            PrefStore.getInstance().putLong(key, System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
