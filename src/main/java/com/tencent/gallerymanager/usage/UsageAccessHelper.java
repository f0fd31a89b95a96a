/*
 * Shows a guide toast and then opens the system usage-access settings screen, on API 21 and later
 * only; if anything throws, the soft_lock_open_usage_cancel string is shown as a short toast
 * instead.
 */
package com.tencent.gallerymanager.usage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.monitor.albumlock.ui.guide.AlbumLockGuide;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * <p>
 * 应用程序运行程序类中已用权限操作类
 */

public class UsageAccessHelper {

    /**
     * 打开使用应用权限的界面
     */
    public static void openUsageAccessSettings(Context mContext) {
        // Below API 21 the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                AlbumLockGuide.showLastStepToast(AppContextHolder.appContext);
                Intent settingIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // NEW_TASK lets the settings screen start even when mContext is not an Activity.
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(settingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext.getApplicationContext(), R.string.soft_lock_open_usage_cancel, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
