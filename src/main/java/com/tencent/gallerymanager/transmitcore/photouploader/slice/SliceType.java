/*
 * Two slice kinds with integer codes that toInt returns: SLICE is 0 and CHECK is 1.
 */
package com.tencent.gallerymanager.transmitcore.photouploader.slice;

public enum SliceType {

    SLICE(0),

    CHECK(1);

    int value = 0;

    private SliceType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

}
