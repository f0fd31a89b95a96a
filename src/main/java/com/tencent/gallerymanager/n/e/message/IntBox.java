/*
 * Mutable holder for one int value, which callers can change in place.
 */
package com.tencent.gallerymanager.n.e.message;

public class IntBox {
    public int value;

    public IntBox(int value) {
        this.value = value;
    }
}
