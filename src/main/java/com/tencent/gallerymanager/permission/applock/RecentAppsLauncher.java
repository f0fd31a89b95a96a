package com.tencent.gallerymanager.permission.applock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.lang.reflect.Method;

/**
 * Opens the system recent-apps screen, so the user can lock the app there as the guide shows.
 * The status bar service is asked first; if that is not reachable, the SystemUI recents activity
 * is started directly. Failures are only printed.
 */
class RecentAppsLauncher {

    static void launch(Activity activity) {
        try {
            Object statusBar = activity.getSystemService("statusbar");
            if (statusBar != null) {
                Method method = statusBar.getClass().getMethod("toggleRecentApps");
                method.invoke(statusBar);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.systemui", "com.android.systemui.recents.RecentsActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
