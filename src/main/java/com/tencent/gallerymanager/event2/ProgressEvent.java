/*
 * Wraps an int progress value given at construction; no range is enforced.
 */
package com.tencent.gallerymanager.event2;

public class ProgressEvent {
    public ProgressEvent(int p) {
        this.progress = p;
    }

    public int progress;

}
