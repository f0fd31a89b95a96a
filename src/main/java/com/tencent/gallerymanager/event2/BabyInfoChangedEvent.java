package com.tencent.gallerymanager.event2;

/**
 * The baby's name or birthday was edited (action 1). Subscribers read the action as action or
 * eventType; name and birthday (ms) are the new values.
 */
public class BabyInfoChangedEvent {
    public final int action;
    public final int eventType;
    public final String name;
    public final long birthday;

    public BabyInfoChangedEvent(int action, String name, long birthday) {
        this.action = action;
        this.eventType = action;
        this.name = name;
        this.birthday = birthday;
    }
}
