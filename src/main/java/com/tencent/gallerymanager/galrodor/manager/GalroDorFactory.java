/*
 * Maps a GalroDorType to a GalroDorManager: only CLOUD_CMD_3_0 produces a GalroDorManagerImpl, and
 * every other type, including OLD_CLOUD_CMD, yields null.
 */
package com.tencent.gallerymanager.galrodor.manager;

import android.content.Context;

import com.tencent.gallerymanager.galrodor.pull.GalroDorType;

public class GalroDorFactory {

    public static GalroDorManager create(Context context, GalroDorType type) {
        if (type == GalroDorType.CLOUD_CMD_3_0) {
            return new GalroDorManagerImpl(context);
        } else if (type == GalroDorType.OLD_CLOUD_CMD) {

        }
        return null;
    }
}
