package com.tencent.gallerymanager.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * Sets the number on the app's launcher icon. Huawei/Honor launchers take it through their
 * settings provider, the others through the common BADGE_COUNT_UPDATE broadcast. False when the
 * launcher cannot be told (no launcher activity, or the call is refused).
 */
public final class BadgeUtils {
    private BadgeUtils() {
    }

    public static boolean setBadge(int count, Context context) {
        if (context == null) {
            return false;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return false;
        }
        try {
            String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
            if (maker.contains("huawei") || maker.contains("honor")) {
                Bundle extras = new Bundle();
                extras.putString("package", context.getPackageName());
                extras.putString("class", component.getClassName());
                extras.putInt("badgenumber", count);
                context.getContentResolver().call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extras);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", component.getClassName());
                context.sendBroadcast(intent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
