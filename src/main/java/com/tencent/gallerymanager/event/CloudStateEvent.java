package com.tencent.gallerymanager.event;

/**
 * Posted on the EventBus when smart-choice cards change: 1 the scan stored new cards, 2 the current
 * card's album was backed up, 3 the smart-choice screen closed.
 */
public class CloudStateEvent {
    private final int state;

    public CloudStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
