package com.tencent.gallerymanager.ui.main.moment.edit.event;

/**
 * Posted on EventBus when the photo list of a moment was saved; count is its new size.
 */
public class MomentCountEvent {
    public int count;

    public MomentCountEvent(int count) {
        this.count = count;
    }
}
