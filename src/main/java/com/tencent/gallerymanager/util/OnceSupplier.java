/*
 * Hands out its stored value on the first take() and null on every later call.
 */
package com.tencent.gallerymanager.util;

public class OnceSupplier<T> {

    private final T value;

    private boolean consumed;

    public OnceSupplier(T value) {
        this.value = value;
    }

    public final T take() {
        if (consumed) {
            return null;
        } else {
            consumed = true;
            return value;
        }
    }
}
