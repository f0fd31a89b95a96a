package com.tencent.gallerymanager.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the background services the main screen needs once it is up (MainStartupHelper).
 */
public class ServiceLauncher {

    /**
     * Starts ReportService with the launch report (extra "upLoadReportInService" 0), as the older
     * main screens did, and SmartChoiceService's album scan, which picks the best photos. The
     * platform can refuse to start a service while the app is in the background, so the failure is
     * only printed.
     */
    public static void start(Context context) {
        try {
            Intent i = new Intent(context, ReportService.class);
            i.putExtra("upLoadReportInService", 0);
            context.startService(i);
            context.startService(new Intent(context, SmartChoiceService.class)
                    .setAction("com.tencent.gallerymanager.android.action.ACTION_START_SMART_CHOICE_ALBUM"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
