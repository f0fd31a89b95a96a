package com.tencent.gallerymanager.transmitcore;

import android.util.Log;

/**
 * Told by TransmitServiceManager once the bound TransmitService has neither waiting nor running work
 * after a login. Nothing in the app keeps further state for this moment, so it only records it.
 */
public class TransmitIdleHandler {
    private static final String TAG = "TransmitIdleHandler";
    private static volatile TransmitIdleHandler instance;

    public static TransmitIdleHandler getInstance() {
        if (instance == null) {
            synchronized (TransmitIdleHandler.class) {
                if (instance == null) {
                    instance = new TransmitIdleHandler();
                }
            }
        }
        return instance;
    }

    public void onIdle() {
        Log.i(TAG, "transmit idle");
    }
}
