/*
 * Turns package added, replaced and removed broadcasts into EventBus posts of an ErrorMessageEvent
 * that carries a numeric code (1 added, 3 replaced, 2 removed) and the package name from the
 * intent's data URI; subscribers such as UninstallDialogLauncher, which acts only on code 2,
 * decide what follows.
 */
package com.tencent.gallerymanager.pullsecure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.event2.ErrorMessageEvent;

import org.greenrobot.eventbus.EventBus;

/***
 * 应用程序安装、更新与卸载广播
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        String packagename = null;
        if (data != null) {
            // For a "package:" data URI the scheme-specific part is the bare package name.
            packagename = data.getSchemeSpecificPart();
        }
        // Broadcasts with no data URI or an empty name stop here, so no event is posted without a
        // package name.
        if (TextUtils.isEmpty(packagename)) {
            return;
        }

        // Any action other than these three is ignored without posting.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action) ) {
            String log = "ACTION_PACKAGE_REMOVED " + packagename;
            EventBus.getDefault().post(new ErrorMessageEvent(2, packagename));
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            String log = "ACTION_PACKAGE_REPLACED " + packagename;
            EventBus.getDefault().post(new ErrorMessageEvent(3, packagename));
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            String log = "ACTION_PACKAGE_ADDED " + packagename;
            EventBus.getDefault().post(new ErrorMessageEvent(1, packagename));
        }

    }
}
