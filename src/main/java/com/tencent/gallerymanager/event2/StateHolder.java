package com.tencent.gallerymanager.event2;

/**
 * Has no fields, so there is no state for isActive to read.
 */
public class StateHolder {

    // Always throws a NullPointerException.
    public boolean isActive() {
        throw null;
    }
}
