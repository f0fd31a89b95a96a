package com.tencent.gallerymanager.event;

/**
 * Posted on the EventBus when the smart-choice cards were refreshed: type 1 a scan finished.
 */
public class CardRefreshEvent {
    public int type;

    public CardRefreshEvent(int type) {
        this.type = type;
    }
}
