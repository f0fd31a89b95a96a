/*
 * Maps a GalroDorType to a service: CLOUD_CMD_3_0 yields a GalroDorPuller bound to the callback,
 * and every other type, including OLD_CLOUD_CMD, yields null.
 */
package com.tencent.gallerymanager.galrodor.pull;

import android.content.Context;

public class GalroDorFactory {

    public static GalroDorService create(Context context, GalroDorType cmdType, GalroDorCallback callback) {
        if (cmdType == GalroDorType.CLOUD_CMD_3_0) {
            return new GalroDorPuller(context, callback);
        }
        if (cmdType == GalroDorType.OLD_CLOUD_CMD) {
            return null;
        }
        return null;
    }
}
