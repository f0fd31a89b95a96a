/*
 * Feed list entry that turns a millisecond timestamp into a year-month-day string once, in the
 * constructor, using the default time zone.
 */
package com.tencent.gallerymanager.business.babyalbum.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import common.feed.list.FeedListItem;

public class DateLabel implements FeedListItem {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public String date;

    /**
     * Formatting happens here, so later changes to the date field are not checked against any
     * time.
     */
    public DateLabel(long createTime) {
        this.date = dateFormat.format(new Date(createTime));
    }

    public String getDate() {
        return date;
    }
}
