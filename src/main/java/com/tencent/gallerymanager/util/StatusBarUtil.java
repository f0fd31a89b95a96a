package com.tencent.gallerymanager.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Status bar set-up shared by the plain activities.
 */
public class StatusBarUtil {

    /** Whether the system lets the app colour the status bar (Android 5.0 and later). */
    public static boolean isTintSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Lets the window draw the status bar background, so the screen can colour it. */
    public static void init(Activity activity) {
        if (isTintSupported()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
