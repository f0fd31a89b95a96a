/*
 * Builds one update notification whose tap action depends on whether the user agreed to download
 * and whether Wi-Fi is connected. show copies the update fields from its argument into instance
 * fields so that addExtras can attach them to each action intent. It then cancels any earlier
 * notification with the same id and posts the new one. The two static flags are shared by all
 * instances, and show resets isPaused on every call.
 */
package com.tencent.gallerymanager.business.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.gallerymanager.receiver.UpdateNotificationReceiver;
import com.tencent.gallerymanager.util.NotificationUtils;

/**
 * Posts the update notification under id 2 from a SoftUpdateGalroDor. Its actions are broadcasts
 * to UpdateNotificationReceiver that carry the update details as extras.
 */
public class UpdateNotification {


    private Context context;
    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager = null;
    private int downloadSize = 0;
    private String version = null;
    private String buildNo = null;
    private String url = null;
    private String versionIntString = null;
    /**
     * Static, so every instance and other classes see the same value; show sets it back to false
     * each time.
     */
    public static boolean isPaused = false;
    /**
     * Static like isPaused, but show does not reset it.
     */
    public static boolean isDownloadDone = false;

    /**
     * Adds the stored update details and a fromUpdateNotification marker to the given intent and
     * returns that same intent; the values come from the most recent show call.
     */
    private Intent addExtras(Intent intent) {
        intent.putExtra("buildNo", buildNo);
        intent.putExtra("url", url);
        intent.putExtra("downLoadSize", downloadSize);
        intent.putExtra("version", version);
        intent.putExtra("versionIntString", versionIntString);
        intent.putExtra("fromUpdateNotification", true);
        return intent;
    }

    public UpdateNotification() {

    }

    public void show(SoftUpdateGalroDor cmd, boolean isDownloadAgreed, boolean isWiFiConnected) {
        context = AppContextHolder.appContext;
        // context is assigned before the null check, so a null argument still sets it but posts
        // nothing.
        if (cmd == null) {
            return;
        }

        downloadSize = cmd.pkgSize;
        // With pversion 3, cversion 2 and hotfix 1, version is "3.2.1" and versionIntString is
        // "321"; the second string joins the parts with no separator, so 3, 12 and 0 give "3120".
        version = cmd.version.pversion + "." + cmd.version.cversion + "." + cmd.version.hotfix;
        versionIntString = "" + cmd.version.pversion + cmd.version.cversion + cmd.version.hotfix;
        buildNo = String.valueOf(cmd.buildNo);
        url = cmd.url;
        isPaused = false;

        notificationBuilder = NotificationUtils.createNotificationBuilder(context);
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        notificationManager = (NotificationManager) context
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Removes any earlier update notification before the new one is posted under the same id.
        notificationManager.cancel(2);

        Intent pauseIntent = new Intent("com.tencent.gallerymanager.notification.pause");
        addExtras(pauseIntent);
        pauseIntent.setClass(context, UpdateNotificationReceiver.class);


        Intent reBeginDowload = new Intent("com.tencent.gallerymanager.notification.download");
        addExtras(reBeginDowload);
        reBeginDowload.setPackage(context.getPackageName());
        reBeginDowload.setClass(context, UpdateNotificationReceiver.class);

        Intent intent_downloadFromBrowser = new Intent("com.tencent.gallerymanager.notification.browser");
        addExtras(intent_downloadFromBrowser);
        intent_downloadFromBrowser.setClass(context, UpdateNotificationReceiver.class);

        Intent cleanIntent = new Intent("com.tencent.gallerymanager.notification.clear");
        // The delete action carries no update extras.
        cleanIntent.setClass(context, UpdateNotificationReceiver.class);

        // All four use request code 0, but their actions differ, so each is a separate
        // PendingIntent; FLAG_UPDATE_CURRENT replaces the extras of an existing one with the new
        // details.
        PendingIntent pi_pause = PendingIntent.getBroadcast(context, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi_click = PendingIntent.getBroadcast(context, 0, cleanIntent, 0);
        PendingIntent pi_redownload_notification = PendingIntent.getBroadcast(context, 0, reBeginDowload, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi_redownload_browser = PendingIntent.getBroadcast(context, 0, intent_downloadFromBrowser, PendingIntent.FLAG_UPDATE_CURRENT);

        // With consent, the download broadcast is sent immediately, so the download starts without
        // a tap, and tapping the notification sends the pause broadcast.
        if (isDownloadAgreed) {
            notificationBuilder.setContentIntent(pi_pause)
                    .setDeleteIntent(pi_click)
                    .setContentTitle(context.getString(R.string.str_update_title))
                    .setContentText(context.getString(R.string.str_update_download))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bm)
                    .setTicker(context.getString(R.string.str_topbar_begin_downloading));
            notificationManager.notify(2, notificationBuilder.build());
            context.sendBroadcast(reBeginDowload);
        } else {
            // Without consent, tapping sends the download broadcast when Wi-Fi is connected and
            // the browser broadcast otherwise; neither is sent until the user taps.
            if (isWiFiConnected) {
                notificationBuilder.setContentIntent(pi_redownload_notification)
                        .setDeleteIntent(pi_click)
                        .setContentTitle(context.getString(R.string.str_topbar_update_version))
                        .setContentText(context.getString(R.string.str_topbar_click_download))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bm)
                        .setTicker(context.getString(R.string.str_topbar_update_version));
            } else {
                notificationBuilder.setContentIntent(pi_redownload_browser)
                        .setDeleteIntent(pi_click)
                        .setContentTitle(context.getString(R.string.str_topbar_update_version))
                        .setContentText(context.getString(R.string.str_topbar_click_download))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bm)
                        .setTicker(context.getString(R.string.str_topbar_update_version));
            }
            notificationManager.notify(2, notificationBuilder.build());
        }

    }
}
