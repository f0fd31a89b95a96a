/*
 * Gives the app one shared MmkvPreferences store, built on the first getInstance call with the
 * arguments "SP" and 4.
 */
package com.tencent.gallerymanager.prefs;

import com.tencent.gallerymanager.storage.MmkvPreferences;

// App通用Preference存储
public class PrefStore extends MmkvPreferences {

    private static volatile PrefStore instance;

    private PrefStore() {
        super("SP", 4);
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock stop
     * two threads from each building a store.
     */
    public static PrefStore getInstance() {
        if (instance == null) {
            synchronized (PrefStore.class) {
                if (instance == null) {
                    instance = new PrefStore();
                }
            }
        }
        return instance;
    }

}
