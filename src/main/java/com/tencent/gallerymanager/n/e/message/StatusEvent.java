/*
 * Event object posted on EventBus, carrying a status id, an optional int argument and an optional
 * object.
 */
package com.tencent.gallerymanager.n.e.message;

public class StatusEvent {
    /**
     * Stays 0 unless the (id, arg) constructor is used.
     */
    public int arg = 0;
    public int id;
    public Object obj;

    public StatusEvent(int id) {
        this.id = id;
    }

    public StatusEvent(int id, Object obj) {
        this.id = id;
        this.obj = obj;
    }

    public StatusEvent(final int id, final int arg) {
        this.id = id;
        this.arg = arg;
    }
}
