/*
 * Holds a string only through a weak reference, so the garbage collector may clear it at any time;
 * getCachedValue then returns null, as it does before any set.
 */
package com.tencent.gallerymanager.ui.main.cleanup.clear.storage;

import java.lang.ref.WeakReference;

public class WeakStringCache {

    private WeakReference<String> cachedValue;

    public String getCachedValue() {
        if (cachedValue == null) {
            return null;
        }
        return cachedValue.get();
    }

    public void setCachedValue(String value) {
        cachedValue = new WeakReference<>(value);
    }
}
