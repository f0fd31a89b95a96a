package com.tencent.gallerymanager.ui.main.moment.edit.event;

/**
 * Posted on EventBus when a moment text screen closes. text is the head line shown (words
 * screen), or the sign when isSign is true (head and end screen).
 */
public class MomentEditEvent {
    public boolean isSign;
    public String text;

    public MomentEditEvent(String text) {
        this(false, text);
    }

    public MomentEditEvent(boolean isSign, String text) {
        this.isSign = isSign;
        this.text = text;
    }
}
