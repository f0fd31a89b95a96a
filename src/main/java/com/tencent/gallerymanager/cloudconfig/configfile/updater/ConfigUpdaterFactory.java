/*
 * Picks an updater by type. Only type 1 gives a ConfigUpdateTask; type 0 and any other value
 * return null, so callers must check the result.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.updater;

import android.content.Context;

import java.util.List;

public class ConfigUpdaterFactory {
    public static ConfigUpdater createUpdater(Context context, int updateType, List<Integer> fileIds, ConfigUpdateListener callback) {
        if (updateType == 0) {
            return null;
        } else if (updateType == 1) {
            return new ConfigUpdateTask(context, fileIds, callback);
        }

        return null;
    }
}
