/*
 * Holds a position; the -1 initializer is always overwritten by the constructor argument.
 */
package com.tencent.gallerymanager.event2;

public class SelectionEvent {
    public int position = -1;

    public SelectionEvent(int position) {
        this.position = position;
    }

}
