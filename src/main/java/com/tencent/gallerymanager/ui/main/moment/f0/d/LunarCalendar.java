/*
 * Converts Gregorian dates to Chinese lunar dates and back, and formats them as Chinese text. Both
 * conversions count days from 1900-01-31 and walk lunar years and months. The lengths of those
 * years and months come from the bit fields of lunarInfo, read through getYearDays, getMonthDays,
 * getLeapMonth and getLeapMonthDays. getLunarDate combines solarToLunar, a round trip through
 * lunarToSolar to detect a leap month, getYearGanzhi and the month and day names.
 */
package com.tencent.gallerymanager.ui.main.moment.f0.d;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 农历日历
 */
public class LunarCalendar {

    /* 农历1900-2100的润大小信息表 */
    static final long[] lunarInfo = new long[]{19416L, 19168L, 42352L, 21717L, 53856L, 55632L, 21844L, 22191L,
            39632L, 21970L, 19168L,
            42422L, 42192L, 53840L, 53845L, 46415L, 54944L, 44450L, 38320L, 18807L, 18815L, 42160L, 46261L, 27216L,
            27968L, 43860L, 11119L, 38256L, 21234L, 18800L, 25958L, 54432L, 59984L, 27285L, 23263L, 11104L, 34531L,
            37615L, 51415L, 51551L, 54432L, 55462L, 46431L, 22176L, 42420L, 9695L, 37584L, 53938L, 43344L, 46423L,
            27808L, 46416L, 21333L, 19887L, 42416L, 17779L, 21183L, 43432L, 59728L, 27296L, 44710L, 43856L, 19296L,
            43748L, 42352L, 21088L, 62051L, 55632L, 23383L, 22176L, 38608L, 19925L, 19152L, 42192L, 54484L, 53840L,
            54616L, 46400L, 46752L, 38310L, 38335L, 18864L, 43380L, 42160L, 45690L, 27216L, 27968L, 44870L, 43872L,
            38256L, 19189L, 18800L, 25776L, 29859L, 59984L, 27480L, 23232L, 43872L, 38613L, 37600L, 51552L, 55636L,
            54432L, 55888L, 30034L, 22176L, 43959L, 9680L, 37584L, 51893L, 43344L, 46240L, 47780L, 44368L, 21977L,
            19360L, 42416L, 20854L, 21183L, 43312L, 31060L, 27296L, 44368L, 23378L, 19296L, 42726L, 42208L, 53856L,
            60005L, 54576L, 23200L, 30371L, 38608L, 19195L, 19152L, 42192L, 53430L, 53855L, 54560L, 56645L, 46496L,
            22224L, 21938L, 18864L, 42359L, 42160L, 43600L, 45653L, 27951L, 44448L, 19299L, 37759L, 18936L, 18800L,
            25776L, 26790L, 59999L, 27424L, 42692L, 43759L, 37600L, 53987L, 51552L, 54615L, 54432L, 55888L, 23893L,
            22176L, 42704L, 21972L, 21200L, 43448L, 43344L, 46240L, 46758L, 44368L, 21920L, 43940L, 42416L, 21168L,
            45683L, 26928L, 29495L, 27296L, 44368L, 19285L, 19311L, 42352L, 21732L, 53856L, 59752L, 54560L, 55968L,
            27302L, 22239L, 19168L, 43476L, 42192L, 53584L, 62034L, 54560L};
    /* 十天干 */
    static final String[] heavenlyStems = {"甲", "乙", "丙", "丁", "戊",
            "己", "庚", "辛", "壬", "癸"};
    /* 十二地支 */
    static final String[] earthlyBranches = {"子", "丑", "寅", "卯", "辰",
            "巳", "午", "未", "申", "酉", "戌", "亥"};

    /**
     * 1900 gives d = 36, so stem 36 % 10 = 6 and branch 36 % 12 = 0. January days, and February days
     * before getSolarTermDays(year, 2), count as the previous year. d must stay non-negative or the array
     * lookup throws.
     */
    public static final String getYearGanzhi(int year, int month, int day) {
        int d = 36;
        d = d + (year - 1900);

        int solarTermDay = getSolarTermDays(year, 2);
        if (month > 2 || (month == 2 && day >= solarTermDay)) {
            d = d + 0;
        } else {
            d = d - 1;
        }
        return getGanzhi(d);
    }

