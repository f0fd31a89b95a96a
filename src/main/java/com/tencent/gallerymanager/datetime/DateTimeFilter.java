/*
 * Holds date criteria as fields where -1 means unconstrained, and filters images by their taken
 * date. setFromCalendar reads only the Calendar fields that were set, fills coarser gaps from the
 * current time and chooses filterEnabled and lenient. filter then sorts the images with
 * ImageManager.AbsImageInfoDateComparator and keeps those that match every constrained field.
 * weekday carries a Calendar.AM_PM value.
 */
package com.tencent.gallerymanager.datetime;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

/**
 * 按日期时间条件过滤图片
 */

public class DateTimeFilter {
    /**
     * month is zero-based and hour is the 12-hour Calendar.HOUR value, matching what filter
     * compares against.
     */
    public int year = -1;
    public int month = -1;
    public int day = -1;
    public int hour = -1;
    public int minute = -1;
    public int weekday = -1;
    public boolean filterEnabled = false;
    public boolean lenient = false;

    /**
     * The set is copied into a list before sorting, and with filterEnabled false that sorted copy
     * is returned whole. An empty set gives an empty list.
     */
    public ArrayList<ImageInfo> filter(HashSet<ImageInfo> list) {
        ArrayList<ImageInfo> copyList = new ArrayList(list);
        ArrayList<ImageInfo> resList = new ArrayList<>();
        Collections.sort(copyList, new ImageManager.AbsImageInfoDateComparator());
        if (!filterEnabled) {
            return copyList;
        }
        boolean hitSuccess = false;
        Calendar ca = Calendar.getInstance();
        for (ImageInfo info : copyList) {
            ca.setTimeInMillis(ImageInfoUtils.getTakenDate(info));
            if (year != -1 && year != ca.get(Calendar.YEAR)) {
                // In lenient mode, the first mismatch after any match ends the scan, treating the
                // hits as one run in sorted order. Mismatches before the first match are simply
                // skipped.
                if (lenient && hitSuccess) {
                    return resList;
                }
                continue;
            }
            if (month != -1 && month != ca.get(Calendar.MONTH)) {
                if (lenient && hitSuccess) {
                    return resList;
                }
                continue;
            }
            if (day != -1 && day != ca.get(Calendar.DAY_OF_MONTH)) {
                if (lenient && hitSuccess) {
                    return resList;
                }
                continue;
            }
            if (hour != -1 && hour != ca.get(Calendar.HOUR)) {
                if (lenient && hitSuccess) {
                    return resList;
                }
                continue;
            }
            if (minute != -1 && minute != ca.get(Calendar.MINUTE)) {
                if (lenient && hitSuccess) {
                    return resList;
                }
                continue;
            }
            if (weekday != -1 && weekday != ca.get(Calendar.AM_PM)) {
                if (lenient && hitSuccess) {
                    return resList;
                }
                continue;
            }
            hitSuccess = true;
            resList.add(info);
        }
        return resList;
    }

    public void setFromCalendar(Calendar ca) {
        // The flags are read before any get(), because get() computes all fields and marks them
        // set, which would hide which ones the parser set.
        boolean[] flags = new boolean[6];
        flags[0] = ca.isSet(Calendar.YEAR);
        flags[1] = ca.isSet(Calendar.MONTH);
        flags[2] = ca.isSet(Calendar.DAY_OF_MONTH);
        flags[3] = ca.isSet(Calendar.HOUR);
        flags[4] = ca.isSet(Calendar.MINUTE);
        flags[5] = ca.isSet(Calendar.AM_PM);

        year = flags[0]?ca.get(Calendar.YEAR):-1;
        month = flags[1]?ca.get(Calendar.MONTH):-1;
        day = flags[2]?ca.get(Calendar.DAY_OF_MONTH):-1;
        hour = flags[3]?ca.get(Calendar.HOUR):-1;
        minute = flags[4]?ca.get(Calendar.MINUTE):-1;
        weekday = flags[5]?ca.get(Calendar.AM_PM):-1;

        Calendar cur =Calendar.getInstance();
        // Lenient unless only month, with or without weekday, is set, or an hour is compared
        // without AM/PM (it then matches two separate blocks). Missing coarser fields are
        // filled from now: minute 30 alone gets the current hour, day, month and year.
        if(flags[0] || !flags[1] || flags[2] || flags[3] || flags[4]) {
            lenient = true;
            if (minute != -1 && hour == -1) {
                hour = cur.get(Calendar.HOUR);
            }
            if(hour != -1 && day == -1) {
                day = cur.get(Calendar.DAY_OF_MONTH);
            }
            if(day != -1 && month == -1) {
                month = cur.get(Calendar.MONTH);
            }
            if(month != -1 && year == -1) {
                year = cur.get(Calendar.YEAR);
            }
            if (hour != -1 && weekday == -1) {
                lenient = false;
            }
        }else{
            lenient = false;
        }
        // AM/PM alone does not enable filtering: a phrase with only 下午 sets weekday, yet filter
        // returns every image.
        filterEnabled = flags[0] || flags[1] || flags[2] || flags[3] || flags[4]?true:false;
    }
}
