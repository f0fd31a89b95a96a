/*
 * Compares millisecond timestamps by calendar day in the device's default time zone.
 */
package tellelix.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtil {
    public static long daysBetween(long start, long end) {
        // Adding each instant's zone offset turns UTC milliseconds into local day numbers. For
        // example, 23:00 and 01:00 the next local day give 1, although they are only two hours
        // apart.
        long s = start + TimeZone.getDefault().getOffset(start);
        long e = end + TimeZone.getDefault().getOffset(end);
        // The absolute value makes the argument order irrelevant.
        return Math.abs(e / 86400000 - s / 86400000);
    }

    public static boolean isSameDay(long target, long now) {
        Calendar targetCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(target);
        nowCalendar.setTimeInMillis(now);
        return targetCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) &&
                targetCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
                targetCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH);
    }
}
