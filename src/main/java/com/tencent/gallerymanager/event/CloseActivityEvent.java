package com.tencent.gallerymanager.event;

import java.util.HashSet;

/**
 * Asks open pages to close themselves, posted on the default EventBus. With code 0 a page whose
 * class simple name is in activityNames finishes.
 */
public class CloseActivityEvent {
    public int code;
    public HashSet<String> activityNames;

    public CloseActivityEvent(int code) {
        this.code = code;
    }
}
