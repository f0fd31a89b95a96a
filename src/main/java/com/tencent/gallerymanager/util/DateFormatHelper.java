package com.tencent.gallerymanager.util;

import android.content.Context;

import java.util.Calendar;

/**
 * The list adapters' date formatter: TimelineDateUtil under the names the adapters call. Day keys
 * (formatDate(long), formatDay(long)) group items by local day; the Context forms give the labels
 * shown (today, yesterday, month and day, or the full date); the baby album counts age from a
 * birth time.
 */
public class DateFormatHelper extends TimelineDateUtil {

    private static final long DAY_MS = 86400000L;

    /** Millis of an EXIF "yyyy:MM:dd HH:mm:ss" date; 0 when it is missing or unreadable. */
    public static long parseExifDate(String exifDate) {
        long time = parseColonDateTime(exifDate);
        return time > 0 ? time : 0L;
    }

    /** Local day key, e.g. "2018-05-07". */
    public String formatDate(long timeMs) {
        return formatDateDash(timeMs);
    }

    /** Local day key, the same as formatDate(long). */
    public String formatDay(long timeMs) {
        return formatDateDash(timeMs);
    }

    /** Today, yesterday, month-day-weekday this year, else the full date with weekday. */
    public String formatDate(Context context, long timeMs) {
        return formatTimelineLabel(context, timeMs);
    }

    /** Today, yesterday, else month and day. */
    public String formatDay(Context context, long timeMs) {
        return formatRelativeLabel(context, timeMs);
    }

    /** Label under a day row, the same as formatDate(Context, long). */
    public String formatSubDate(Context context, long timeMs) {
        return formatTimelineLabel(context, timeMs);
    }

    /** Year, month and day of a section header. */
    public String formatHeaderDate(Context context, long timeMs) {
        return formatYearMonthDay(context, timeMs);
    }

    public int getHourOfDay(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Whole years and the months past them from birthTime to timeMs, e.g. 2017-03-10 to 2018-05-09
     * gives {1, 1}; under a year the months are the whole months since birth.
     */
    public long[] getDeltaYearMonth(long birthTime, long timeMs) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthTime);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeMs);
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months < 0) {
            months = 0;
        }
        return new long[]{months / 12, months % 12};
    }

    /** Whole local days from the day of birthTime to the day of timeMs; the birth day is 0. */
    public long getDeltaDays(long birthTime, long timeMs) {
        return (startOfDay(timeMs) - startOfDay(birthTime) + DAY_MS / 2) / DAY_MS;
    }

    /** True when timeMs falls on the month and day of birthTime, the birth day included. */
    public boolean isBirthday(long birthTime, long timeMs) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthTime);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeMs);
        return birth.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && birth.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
    }

    private static long startOfDay(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
