package com.tencent.gallerymanager.business.permission;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.gallerymanager.usage.UsageAccessHelper;

/**
 * Opens the system settings pages where the user grants usage access and accessibility.
 */
public class PermissionSettingsHelper {

    public static void openUsageAccessSettings(Context context) {
        UsageAccessHelper.openUsageAccessSettings(context);
    }

    public static void openAccessibilitySettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // NEW_TASK is needed when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
