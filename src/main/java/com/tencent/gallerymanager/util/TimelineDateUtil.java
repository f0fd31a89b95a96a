/*
 * Formats and parses timestamps for timeline headers and other date displays, and computes
 * relative-day and year/month differences. Static helpers build a fresh formatter or Calendar per
 * call. Instance methods share one GregorianCalendar plus soft-referenced Time, Date and
 * SimpleDateFormat objects that each call overwrites, so calls on one instance should not overlap.
 * The constructor fixes the start of today, tomorrow, yesterday and the current year once.
 * classifyRelativeDay compares against those, and formatTimelineLabel and its kin pick a localized
 * today or yesterday label, a month-day-weekday string or a full date from its result.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.tencent.gallerymanager.R;

import java.lang.ref.SoftReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimelineDateUtil {
    /**
     * Upper-case month names in calendar order, with index 0 first.
     */
    public static String[] monthNames = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
    /**
     * Each label is held softly so the garbage collector may drop it; the getters re-read it from
     * resources when the reference is empty.
     */
    private static SoftReference<String> todayLabel = null;
    private static SoftReference<String> yesterdayLabel = null;
    private static SoftReference<String> minuteLabel = null;
    private static SoftReference<String> hourLabel = null;
    private static SoftReference<String> dayLabel = null;
    private static SoftReference<String> monthLabel = null;
    private static SoftReference<String> yearLabel = null;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (value 1) maps to the first entry.
     */
    String[] weekdayNames = {"\u661f\u671f\u65e5", "\u661f\u671f\u4e00", "\u661f\u671f\u4e8c", "\u661f\u671f\u4e09", "\u661f\u671f\u56db", "\u661f\u671f\u4e94", "\u661f\u671f\u516d"};
    private SoftReference<Date> dateCache = null;
    private SoftReference<Time> timeCache = null;
    private SoftReference<SimpleDateFormat> formatCache = null;
    private GregorianCalendar calendar = new GregorianCalendar();
    /**
     * Boundary instants are computed once in the constructor and never refreshed, so they describe
     * the day and year the instance was created in.
     */
    private long todayStartMillis = 0;
    private long tomorrowStartMillis = 0;
    private long yesterdayStartMillis = 0;
    private long yearStartMillis = 0;

    public TimelineDateUtil() {
        // Hour, minute and second are cleared to move the calendar to the start of the current
        // local day; tomorrow and yesterday are then taken as 24 hours on either side.
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        this.todayStartMillis = this.calendar.getTimeInMillis();
        this.tomorrowStartMillis = this.calendar.getTimeInMillis() + 86400000;
        this.yesterdayStartMillis = this.todayStartMillis - 86400000;
        GregorianCalendar gregorianCalendar = this.calendar;
        // Month 0, day 1 at midnight gives the first instant of the current year; this leaves the
        // shared calendar on that date until a later method resets it.
        gregorianCalendar.set(gregorianCalendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        this.yearStartMillis = this.calendar.getTimeInMillis();
    }

    public static synchronized String getMinuteLabel(Context context) {
        String label;
        synchronized (TimelineDateUtil.class) {
            // A cleared reference and one never set both lead to reloading the string, so context
            // is read only on a miss and must be non-null then.
            label = minuteLabel != null ? minuteLabel.get() : null;
            if (label == null) {
                label = context.getString(R.string.photo_thumb_timeline_sticker_date_fen);
                minuteLabel = null;
                minuteLabel = new SoftReference<>(label);
            }
        }
        return label;
    }

    /**
     * Expects a zero-based month index such as getMonth returns; values outside 0 to 11 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(int i) {
        return monthNames[i];
    }

    public static synchronized String getMonthLabel(Context context) {
        String label;
        synchronized (TimelineDateUtil.class) {
            label = monthLabel != null ? monthLabel.get() : null;
            if (label == null) {
                label = context.getString(R.string.photo_thumb_timeline_sticker_date_month);
                monthLabel = null;
                monthLabel = new SoftReference<>(label);
            }
        }
        return label;
    }

    public static long dateToMillis(int year, int month, int day) {
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.YEAR, year);
        // month is 1-based, so 1 becomes Calendar's 0; the lenient default Calendar rolls an
        // out-of-range day such as 32 into the next month.
        calendar2.set(Calendar.MONTH, month - 1);
        calendar2.set(Calendar.DAY_OF_MONTH, day);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MINUTE, 0);
        return calendar2.getTimeInMillis();
    }

    public static long parseDateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        // Parsing with a ParsePosition returns null on failure instead of throwing, which maps to
        // -1; empty input maps to 0, so callers can tell the two apart.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        ParsePosition parsePosition = new ParsePosition(0);
        try {
            Date parse = simpleDateFormat.parse(text, parsePosition);
            if (parse == null) {
                return -1L;
            }
            return parse.getTime();
        } catch (IllegalArgumentException unused) {
            return -1L;
        }
    }

    public static long parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        // Same contract as parseDateTime: 0 for empty text, -1 when nothing parses.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        ParsePosition parsePosition = new ParsePosition(0);
        try {
            Date parse = simpleDateFormat.parse(text, parsePosition);
            if (parse == null) {
                return -1L;
            }
            return parse.getTime();
        } catch (IllegalArgumentException unused) {
            return -1L;
        }
    }

    public static synchronized String getTodayLabel(Context context) {
        String label;
        synchronized (TimelineDateUtil.class) {
            label = todayLabel != null ? todayLabel.get() : null;
            if (label == null) {
                label = context.getString(R.string.photo_thumb_timeline_sticker_date_today);
                todayLabel = null;
                todayLabel = new SoftReference<>(label);
            }
        }
        return label;
    }

    public static synchronized String getYearLabel(Context context) {
        String label;
        synchronized (TimelineDateUtil.class) {
            label = yearLabel != null ? yearLabel.get() : null;
            if (label == null) {
                label = context.getString(R.string.photo_thumb_timeline_sticker_date_year);
                yearLabel = null;
                yearLabel = new SoftReference<>(label);
            }
        }
        return label;
    }

    public static synchronized String getYesterdayLabel(Context context) {
        String label;
        synchronized (TimelineDateUtil.class) {
            label = yesterdayLabel != null ? yesterdayLabel.get() : null;
            if (label == null) {
                label = context.getString(R.string.photo_thumb_timeline_sticker_date_yesterday);
                yesterdayLabel = null;
                yesterdayLabel = new SoftReference<>(label);
            }
        }
        return label;
    }

    public static boolean isSameDay(long time1, long time2) {
        // Counts whole days since the epoch by integer division with no time-zone offset, so two
        // instants compare equal only when they fall in the same UTC day.
        long day1 = time1 / 86400000;
        return time2 / 86400000 == day1;
    }

    public static boolean isSunday() {
        // Calendar.SUNDAY is 1.
        return getDayOfWeek() == 1;
    }

    public static String formatDateDash(long j) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(j));
    }

    public static String formatDateTimeColon(long j) {
        return new SimpleDateFormat("yyyy:M:d HH:mm:ss").format(new Date(j));
    }

    public static String formatWithPattern(long time, String pattern) {
        String result = "";
        try {
            Date date = new Date();
            date.setTime(time);
            // An invalid pattern makes applyPattern throw, which is caught here, and the empty
            // string is returned.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
            simpleDateFormat.applyPattern(pattern);
            result = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long parseColonDateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        // Single-letter M and d accept a one- or two-digit month and day; empty text gives 0 and a
        // failed parse gives -1.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:M:d HH:mm:ss");
        ParsePosition parsePosition = new ParsePosition(0);
        try {
            Date parse = simpleDateFormat.parse(text, parsePosition);
            if (parse == null) {
                return -1L;
            }
            return parse.getTime();
        } catch (IllegalArgumentException unused) {
            return -1L;
        }
    }

    public static long parseWithPattern(String text, String pattern) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(pattern)) {
            // Unlike the fixed-format parsers, a failed parse here returns 0, the same value as
            // empty input.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            try {
                return simpleDateFormat.parse(text).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    public static synchronized String getDayLabel(Context context) {
        String label;
        synchronized (TimelineDateUtil.class) {
            label = dayLabel != null ? dayLabel.get() : null;
            if (label == null) {
                label = context.getString(R.string.photo_thumb_timeline_sticker_date_day);
                dayLabel = null;
                dayLabel = new SoftReference<>(label);
            }
        }
        return label;
    }

    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    // 0: today, 1: yesterday, 2: earlier this year, -1: before this year
    private int classifyRelativeDay(long j) {
        // Each range is half-open, so the exact start of tomorrow does not count as today.
        if (j >= this.todayStartMillis && j < this.tomorrowStartMillis) {
            return 0;
        }
        if (j >= this.yesterdayStartMillis && j < this.todayStartMillis) {
            return 1;
        }
        // Any instant at or after the start of the year that is neither today nor yesterday,
        // including a later day, gets 2.
        return j >= this.yearStartMillis ? 2 : -1;
    }

    public static String getDayOfMonthText() {
        int i = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Days 1 to 9 get a leading zero, so day 7 becomes 07 and day 15 stays 15.
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return "0" + i;
            default:
                return "" + i;
        }
    }

    public static synchronized String getHourLabel(Context context) {
        String label;
        synchronized (TimelineDateUtil.class) {
            label = hourLabel != null ? hourLabel.get() : null;
            if (label == null) {
                label = context.getString(R.string.photo_thumb_timeline_sticker_date_hour);
                hourLabel = null;
                hourLabel = new SoftReference<>(label);
            }
        }
        return label;
    }

    public int getMonth(long j) {
        // Time.month is zero-based, so the result runs from 0 to 11.
        Time cachedTime = getCachedTime();
        cachedTime.set(j);
        return cachedTime.month;
    }

    public String formatTimelineLabel(Context context, long j) {
        // Uses the boundaries fixed at construction, not the current clock, unlike
        // formatRelativeLabel.
        int classifyRelativeDay = classifyRelativeDay(j);
        if (classifyRelativeDay == 0) {
            return getTodayLabel(context);
        }
        if (classifyRelativeDay == 1) {
            return getYesterdayLabel(context);
        }
        return classifyRelativeDay == 2 ? formatMonthDayWeekday(context, j) : formatChineseDate(context, j);
    }

    public String formatTimelineLabelFromSeconds(Context context, long seconds) {
        // Seconds are scaled to milliseconds before classifying, so 90 seconds become 90,000 ms;
        // the rest matches formatTimelineLabel.
        long millis = seconds * 1000;
        int classifyRelativeDay = classifyRelativeDay(millis);
        if (classifyRelativeDay == 0) {
            return getTodayLabel(context);
        }
        if (classifyRelativeDay == 1) {
            return getYesterdayLabel(context);
        }
        return classifyRelativeDay == 2 ? formatMonthDayWeekday(context, millis) : formatChineseDate(context, millis);
    }

    public Time getCachedTime() {
        // Returns the same Time object on every call until it is collected, so callers set it
        // before reading and any later call overwrites it.
        Time time = this.timeCache != null ? this.timeCache.get() : null;
        if (time == null) {
            Time time2 = new Time();
            this.timeCache = null;
            this.timeCache = new SoftReference<>(time2);
            return time2;
        }
        return time;
    }

    public int getYear(long j) {
        Time cachedTime = getCachedTime();
        cachedTime.set(j);
        return cachedTime.year;
    }

    public String formatYear(Context context, long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        // yyyy keeps every year digit, and the localized year label follows it.
        cachedFormat.applyPattern("yyyy");
        StringBuilder sb = new StringBuilder();
        sb.append(cachedFormat.format(cachedDate));
        sb.append(getYearLabel(context));
        return sb.toString();
    }

    public String formatYearMonthDay(Context context, long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        // Year, month and day numbers are each followed by their localized label, with month and
        // day unpadded.
        cachedFormat.applyPattern("yyyy" + getYearLabel(context) + "M" + getMonthLabel(context) + "d" + getDayLabel(context));
        return cachedFormat.format(cachedDate);
    }

    public String formatSlashDate(long j) {
        this.calendar.setTimeInMillis(j);
        // Month is shifted from zero-based, and no part is zero-padded.
        return new StringBuffer().append(this.calendar.get(Calendar.YEAR)).append("/").append(this.calendar.get(Calendar.MONTH) + 1).append("/").append(this.calendar.get(Calendar.DAY_OF_MONTH)).toString();
    }

    public String formatChineseDate(Context context, long j) {
        this.calendar.setTimeInMillis(j);
        return new StringBuffer().append(this.calendar.get(Calendar.YEAR)).append("\u5e74").append(this.calendar.get(Calendar.MONTH) + 1).append("\u6708").append(this.calendar.get(Calendar.DAY_OF_MONTH)).append("\u65e5 ").append(this.weekdayNames[this.calendar.get(Calendar.DAY_OF_WEEK) - 1]).toString();
    }

    public String formatCompactDate(long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        cachedFormat.applyPattern("yyyyMMdd");
        return cachedFormat.format(cachedDate);
    }

    public String formatDotDate(long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        // Dots separate an unpadded month and day.
        cachedFormat.applyPattern("yyyy.M.d");
        return cachedFormat.format(cachedDate);
    }

    public String formatDateDigits(long j) {
        this.calendar.setTimeInMillis(j);
        // Year, month and day are concatenated with no separators or padding.
        return new StringBuffer().append(this.calendar.get(Calendar.YEAR)).append(this.calendar.get(Calendar.MONTH) + 1).append(this.calendar.get(Calendar.DAY_OF_MONTH)).toString();
    }

    public String formatYearOnly(long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        cachedFormat.applyPattern("yyyy");
        return cachedFormat.format(cachedDate);
    }

    public boolean isSameMonthDay(long time1, long time2) {
        // Compares month and day only, ignoring the year; both lookups reuse the one cached Time.
        return getMonth(time1) == getMonth(time2) && getDayOfMonth(time1) == getDayOfMonth(time2);
    }

    public boolean isThisYear(long j) {
        Time cachedTime = getCachedTime();
        cachedTime.set(j);
        int i = cachedTime.year;
        // The year of j is saved before the same Time object is reset to now.
        cachedTime.set(System.currentTimeMillis());
        return i == cachedTime.year;
    }

    public long getTimestampAt3AM(long j) {
        // Formats j as its local yyyyMMdd day and reparses that day at 03:00:00, returning -1 if
        // the parse fails.
        return parseDateTime(formatCompactDate(j) + " 03:00:00");
    }

    public boolean isToday(long j) {
        Time cachedTime = getCachedTime();
        // year, month and monthDay are copied out because the shared Time is then reset to the
        // current time.
        cachedTime.set(j);
        int year = cachedTime.year;
        int month = cachedTime.month;
        int monthDay = cachedTime.monthDay;
        cachedTime.set(System.currentTimeMillis());
        return year == cachedTime.year && month == cachedTime.month && monthDay == cachedTime.monthDay;
    }

    public String formatRelativeLabel(Context context, long j) {
        // Checks against the current clock on each call and otherwise falls back to a month-day
        // label.
        return isToday(j) ? getTodayLabel(context) : isYesterday(j) ? getYesterdayLabel(context) : formatMonthDayLabel(context, j);
    }

    public boolean isYesterday(long j) {
        Time cachedTime = getCachedTime();
        cachedTime.set(j);
        int year = cachedTime.year;
        int month = cachedTime.month;
        int monthDay = cachedTime.monthDay;
        cachedTime.set(System.currentTimeMillis());
        // step back one day so that month and year boundaries are handled
        cachedTime.monthDay -= 1;
        // Passing true ignores the daylight-saving flag while the fields are recomputed.
        cachedTime.normalize(true);
        return year == cachedTime.year && month == cachedTime.month && monthDay == cachedTime.monthDay;
    }

    public String formatTime(long j) {
        return formatHourMinute(j);
    }

    public SimpleDateFormat getCachedFormat() {
        // Soft-cached formatter shared by the instance methods; each caller applies its own
        // pattern before formatting, since the last pattern stays set.
        SimpleDateFormat simpleDateFormat = this.formatCache != null ? this.formatCache.get() : null;
        if (simpleDateFormat == null) {
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat();
            this.formatCache = null;
            this.formatCache = new SoftReference<>(simpleDateFormat2);
            return simpleDateFormat2;
        }
        return simpleDateFormat;
    }

    public String formatFileTimestamp(long j) {
        Date date = new Date(j);
        // A new formatter per call; the result has no year, so the same month, day and time in
        // different years give the same text.
        return new SimpleDateFormat("MM-dd_HH-mm-ss").format(date);
    }

    public Date getCachedDate() {
        // Soft-cached Date reused by the formatting methods, which set its time before each use.
        Date date = this.dateCache != null ? this.dateCache.get() : null;
        if (date == null) {
            Date date2 = new Date();
            this.dateCache = null;
            this.dateCache = new SoftReference<>(date2);
            return date2;
        }
        return date;
    }

    public int getDayOfMonth(long j) {
        Time cachedTime = getCachedTime();
        cachedTime.set(j);
        return cachedTime.monthDay;
    }

    public long getDayDiff(long time1, long time2) {
        // Whole 24-hour periods between the two instants in either order, truncated, so instants
        // 47 hours apart give 1.
        return Math.abs(time1 - time2) / 86400000;
    }

    // Returns {whole years, remaining months} between the two timestamps
    public long[] getYearMonthDiff(long startTime, long endTime) {
        long[] jArr = new long[2];
        // The shared calendar is read twice and left at endTime.
        this.calendar.setTimeInMillis(startTime);
        int startYear = this.calendar.get(Calendar.YEAR);
        int startMonth = this.calendar.get(Calendar.MONTH);
        int startDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.calendar.setTimeInMillis(endTime);
        int endYear = this.calendar.get(Calendar.YEAR);
        int endMonth = this.calendar.get(Calendar.MONTH);
        int endDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        // The year gap is absolute, while the month and day comparisons assume startTime falls before endTime.
        int abs = Math.abs(endYear - startYear);
        // With startMonth index 2, startDay 20, endMonth 4 and endDay 10 in the same year, the
        // months are 2 minus 1 for the later start day, giving {0, 1}.
        if (startMonth < endMonth) {
            jArr[0] = abs;
            int months = endMonth - startMonth;
            if (startDay <= endDay) {
                jArr[1] = months;
            } else {
                // A later day in startTime means the last month is incomplete, so one month is subtracted,
                // floored at 0.
                jArr[1] = Math.max(months - 1, 0);
            }
        } else if (startMonth == endMonth) {
            if (startDay <= endDay) {
                jArr[0] = abs;
                jArr[1] = 0;
            } else {
                // Same month but a later start day means the last year is incomplete, so one year
                // is dropped and 11 months are counted.
                jArr[0] = Math.max(abs - 1, 0);
                jArr[1] = 11;
            }
        } else {
            // A later start month means the year gap includes an unfinished year: startMonth 10,
            // endMonth 2 and a year gap of 1 give 0 years and 12 - 8 = 4 months, or 3 if startDay
            // is later than endDay.
            jArr[0] = Math.max(abs - 1, 0);
            int months = 12 - (startMonth - endMonth);
            if (startDay <= endDay) {
                jArr[1] = months;
            } else {
                jArr[1] = Math.max(months - 1, 0);
            }
        }
        return jArr;
    }

    public String getWeekdayName(long j) {
        this.calendar.setTimeInMillis(j);
        // Same weekday lookup as formatChineseDate, using the shared calendar.
        return this.weekdayNames[this.calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String formatHourMinute(long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        cachedFormat.applyPattern("HH:mm");
        return cachedFormat.format(cachedDate);
    }

    public String formatWeekLabel(Context context, long j) {
        // Any day other than today or yesterday by the construction-time boundaries gets its
        // weekday name, whatever its year.
        int classifyRelativeDay = classifyRelativeDay(j);
        if (classifyRelativeDay == 0) {
            return getTodayLabel(context);
        }
        return classifyRelativeDay == 1 ? getYesterdayLabel(context) : getWeekdayName(j);
    }

    public int getHour(long j) {
        Time cachedTime = getCachedTime();
        cachedTime.set(j);
        return cachedTime.hour;
    }

    public String formatMonthLabel(Context context, long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        // The localized label is placed into the pattern itself, so the output is the unpadded
        // month number followed by the month label.
        cachedFormat.applyPattern("M" + getMonthLabel(context));
        return cachedFormat.format(cachedDate);
    }

    public String formatMonthDayLabel(Context context, long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        cachedFormat.applyPattern("M" + getMonthLabel(context) + "d" + getDayLabel(context));
        return cachedFormat.format(cachedDate);
    }

    public String formatMonthDayWeekday(Context context, long j) {
        this.calendar.setTimeInMillis(j);
        // Calendar.MONTH is zero-based, so one is added before printing.
        return new StringBuffer().append(this.calendar.get(Calendar.MONTH) + 1).append("\u6708").append(this.calendar.get(Calendar.DAY_OF_MONTH)).append("\u65e5 ").append(this.weekdayNames[this.calendar.get(Calendar.DAY_OF_WEEK) - 1]).toString();
    }

    public String formatMonthDayTime(Context context, long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        cachedFormat.applyPattern("M" + getMonthLabel(context) + "d" + getDayLabel(context) + " HH:mm");
        return cachedFormat.format(cachedDate);
    }

    public String formatMonthDayTimeFull(Context context, long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat = getCachedFormat();
        // HH and mm give two-digit hours and minutes, each followed by its localized label.
        cachedFormat.applyPattern("M" + getMonthLabel(context) + "d" + getDayLabel(context) + " HH" + getHourLabel(context) + "mm" + getMinuteLabel(context));
        return cachedFormat.format(cachedDate);
    }

    public String formatMonthDot(long j) {
        Date cachedDate = getCachedDate();
        cachedDate.setTime(j);
        SimpleDateFormat cachedFormat2 = getCachedFormat();
        // Month and day stay unpadded, so day 9 of month 3 prints as 3.9.
        cachedFormat2.applyPattern("M.d");
        return cachedFormat2.format(cachedDate);
    }
}
