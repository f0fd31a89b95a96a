package com.tencent.gallerymanager.monitor.albumlock.ui.check;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.gallerymanager.notification.desktop.permission.UsageAccessChecker;

/**
 * Permission states the album lock needs: usage access (to see which app is in front) and the
 * accessibility service.
 */
public class LockPermissionChecker {

    /**
     * 1: usage access granted; 2: not granted, and the settings page to grant it exists; 0: the
     * system has no usage access (before API 21) or no page to grant it.
     */
    public static int getUsageAccessState(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 0;
        }
        if (UsageAccessChecker.isUsageAccessGranted(context)) {
            return 1;
        }
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return 0;
        }
        return 2;
    }

    /**
     * True when one of this app's accessibility services is enabled.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        try {
            int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled != 1) {
                return false;
            }
            String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(services)) {
                return false;
            }
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            String prefix = context.getPackageName() + "/";
            while (splitter.hasNext()) {
                if (splitter.next().startsWith(prefix)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
