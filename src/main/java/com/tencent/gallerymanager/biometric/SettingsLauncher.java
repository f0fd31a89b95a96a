/*
 * Opens the system Settings screen. NEW_TASK lets a context that is not an activity start it, and
 * a failed launch is ignored without notice.
 */
package com.tencent.gallerymanager.biometric;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SettingsLauncher {
    public static void openSettings(Context ctx){
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        }catch (Exception ignore){}
    }
}
