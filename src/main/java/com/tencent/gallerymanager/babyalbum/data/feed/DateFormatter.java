/*
 * Formats epoch milliseconds as year-month-day text, using one shared formatter guarded by a lock.
 */
package com.tencent.gallerymanager.babyalbum.data.feed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    /**
     * 日期时间-年月日
     */
    public static String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * One instance is shared by all callers and used only inside the synchronized block, because
     * SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat();

    /**
     * 格式化日期时间
     */
    public static String formatDate(long timeMillis) {
        synchronized (formatter) {
            // The pattern is applied again on each call, so a change to DATE_PATTERN takes effect
            // on the next call.
            formatter.applyPattern(DATE_PATTERN);
            // The date is formatted in the default time zone.
            return formatter.format(new Date(timeMillis));
        }
    }

}
