/*
 * Turns a Chinese phrase into a DateTimeFilter by picking out year, month, day, hour, minute and
 * AM/PM with regular expressions. Numbers written as Chinese numerals or digits are rewritten as
 * ASCII digits, then parsed and range-checked. Explicit numbers are applied first, and relative
 * words such as this year, last month or yesterday then fill only the fields still unset. The
 * Calendar starts cleared, so setFromCalendar sees just the fields matched here.
 */
package com.tencent.gallerymanager.datetime;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中文日期转日期
 */

public class ChineseDateParser {

    /**
     * The tens character is rewritten by context before single numerals are mapped: 二十三 drops it
     * to give 23, 三十 turns it into 0 to give 30, 十五 turns it into 1 to give 15, and a lone 十
     * becomes 10. Every 十 in the string is replaced the same way, and empty input returns null.
     */
    private String normalizeChineseNumerals(String numerals) {
        if (TextUtils.isEmpty(numerals)) {
            return null;
        }

        if (numerals.contains("十")) {
            String pattern = "[一二三四五六七八九123456789]十[一二三四五六七八九123456789]";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(numerals);
            if (m.find()) {
                numerals = numerals.replace("十", "");
            } else {
                pattern = "[一二三四五六七八九123456789]十";
                p = Pattern.compile(pattern);
                m = p.matcher(numerals);
                if (m.find()) {
                    numerals = numerals.replace("十", "0");
                } else {
                    pattern = "十[一二三四五六七八九123456789]";
                    p = Pattern.compile(pattern);
                    m = p.matcher(numerals);
                    if (m.find()) {
                        numerals = numerals.replace("十", "1");
                    } else {
                        numerals = numerals.replace("十", "10");
                    }
                }
            }
        }
        numerals = numerals.replace("零", "0");
        numerals = numerals.replace("一", "1");
        numerals = numerals.replace("二", "2");
        numerals = numerals.replace("三", "3");
        numerals = numerals.replace("四", "4");
        numerals = numerals.replace("五", "5");
        numerals = numerals.replace("六", "6");
        numerals = numerals.replace("七", "7");
        numerals = numerals.replace("八", "8");
        numerals = numerals.replace("九", "9");
        return numerals;
    }

    /**
     * Parses group 1 of the first match. No match gives -1, and so does a value below atLeast. A
     * value above atMost drops its first character and is retried, then cut to its last digit:
     * with day limits, 131 becomes 31, 45 becomes 5, and 995 goes 95 then 5. If even that exceeds
     * atMost, the result is -1.
     */
    private int parseBoundedGroup(String text, String expr, int atLeast, int atMost) {
        Pattern r = Pattern.compile(expr);
        Matcher m = r.matcher(text);
        int val = -1;
        if (m.find()) {
            String numerals = m.group(1);
            val = parseNumber(numerals);
            if (val < atLeast) {
                val = -1;
            } else if (val > atMost) {
                val = parseNumber(numerals.substring(1, numerals.length()));
                if (val > atMost) {
                    val = val % 10;
                    if (val > atMost) {
                        val = -1;
                    }
                }
            }
        }
        String info = "milo:matchAndParse：" + val;
        return val;
    }

    /**
     * Any text that does not normalise to a plain integer, including empty text, gives -1.
     */
    private int parseNumber(String numerals) {
        String s = normalizeChineseNumerals(numerals);
        if (TextUtils.isEmpty(s)) {
            return -1;
        }
        int res = -1;
        try {
            res = Integer.parseInt(s);
        } catch (Throwable e) {
        }
        return res;
    }

