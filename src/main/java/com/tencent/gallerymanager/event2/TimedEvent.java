/*
 * Holds an event id and a long timestamp, both set at construction.
 */
package com.tencent.gallerymanager.event2;

public class TimedEvent {
    public int eventId;
    public long timestamp;

    public TimedEvent(int id, long ts, boolean flag) {
        this.eventId = id;
        this.timestamp = ts;
    }
}
