package com.tencent.gallerymanager.privacy.stat;

import android.util.Log;

/**
 * Records the cloud image events CloudImageManager receives (event id with its result code).
 * Nothing in the program reads these records back, so each one is written to the log.
 */
public final class EventStat {
    private static final String TAG = "EventStat";

    private EventStat() {
    }

    public static void record(int retCode, int eventId) {
        Log.d(TAG, "event:" + eventId + " ret:" + retCode);
    }
}
