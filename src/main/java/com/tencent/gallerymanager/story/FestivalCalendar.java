/*
 * Builds, once at class load, a static list of festival periods and answers which of them contain
 * a given instant. Each FestivalEntry is a half-open millisecond range [startTime, endTime)
 * computed through one shared Calendar at local midnight, so every constructor call relies on the
 * static block having zeroed the time fields first. Fixed-date festivals become one-day entries
 * for each year from 2000 to 2025, while the other festivals are listed per year. getFestivalsAt
 * then scans the whole list and returns every entry whose range holds the time.
 */
package com.tencent.gallerymanager.story;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 维护节日表。
 */
public class FestivalCalendar {

    /**
     * Shared by every FestivalEntry constructor, which changes only year, month and date, so the
     * zeroed hour, minute, second and millisecond set below persist and all bounds fall on local
     * midnight.
     */
    static Calendar calendar;

    /**
     * Initialized before the static block runs because it appears earlier in the class, so the
     * additions below land in this list; it is public and mutable, and getFestivalsAt reads
     * whatever it holds.
     */
    public static ArrayList<FestivalEntry> festivals = new ArrayList<>();

    static {
        // Uses the device's default time zone and locale, so the bounds are local midnights, not
        // UTC ones.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 月份从1开始计
        addYearlyFestival(2, 14, "情人节");
        addYearlyFestival(3, 7, "女女节");
        addYearlyFestival(3, 8, "妇女节");
        addYearlyFestival(6, 1, "儿童节");
        addYearlyFestival(9, 10, "教师节");
        addYearlyFestival(12, 25, "圣诞节");

        // Six-argument entries end at local midnight of the end date, which is excluded: (2016, 1,
        // 1, 1, 4) covers 1 to 3 January, while a single date with no duration gives one day.
        festivals.add(new FestivalEntry(2016, 1, 1, 1, 4, "元旦"));
        festivals.add(new FestivalEntry(2016, 2, 7, 2, 14, "春节"));
        festivals.add(new FestivalEntry(2016, 2, 22, "元宵节"));
        festivals.add(new FestivalEntry(2016, 4, 3, 4, 6, "清明节"));
        festivals.add(new FestivalEntry(2016, 5, 1, 5, 4, "五一"));
        festivals.add(new FestivalEntry(2016, 5, 8, 5, 9, "母亲节"));
        festivals.add(new FestivalEntry(2016, 6, 9, 6, 12, "端午节"));
        festivals.add(new FestivalEntry(2016, 6, 19, 6, 20, "父亲节"));
        festivals.add(new FestivalEntry(2016, 9, 15, 9, 18, "中秋节"));
        festivals.add(new FestivalEntry(2016, 10, 1, 10, 8, "国庆节"));
        festivals.add(new FestivalEntry(2016, 10, 9, "重阳节"));
        festivals.add(new FestivalEntry(2016, 12, 21, "冬至"));
        // A year-crossing period uses the duration form so Calendar.add carries into the next
        // year: 31 December 2016 plus 3 days ends at midnight on 3 January 2017, covering 31
        // December, 1 and 2 January.
        festivals.add(new FestivalEntry(2016, 12, 31, "元旦", 3));
        festivals.add(new FestivalEntry(2017, 1, 27, 2, 3, "春节"));
        festivals.add(new FestivalEntry(2017, 2, 11, "元宵节"));
        festivals.add(new FestivalEntry(2017, 4, 2, 4, 5, "清明节"));
        festivals.add(new FestivalEntry(2017, 4, 29, 5, 2, "五一"));
        festivals.add(new FestivalEntry(2017, 5, 14, "母亲节"));
        festivals.add(new FestivalEntry(2017, 5, 28, 5, 31, "端午节"));
        festivals.add(new FestivalEntry(2017, 6, 18, "父亲节"));
        festivals.add(new FestivalEntry(2017, 8, 28, "七夕"));
        festivals.add(new FestivalEntry(2017, 10, 4, "中秋节"));
        festivals.add(new FestivalEntry(2017, 10, 1, 10, 9, "国庆节"));
        festivals.add(new FestivalEntry(2017, 10, 28, "重阳节"));
        festivals.add(new FestivalEntry(2017, 12, 22, "冬至"));
        festivals.add(new FestivalEntry(2017, 12, 30, "元旦", 3));
        festivals.add(new FestivalEntry(2018, 2, 15, 2, 22, "春节"));
        festivals.add(new FestivalEntry(2018, 3, 2, "元宵节"));
        festivals.add(new FestivalEntry(2018, 4, 5, 4, 8, "清明节"));
        festivals.add(new FestivalEntry(2018, 4, 29, 5, 2, "五一"));
        festivals.add(new FestivalEntry(2018, 5, 13, "母亲节"));
        festivals.add(new FestivalEntry(2018, 6, 16, 6, 19, "端午节"));
        festivals.add(new FestivalEntry(2018, 6, 17, "父亲节"));
        festivals.add(new FestivalEntry(2018, 8, 17, "七夕"));
        festivals.add(new FestivalEntry(2018, 9, 22, 9, 25, "中秋节"));
        festivals.add(new FestivalEntry(2018, 10, 1, 10, 8, "国庆节"));
        festivals.add(new FestivalEntry(2018, 10, 17, "重阳节"));
        festivals.add(new FestivalEntry(2018, 12, 22, "冬至"));
        festivals.add(new FestivalEntry(2018, 12, 30, "元旦", 3));
        festivals.add(new FestivalEntry(2019, 2, 4, 2, 11, "春节"));
        festivals.add(new FestivalEntry(2019, 2, 19, "元宵节"));
        festivals.add(new FestivalEntry(2019, 4, 5, 4, 8, "清明节"));
        festivals.add(new FestivalEntry(2019, 4, 29, 5, 2, "五一"));
        festivals.add(new FestivalEntry(2019, 5, 12, "母亲节"));
        festivals.add(new FestivalEntry(2019, 6, 7, "端午节", 3));
        festivals.add(new FestivalEntry(2019, 6, 16, "父亲节"));
        festivals.add(new FestivalEntry(2019, 8, 7, "七夕"));
        festivals.add(new FestivalEntry(2019, 9, 13, 9, 16, "中秋节"));
        festivals.add(new FestivalEntry(2019, 10, 1, 10, 8, "国庆节"));
        festivals.add(new FestivalEntry(2019, 10, 7, "重阳节"));
        festivals.add(new FestivalEntry(2019, 12, 22, "冬至"));
        festivals.add(new FestivalEntry(2019, 12, 30, "元旦", 3));
        // From here on, multi-day periods are given as a start date and a day count, e.g. 7 covers
        // 24 to 30 January 2020.
        festivals.add(new FestivalEntry(2020, 1, 24, "春节", 7));
        festivals.add(new FestivalEntry(2020, 2, 8, "元宵节"));
        festivals.add(new FestivalEntry(2020, 4, 4, "清明节"));
        festivals.add(new FestivalEntry(2020, 5, 1, "五一", 3));
        festivals.add(new FestivalEntry(2020, 5, 10, "母亲节"));
        festivals.add(new FestivalEntry(2020, 6, 25, "端午节", 3));
        festivals.add(new FestivalEntry(2020, 6, 21, "父亲节"));
        festivals.add(new FestivalEntry(2020, 8, 25, "七夕"));
        festivals.add(new FestivalEntry(2020, 10, 1, "中秋节"));
        // Ranges may overlap; on 1 October 2020 both this entry and the one before it match, and
        // getFestivalsAt returns both.
        festivals.add(new FestivalEntry(2020, 10, 1, "国庆节", 8));
        festivals.add(new FestivalEntry(2020, 10, 25, "重阳节"));
        festivals.add(new FestivalEntry(2020, 12, 21, "冬至"));
        festivals.add(new FestivalEntry(2021, 1, 1, "元旦", 3));
        festivals.add(new FestivalEntry(2021, 2, 11, "春节", 7));
        festivals.add(new FestivalEntry(2021, 2, 26, "元宵节"));
        festivals.add(new FestivalEntry(2021, 4, 3, "清明节", 3));
        festivals.add(new FestivalEntry(2021, 5, 1, "五一", 3));
        festivals.add(new FestivalEntry(2021, 5, 9, "母亲节"));
        festivals.add(new FestivalEntry(2021, 6, 12, "端午节", 3));
        festivals.add(new FestivalEntry(2021, 6, 20, "父亲节"));
        festivals.add(new FestivalEntry(2021, 8, 14, "七夕"));
        festivals.add(new FestivalEntry(2021, 9, 19, "中秋节", 3));
        festivals.add(new FestivalEntry(2021, 10, 1, "国庆节", 7));
        festivals.add(new FestivalEntry(2021, 10, 14, "重阳节"));
        festivals.add(new FestivalEntry(2021, 12, 21, "冬至"));
    }

