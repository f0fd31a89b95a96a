/*
 * Carries an event id, a map from int keys to lists of EventTuple, and a tag; the map and tag stay
 * null until assigned.
 */
package com.tencent.gallerymanager.event2;

import BELNONOR.EventTuple;

import java.util.ArrayList;
import java.util.Map;

public class LoadEvent {
    public int eventId;
    public Map<Integer, ArrayList<EventTuple>> eventTuples;
    public String tag;

    public LoadEvent(int id) {
        this.eventId = id;
    }
}