    public DateTimeFilter parseDate(String text) {
        Calendar ca = Calendar.getInstance();
        // clear() unsets every field, so the isSet checks below report only what this method set.
        ca.clear();
        int val;

        Matcher m;
        Pattern r;

        // 年 is optional here, so any run of four numerals counts as a year; 二零一五 gives 2015.
        r = Pattern.compile("([一二三四五六七八九零0123456789]{4})年?");
        m = r.matcher(text);
        if (m.find()) {
            String numerals = m.group(1);
            val = parseNumber(numerals);
            if (val >= 0) {
                ca.set(Calendar.YEAR, val);
            }
        } else {
            r = Pattern.compile("([一二三四五六七八九零0123456789]{2})年");
            m = r.matcher(text);
            if (m.find()) {
                String numerals = m.group(1);
                val = parseNumber(numerals);
                if (val >= 0) {
                    // Two-digit years below 50 map to 20xx and the rest to 19xx, so 15年 gives 2015
                    // and 98年 gives 1998.
                    val = (val < 50 ? val + 2000 : val + 1900);
                    ca.set(Calendar.YEAR, val);
                }
            }
        }

        val = parseBoundedGroup(text, "([一二三四五六七八九十0123456789]{1,2})月份?", 1, 12);
        if (val > 0) {
            // Calendar months count from zero, so 3月 stores 2.
            ca.set(Calendar.MONTH, val - 1);
        }

        val = parseBoundedGroup(text, "([一二三四五六七八九十0123456789]{1,3})[天日号]+", 1, 31);
        if (val > -1) {
            ca.set(Calendar.DAY_OF_MONTH, val);
        }

        // Accepts 0 to 24 and stores the value in Calendar.HOUR, with 24 stored as 0.
        val = parseBoundedGroup(text, "([一二三四五六七八九十零0123456789]{1,3})[点时]+", 0, 24);
        // textHour keeps the value from before the % 24 so the PM branch can fold a 24-hour
        // reading: 晚上20点 first stores 20, then PM resets HOUR to 8.
        int textHour = val;
        if (val > -1) {
            ca.set(Calendar.HOUR, val % 24);
        }

        val = parseBoundedGroup(text, "([一二三四五六七八九十零0123456789]{1,3})[分]+", 0, 59);
        if (val > -1) {
            ca.set(Calendar.MINUTE, val);
        }

        // Each relative branch resets cur to its own moment before reading from it.
        Calendar cur = Calendar.getInstance();

        r = Pattern.compile("[今这本]一?年");
        m = r.matcher(text);
        if (m.find() && !ca.isSet(Calendar.YEAR)) {
            cur.setTimeInMillis(System.currentTimeMillis());
            ca.set(Calendar.YEAR, cur.get(Calendar.YEAR));
        }

        r = Pattern.compile("去年");
        m = r.matcher(text);
        if (m.find() && !ca.isSet(Calendar.YEAR)) {
            cur.setTimeInMillis(System.currentTimeMillis());
            ca.set(Calendar.YEAR, cur.get(Calendar.YEAR) - 1);
        }

        r = Pattern.compile("前年");
        m = r.matcher(text);
        if (m.find() && !ca.isSet(Calendar.YEAR)) {
            cur.setTimeInMillis(System.currentTimeMillis());
            ca.set(Calendar.YEAR, cur.get(Calendar.YEAR) - 2);
        }

        r = Pattern.compile("[这本今]个?月");
        m = r.matcher(text);
        if (m.find() && !ca.isSet(Calendar.MONTH)) {
            cur.setTimeInMillis(System.currentTimeMillis());
            ca.set(Calendar.MONTH, cur.get(Calendar.MONTH));
            if (!ca.isSet(Calendar.YEAR)) {
                ca.set(Calendar.YEAR, cur.get(Calendar.YEAR));
            }
        }
        r = Pattern.compile("上个?月");
        m = r.matcher(text);
        if (m.find() && !ca.isSet(Calendar.MONTH)) {
            cur.setTimeInMillis(System.currentTimeMillis());
            int curMonth = cur.get(Calendar.MONTH);
            // In January, last month wraps to December and, if the year is unset, to the previous
            // year. In any other month only MONTH is set, so 上个月 in March gives month 1 with no
            // year.
            if (curMonth < 1) {
                ca.set(Calendar.MONTH, 11);
                if (!ca.isSet(Calendar.YEAR)) {
                    ca.set(Calendar.YEAR, cur.get(Calendar.YEAR) - 1);
                }
            } else {
                ca.set(Calendar.MONTH, curMonth - 1);
            }
        }

        r = Pattern.compile("[今本][天日]");
        m = r.matcher(text);
        if (m.find() && !ca.isSet(Calendar.DAY_OF_MONTH)) {
            cur.setTimeInMillis(System.currentTimeMillis());
            ca.set(Calendar.DAY_OF_MONTH, cur.get(Calendar.DAY_OF_MONTH));
            if (!ca.isSet(Calendar.MONTH)) {
                ca.set(Calendar.MONTH, cur.get(Calendar.MONTH));
            }
            if (!ca.isSet(Calendar.YEAR)) {
                ca.set(Calendar.YEAR, cur.get(Calendar.YEAR));
            }
        }

        r = Pattern.compile("昨[天日]");
        m = r.matcher(text);
        if (m.find() && !ca.isSet(Calendar.DAY_OF_MONTH)) {
            // Subtracting 24 hours carries the month and year along, so yesterday on 1 March gives
            // the last day of February.
            cur.setTimeInMillis(System.currentTimeMillis() - 1000 * 60 * 60 * 24L);
            ca.set(Calendar.DAY_OF_MONTH, cur.get(Calendar.DAY_OF_MONTH));
            if (!ca.isSet(Calendar.MONTH)) {
                ca.set(Calendar.MONTH, cur.get(Calendar.MONTH));
            }
            if (!ca.isSet(Calendar.YEAR)) {
                ca.set(Calendar.YEAR, cur.get(Calendar.YEAR));
            }
        }

        r = Pattern.compile("前[天日]");
        m = r.matcher(text);
        // Month and year are filled here even when an explicit day blocked the two-day shift; they
        // then come from whatever cur last held.
        if (m.find()) {
            if (!ca.isSet(Calendar.DAY_OF_MONTH)) {
                cur.setTimeInMillis(System.currentTimeMillis() - 1000 * 60 * 60 * 24L * 2);
                ca.set(Calendar.DAY_OF_MONTH, cur.get(Calendar.DAY_OF_MONTH));
            }
            if (!ca.isSet(Calendar.MONTH)) {
                ca.set(Calendar.MONTH, cur.get(Calendar.MONTH));
            }
            if (!ca.isSet(Calendar.YEAR)) {
                ca.set(Calendar.YEAR, cur.get(Calendar.YEAR));
            }
        }

        r = Pattern.compile("(凌晨)|(上午)");
        m = r.matcher(text);
        // The AM words are tested first, so a phrase with both 上午 and 下午 ends up AM.
        if (m.find() && !ca.isSet(Calendar.AM_PM)) {
            ca.set(Calendar.AM_PM, Calendar.AM);
        }
        r = Pattern.compile("(下午)|(中午)|(晚上)|(傍晚)|(深夜)");
        m = r.matcher(text);
        if (m.find() && !ca.isSet(Calendar.AM_PM)) {
            ca.set(Calendar.AM_PM, Calendar.PM);
            if (textHour >= 12) {
                ca.set(Calendar.HOUR, textHour % 12);
            }
        }

        DateTimeFilter dt = new DateTimeFilter();
        dt.setFromCalendar(ca);

        int year = dt.year;
        int month = dt.month;
        int day = dt.day;
        int hour = dt.hour;
        int minute = dt.minute;

        String info = "milo:DateTimeToken:" + ";年:" + year + ";月:" + month + ";日:" + day + ";时:" + hour +
                ";分:" + minute;
        return dt;
    }
}
