package com.tencent.gallerymanager.story;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class FestivalCalendarTest {

    private static List<String> at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 12, 0);
        List<String> names = new ArrayList<>();
        for (FestivalCalendar.FestivalEntry e : FestivalCalendar.getFestivalsAt(c.getTimeInMillis())) {
            names.add(e.name);
        }
        return names;
    }

    /** Ranges are end-exclusive, may cross a year, may overlap, and yearly days stop after 2025. */
    @Test
    public void findsFestivalsByHalfOpenLocalDayRanges() {
        assertEquals(Arrays.asList("元旦"), at(2016, 1, 3));
        assertEquals(Arrays.asList(), at(2016, 1, 4));
        assertEquals(Arrays.asList("元旦"), at(2017, 1, 2));
        assertEquals(Arrays.asList("中秋节", "国庆节"), at(2020, 10, 1));
        assertEquals(Arrays.asList("情人节"), at(2025, 2, 14));
        assertEquals(Arrays.asList(), at(2026, 2, 14));
    }
}
