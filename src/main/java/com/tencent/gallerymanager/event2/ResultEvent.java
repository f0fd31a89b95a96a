/*
 * Carries an event id, return code and total. The one-argument constructor leaves retCode at 0,
 * and total stays 0 until assigned.
 */
package com.tencent.gallerymanager.event2;

public class ResultEvent {
    public int eventId;

    public int retCode;

    public int total;

    public ResultEvent(int eventId) {
        this.eventId = eventId;
    }

    public ResultEvent(int eventId, int result) {
        this.eventId = eventId;
        this.retCode = result;
    }
}