    private static final String getGanzhi(int d) {
        return heavenlyStems[d % 10] + earthlyBranches[d % 12];
    }

    public static String getLunarDayName(int day) {

        String[] nStr1 = {"初", "十", "廿", "三"};
        String[] nStr2 = {"一", "二", "三", "四", "五", "六", "七", "八", "九",
                "十"};
        String name = "";

        // day must be 1 to 30, since 0 or less gives a negative index and throws. For example, 25
        // gives nStr1[2] + nStr2[4] = 廿五 and 10 gives 初十. 20 and 30 are handled apart because this
        // formula would give 十十 and 廿十.
        if (day != 20 && day != 30) {
            name = nStr1[(day - 1) / 10] + nStr2[(day - 1) % 10];
        } else {
            if (day != 20) {
                name = nStr1[day / 10] + "十";
            } else {
                name = "二十";
            }
        }
        return name;
    }

    static final String[] monthNames = {"正", "二", "三", "四", "五", "六", "七",
            "八", "九", "十", "冬", "腊"};
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public static int daysBetween(int syear, int smonth, int sday, int eyear,
                                  int emonth, int eday)

    {
        Date start = null;
        Date end = null;
        try {
            start = dateFormat.parse(syear + "年" + smonth + "月" + sday + "日");
            end = dateFormat.parse(eyear + "年" + emonth + "月" + eday + "日");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Rounding absorbs any daylight-saving hour, so the result is whole days.
        int days = (int) Math.round((end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000.0));
        return days;
    }

    static final int MIN_YEAR = 1900;
    static final int MAX_YEAR = 2100;

    public static int solarToLunar(int y0, int m0, int d0) {
        // d is the day offset from 1900-01-31. That date itself gives d = 0, so both loops are
        // skipped and the result is 1900 * 10000 + 1 * 100 + 0 + 1 = 19000101.
        int d = daysBetween(1900, 1, 31, y0, m0, d0);
        int y, m, n = 0;
        int isLeap = 0;

        // If d reaches exactly 0, y has already advanced, so the date is the first day of the next
        // lunar year.
        for (y = MIN_YEAR; y < MAX_YEAR && 0 < d; y++) {
            n = getYearDays(y);
            d -= n;
        }
        // A negative d means the last year overshot, so its length is added back and y steps back
        // to the year that holds the date.
        if (d < 0) {
            d += n;
            y -= 1;
        }

        int leapMonth = getLeapMonth(y);
        // The first time m reaches leapMonth + 1, m steps back and the leap month's length is used
        // instead. The next pass takes the regular month leapMonth + 1 and clears isLeap at the
        // check below.
        for (m = 1; m < 13 && 0 < d; m++) {
            if (leapMonth > 0 && m == (leapMonth + 1) && isLeap == 0) {
                --m;
                n = getLeapMonthDays(y);
                isLeap = 1;
            } else {
                n = getMonthDays(y, m);
            }

            if (isLeap != 0 && m == (leapMonth + 1)) {
                isLeap = 0;
            }
            d -= n;
        }

        // d == 0 means the date starts a month. After the leap month it is regular month leapMonth
        // + 1; otherwise it is the leap month, which keeps the number leapMonth.
        if (d == 0 && leapMonth > 0 && m == leapMonth + 1) {
            if (isLeap != 0) {
                isLeap = 0;
            } else {
                isLeap = 1;
                --m;
            }
        }

        // A negative d means the last month subtracted holds the date, so its length is added back
        // and m steps back to it.
        if (d < 0) {
            d += n;
            --m;
        }
        // Packs the result as yyyymmdd, with d + 1 turning the 0-based offset into a day of month.
        // The leap flag is not included, so getLunarDate detects leap months separately.
        return y * 10000 + m * 100 + d + 1;
    }

    public static String getTodayLunarDate() {
        Calendar calendar = Calendar.getInstance();

        int lunarDate = solarToLunar(calendar.get(Calendar.YEAR), calendar
                .get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

        final int y = lunarDate / 10000;
        final int m = (lunarDate % 10000) / 100;
        final int d = lunarDate - y * 10000 - m * 100;
        String sb = monthNames[(m - 1) % 12] + "月";

        sb += getLunarDayName(d);
        return sb;
    }

    public static String getLunarDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        int lunarDate = solarToLunar(year, month, day);

        final int y = lunarDate / 10000;
        final int m = (lunarDate % 10000) / 100;
        final int d = lunarDate - y * 10000 - m * 100;
        Calendar lunarCal = lunarToSolar(y, m, d, false);
        // The lunar date is converted back as a non-leap month. If that lands in a different
        // Gregorian month from the input, the date is marked as a leap month.
        boolean isLunarLeapMonth = (lunarCal.get(Calendar.MONTH) + 1) != month;
        String sb = getYearGanzhi(year, month, day) + "年";
        if (isLunarLeapMonth) {
            sb += "闰";
        }
        sb += monthNames[(m - 1) % 12] + "月";

        sb += getLunarDayName(d);
        return "农历" + sb;
    }

    public static Calendar lunarToSolar(int year, int month, int day,
                                        boolean isLeapMonth) {
        int whichDay = 0;
        int tmpDays = 0;
        // Adds all whole lunar years from 1900 up to year, then the regular months before month.
        for (int i = MIN_YEAR; i < year; i++) {
            tmpDays += getYearDays(i);
        }

        for (int i = 1; i < month; i++) {
            tmpDays += getMonthDays(year, i);
        }

        // 闰月
        if (getLeapMonth(year) != 0 && month > getLeapMonth(year)) {
            // Only a leap month before the target month is counted here; when month equals the
            // leap month, the flag below decides.
            tmpDays += getLeapMonthDays(year);
        }

        // 当前月的天数
        if (isLeapMonth) {   // 当前月是闰月
            // A leap month follows the regular month of the same number, so that month's days are
            // skipped too.
            tmpDays += getMonthDays(year, month);
        }

        // day - 1 makes day 1 fall on the start point itself; year 1900, month 1, day 1 gives
        // whichDay = 0, which is 1900-01-31.
        whichDay = tmpDays + day - 1;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 1900);
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 31);
        c.add(Calendar.DATE, whichDay);
        return c;
    }

    /**
     * 传回农历 y年的总天数
     */
    public static int getYearDays(int y) {
        // 348 is 12 × 29. Each set bit from 0x8000 down to 0x10, twelve in all, adds one day, and
        // then the leap month's days are added.
        int sum = 348;
        for (int i = 0x8000; i > 0x8; i >>= 1) {
            if ((lunarInfo[y - MIN_YEAR] & i) != 0) sum += 1;
        }
        return (sum + getLeapMonthDays(y));
    }

    /**
     * 传回农历 y年闰月的天数（闰月大小记录在下一年数据的低四位）
     */
    public static int getLeapMonthDays(int y) {
        if (getLeapMonth(y) != 0) {
            // This reads the entry for y + 1, so the table must have one; any non-zero low nibble
            // means 30 days.
            if ((lunarInfo[y - MIN_YEAR + 1] & 0xf) != 0)
                return 30;
            else
                return 29;
        } else {
            return 0;
        }
    }

    /**
     * 传回农历 y年m月的总天数
     */
    public static int getMonthDays(int y, int m) {
        // 0x10000 >> m selects bit 0x8000 for month 1 down to 0x10 for month 12, the same bits
        // getYearDays counts.
        if ((lunarInfo[y - MIN_YEAR] & (0x10000 >> m)) == 0)
            return 29;
        else
            return 30;
    }

    /**
     * 传回农历 y年闰哪个月 1-12 , 没闰传回 0
     */
    public static int getLeapMonth(int y) {
        long tmp = lunarInfo[y - MIN_YEAR];
        tmp &= 0xf;
        tmp = tmp == 0xf ? 0 : tmp;
        return (int) tmp;
    }

    private static int getSolarTermDays(int y, int index) {
        int[] stermInfo = new int[]{0, 21208, 42467, 63836, 85337, 107014,
                128867, 150921, 173149, 195551, 218072, 240693, 263343,
                285989, 308563, 331033, 353350, 375494, 397447, 419210,
                440795, 462224, 483532, 504758};
        Calendar c = Calendar.getInstance();
        c.set(1900, 0, 6, 2, 5, 0);
        long temp = c.getTime().getTime();
        // stermInfo values are minutes, turned into milliseconds by 60000L and added to the base
        // instant plus a fixed step per year since 1900. Only the day of month is returned, so
        // callers supply the month themselves.
        c.setTime(new Date((long) ((31556925974.7 * (y - 1900) + stermInfo[index] * 60000L) + temp)));
        return c.get(Calendar.DAY_OF_MONTH);
    }
}