    /**
     * Adds 26 one-day entries, one per year from 2000 through 2025 inclusive, with a 1-based
     * month; instants outside that span get no entry for these festivals.
     */
    static void addYearlyFestival(int month, int day, String name) {
        for (int i = 2000; i <= 2025; i++) {
            festivals.add(new FestivalEntry(i, month, day, name, 1));
        }
    }

    /**
     * 返回时间点所在的所有节日。
     */
    public static List<FestivalEntry> getFestivalsAt(long unixTime) {

        // Linear scan in insertion order; unixTime is in milliseconds, like getTimeInMillis, and
        // an empty list, never null, comes back when nothing matches.
        List<FestivalEntry> result = new ArrayList<>();
        for (int i = 0; i < festivals.size(); i++) {
            FestivalEntry entry = festivals.get(i);
            // Start is inclusive and end exclusive, so the midnight after the last day is already
            // outside the festival.
            if (unixTime >= entry.startTime && unixTime < entry.endTime) {
                result.add(entry);
            }
        }
        return result;
    }

    public static class FestivalEntry {
        public String name;
        public long startTime, endTime;

        /**
         * Both dates lie in the given year; 1-based month arguments are shifted to Calendar's
         * 0-based months, and the end date itself is excluded by getFestivalsAt.
         */
        public FestivalEntry(int year, int startMonth, int startDate, int endMonth, int endDate,
                String name) {
            this.name = name;

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, startMonth - 1);
            calendar.set(Calendar.DATE, startDate);
            this.startTime = calendar.getTimeInMillis();

            calendar.set(Calendar.MONTH, endMonth - 1);
            calendar.set(Calendar.DATE, endDate);
            this.endTime = calendar.getTimeInMillis();
        }

        /**
         * One-day festival: delegates with a duration of 1, so the range ends at the following
         * midnight.
         */
        public FestivalEntry(int year, int month, int date, String name) {
            this(year, month, date, name, 1);
        }

        /**
         * The end is the start plus dayDuration days via Calendar.add, which carries over month
         * and year boundaries, e.g. 2020-01-24 with 7 ends at midnight on 2020-01-31.
         */
        public FestivalEntry(int year, int month, int date, String name, int dayDuration) {
            this.name = name;

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, date);
            this.startTime = calendar.getTimeInMillis();

            calendar.add(Calendar.DAY_OF_YEAR, dayDuration);
            month = calendar.get(Calendar.MONTH);
            date = calendar.get(Calendar.DATE);
            this.endTime = calendar.getTimeInMillis();
        }
    }
}
