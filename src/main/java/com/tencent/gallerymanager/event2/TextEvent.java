/*
 * Carries an int code from the constructor and a message that is null until assigned.
 */
package com.tencent.gallerymanager.event2;

public class TextEvent {
    public int code;
    public String message;

    public TextEvent(int code) {
        this.code = code;
    }
}
