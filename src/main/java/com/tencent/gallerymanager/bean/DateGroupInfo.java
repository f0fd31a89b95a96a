package com.tencent.gallerymanager.bean;

/**
 * The date label of one group of photos in a timeline list, as the fast scroller's handle shows
 * it: the year and the month.
 */
public class DateGroupInfo {
    public String year;
    public String month;

    public DateGroupInfo() {
    }

    public DateGroupInfo(String year, String month) {
        this.year = year;
        this.month = month;
    }
}
