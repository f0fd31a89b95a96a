package com.tencent.gallerymanager.service;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.gallerymanager.report.BeaconReporter;

/**
 * Launches of the app by an outside caller (a partner app or the system waking the entry
 * activity): each one is counted per source.
 */
public class DaemonService {

    /**
     * Counts one launch from the given source code; the caller's platform_id, when there is one,
     * is kept apart in the event name.
     */
    public static void reportLaunch(Intent intent, String source) {
        String platform = intent != null ? intent.getStringExtra("platform_id") : null;
        String event = "Daemon_Launch_" + source;
        if (!TextUtils.isEmpty(platform)) {
            event = event + "_" + platform;
        }
        BeaconReporter.reportCount(event, 1);
    }
}
