/*
 * Holds an event id set once in the constructor and exposed read-only.
 */
package com.tencent.gallerymanager.event2;

public class IdEvent {
    private int eventId;

    public IdEvent(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}
