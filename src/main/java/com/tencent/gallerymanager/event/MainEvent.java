package com.tencent.gallerymanager.event;

/**
 * A request to the main screen, posted on the EventBus: what to do (action) and its argument
 * (value).
 */
public class MainEvent {
    public int action;
    public int value;

    public MainEvent(int action, int value) {
        this.action = action;
        this.value = value;
    }
}
