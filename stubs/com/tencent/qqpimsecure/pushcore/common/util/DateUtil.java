// Stand-in for the push core's date helper (com.tencent.qqpimsecure.pushcore.common.util.DateUtil).
package com.tencent.qqpimsecure.pushcore.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /** First millisecond of the day of date. */
    public static long getMin(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Last millisecond of the day of date. */
    public static long getMax(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getMin(date));
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    /** Whole calendar days from the day of earlier to the day of later. */
    public static int getDayInterval(long later, long earlier) {
        long from = getMin(new Date(earlier));
        long to = getMin(new Date(later));
        return (int) Math.round((to - from) / 86400000.0);
    }
}
