package com.tencent.gallerymanager.keepalive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.ep.transfer.report.TransferEvents;
import com.tencent.ep.transfer.report.TransferReport;
import com.tencent.gallerymanager.R;

import java.util.Collections;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * The keep-alive guide's helper: the guide video, the system screen where the app is let run in the
 * background (battery optimisation), the user's confirmation and the guide's click reports.
 */
public class KeepAliveHelper {

    private static final String PREFS = "keep_alive_guide";
    private static final String KEY_CONFIRMED_AT = "confirmed_at";

    private static volatile KeepAliveHelper instance;

    private final Context context;

    private KeepAliveHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The helper of the running app; null before the application context is known. */
    public static KeepAliveHelper getInstance() {
        if (instance == null) {
            synchronized (KeepAliveHelper.class) {
                Context app = AppContextHolder.appContext;
                if (instance == null && app != null) {
                    instance = new KeepAliveHelper(app);
                }
            }
        }
        return instance;
    }

    /** The guide's video (a raw resource). */
    public int getGuideVideoRes() {
        return R.raw.keep_alive_guide;
    }

    /** Reports a click on the guide; {@code action} is its dimension, e.g. "action=close". */
    public void reportAction(String action) {
        TransferReport.report(TransferEvents.KEEP_ALIVE_PROMPT_CLICK, Collections.singletonMap("dimension", action));
    }

    /** The user confirmed the guide: the time is kept and the click reported. */
    public void onGuideConfirmed() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_CONFIRMED_AT, System.currentTimeMillis()).apply();
        reportAction("action=confirm");
    }

    /**
     * Opens the system request to let this app ignore battery optimisation; where the system has
     * no such screen, the list of battery optimisation settings.
     */
    public void openPermissionSettings(Activity activity) {
        Intent request = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(request);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }
}
