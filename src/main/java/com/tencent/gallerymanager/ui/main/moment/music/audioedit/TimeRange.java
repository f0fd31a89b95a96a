/*
 * Pairs a start and an end value; getLength returns end minus start, which is negative when end
 * precedes start.
 */
package com.tencent.gallerymanager.ui.main.moment.music.audioedit;

public class TimeRange {
    //开始时间
    public long start;
    //结束时间
    public long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getLength() {
        return end - start;
    }
}
