/*
 * Holds a single int that is set at construction and cannot be changed afterwards.
 */
package com.tencent.gallerymanager.indexholder;

public class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
