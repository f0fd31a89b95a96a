package com.tencent.gallerymanager.babyalbum.data.feed;

import com.tencent.gallerymanager.ui.main.moment.f0.d.LunarCalendar;

import java.util.Calendar;

/**
 * Solar/lunar date conversion for the baby album birthday pickers, as {year, month, day} arrays
 * with 1-based months. The calendar tables are LunarCalendar's.
 */
public final class LunarDateConverter {

    private LunarDateConverter() {
    }

    public static int[] solarToLunar(int year, int month, int day) {
        int packed = LunarCalendar.solarToLunar(year, month, day);
        return new int[]{packed / 10000, packed / 100 % 100, packed % 100};
    }

    public static int[] lunarToSolar(int year, int month, int day, boolean isLeapMonth) {
        Calendar solar = LunarCalendar.lunarToSolar(year, month, day, isLeapMonth);
        return new int[]{solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH)};
    }
}
