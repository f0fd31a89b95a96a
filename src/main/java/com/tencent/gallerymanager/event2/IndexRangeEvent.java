/*
 * Holds a start and an end index, both 0 until assigned.
 */
package com.tencent.gallerymanager.event2;

public class IndexRangeEvent {
    public int startIndex = 0;
    public int endIndex = 0;
}
