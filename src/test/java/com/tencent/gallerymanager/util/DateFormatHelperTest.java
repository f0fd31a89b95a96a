package com.tencent.gallerymanager.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The baby album's age labels (ClassifySpannedAdapter) rest on these counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateFormatHelperTest {

    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void countsAgeFromBirth() {
        DateFormatHelper helper = new DateFormatHelper();
        long birth = at(2017, 3, 10, 22);
        // A day short of a whole month does not count the month.
        assertArrayEquals(new long[]{1, 1}, helper.getDeltaYearMonth(birth, at(2018, 5, 9, 8)));
        assertArrayEquals(new long[]{0, 2}, helper.getDeltaYearMonth(birth, at(2017, 5, 10, 1)));
        // Days count calendar days, not 24-hour spans: the day after birth is day 1.
        assertEquals(0, helper.getDeltaDays(birth, at(2017, 3, 10, 23)));
        assertEquals(1, helper.getDeltaDays(birth, at(2017, 3, 11, 1)));
        assertTrue(helper.isBirthday(birth, at(2019, 3, 10, 9)));
        assertFalse(helper.isBirthday(birth, at(2019, 3, 11, 9)));
    }

    @Test
    public void countsElevenMonthsForALaterDayOfTheSameMonthAYearOn() {
        DateFormatHelper helper = new DateFormatHelper();
        assertArrayEquals(new long[]{0, 11}, helper.getYearMonthDiff(at(2017, 3, 10, 22), at(2018, 3, 9, 8)));
    }

    @Test
    public void unreadableExifDateGivesZero() {
        assertEquals(0L, DateFormatHelper.parseExifDate(null));
        assertEquals(0L, DateFormatHelper.parseExifDate("not a date"));
        assertEquals(at(2018, 5, 9, 8), DateFormatHelper.parseExifDate("2018:05:09 08:00:00"));
    }
}
