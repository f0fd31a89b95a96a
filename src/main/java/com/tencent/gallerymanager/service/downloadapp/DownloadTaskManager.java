/*
 * Keeps one system notification per download, keyed by the task's notifyId, and mirrors each
 * lifecycle change onto the EventBus as a DownloadItem. Most callbacks find or create a per-id
 * NotificationState and a reused NotificationCompat.Builder. They update the builder, post it
 * through NotificationManager and then publish the status. Begin and wait reset the state, while
 * pause sets a flag that makes progress callbacks return early until the next begin or wait.
 * Finish cancels the notification and drops both map entries. Taps and dismissals come back as
 * broadcasts to DownloadAppNotificationReceiver carrying the notify id.
 */
package com.tencent.gallerymanager.service.downloadapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.service.downloadapp.model.DownloadTask;
import com.tencent.gallerymanager.util.NotificationUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskManager {

    /**
     * Taken from AppContextHolder in the constructor. It supplies resources, strings and the
     * context for every PendingIntent.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Keyed by notifyId. Entries are created lazily by begin, wait, pause and progress, and
     * removed only in onDownloadFinish.
     */
    private ConcurrentHashMap<Integer, NotificationState> notificationStates = new ConcurrentHashMap<>();
    /**
     * One builder per notifyId, reused across callbacks. Anything an earlier call set (progress
     * bar, icons, intents, content text) stays on the builder unless a later call overwrites it.
     * Entries are removed only in onDownloadFinish.
     */
    private ConcurrentHashMap<Integer, NotificationCompat.Builder> notificationBuilders = new ConcurrentHashMap<>();

    /**
     * progress is the last percentage shown, and -1 means none yet, so a first 0% still counts as
     * a rise. paused makes onDownloadProgress return early.
     */
    private class NotificationState {
        public int progress = -1;
        public boolean paused = false;
    }

    /**
     * 默认的构造方法
     */
    public DownloadTaskManager() {
        // Relies on AppContextHolder.appContext being set before construction. The
        // NotificationManager is fetched from its application context.
        Context context = AppContextHolder.appContext;
        this.context = context;
        this.notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Resets the state to -1 and unpaused, then sets the downloading title, icons, ticker and
     * empty content text. A tap sends the pause action and a dismissal sends the cancel action.
     * After posting, it publishes STATUS_DOWNLOADING with progress -1.
     */
    public void onDownloadBegin(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }

        NotificationState notificationState = notificationStates.get(downloadTask.notifyId);
        if (notificationState == null) {
            notificationState = new NotificationState();
            notificationStates.put(downloadTask.notifyId, notificationState);
        }
        // The reset also applies to an existing entry. Without it, a paused flag from
        // onDownloadPause would keep blocking progress, and a restart at a lower percentage would
        // be skipped by onDownloadProgress.
        notificationState.progress = -1;
        notificationState.paused = false;

        String tickerText = "downloadBegin name=" + downloadTask.name + " notifyId=" + downloadTask.notifyId;

        Bitmap bigIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        //点击通知移除时

        Intent delIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.cancel");
        delIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        delIntent.setClass(context, DownloadAppNotificationReceiver.class);
        // The request code is the current time truncated to int. An equal intent with an equal
        // request code reuses the existing PendingIntent, and FLAG_UPDATE_CURRENT then replaces
        // its extras, so the latest notify id wins. The delete and content intents differ in
        // action, so they stay distinct even within one millisecond.
        PendingIntent intent1 = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), delIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder = notificationBuilders.get(downloadTask.notifyId);
        if (notificationBuilder == null) {
            notificationBuilder = NotificationUtils.createNotificationBuilder(context);
            notificationBuilders.put(downloadTask.notifyId, notificationBuilder);
        }

        //点击通知时
        Intent notifyIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.pause");
        notifyIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        notifyIntent.setClass(context, DownloadAppNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder
                .setDeleteIntent(intent1)
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.str_topbar_downloading_app) + downloadTask.name)
                .setContentText("")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bigIconBitmap)
                .setTicker(context.getString(R.string.str_topbar_begin_downloading));

        // A failed post is only printed. The EventBus post still runs, so listeners see the status
        // even without a notification.
        try {
            notificationManager.notify(downloadTask.notifyId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(new DownloadItem(downloadTask.name, DownloadItem.DownloadStatus.STATUS_DOWNLOADING, notificationState.progress));
    }

    /**
     * Applies the same reset and intents as onDownloadBegin, with the waiting title and
     * STATUS_IDLE. It sets no content text, so text left on the reused builder, such as the pause
     * prompt, stays visible.
     */
    public void onDownloadWait(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }

        NotificationState notificationState = notificationStates.get(downloadTask.notifyId);
        if (notificationState == null) {
            notificationState = new NotificationState();
            notificationStates.put(downloadTask.notifyId, notificationState);
        }
        notificationState.progress = -1;
        notificationState.paused = false;

        String tickerText = "downloadWait name=" + downloadTask.name + " notifyId=" + downloadTask.notifyId;

        Bitmap bigIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        //点击通知移除时

        Intent delIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.cancel");
        delIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        delIntent.setClass(context, DownloadAppNotificationReceiver.class);
        PendingIntent intent1 = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), delIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder = notificationBuilders.get(downloadTask.notifyId);
        if (notificationBuilder == null) {
            notificationBuilder = NotificationUtils.createNotificationBuilder(context);
            notificationBuilders.put(downloadTask.notifyId, notificationBuilder);
        }

        //点击通知时
        Intent notifyIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.pause");
        notifyIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        notifyIntent.setClass(context, DownloadAppNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder
                .setDeleteIntent(intent1)
                .setContentTitle(context.getString(R.string.str_topbar_downloading_app_wait) + downloadTask.name)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bigIconBitmap)
                .setTicker(context.getString(R.string.str_topbar_begin_downloading));

        try {
            notificationManager.notify(downloadTask.notifyId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(new DownloadItem(downloadTask.name, DownloadItem.DownloadStatus.STATUS_IDLE, notificationState.progress));
    }

    /**
     * Does not read or change NotificationState, so the paused flag and last percentage survive a
     * failure until a later begin or wait. A tap sends the retry action. Any progress bar already
     * on the reused builder is left as it is, and the event is published with progress 0.
     */
    public void onDownloadFail(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }

        String title = context.getString(R.string.str_begin_download_app_pre) + downloadTask.name + context.getString(R.string.str_fail);
        Intent contentIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.retry");
        contentIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        contentIntent.setClass(context, DownloadAppNotificationReceiver.class);
        PendingIntent nn = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent delIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.cancel");
        delIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        delIntent.setClass(context, DownloadAppNotificationReceiver.class);
        PendingIntent intent1 = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), delIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = notificationBuilders.get(downloadTask.notifyId);
        if (notificationBuilder == null) {
            notificationBuilder = NotificationUtils.createNotificationBuilder(context);
            notificationBuilders.put(downloadTask.notifyId, notificationBuilder);
        }

        notificationBuilder.setContentTitle(title)
                .setContentText(context.getString(R.string.str_topbar_downloading_app_click_retry))
                .setTicker(context.getString(R.string.str_topbar_download_failed))
                .setContentIntent(nn)
                .setDeleteIntent(intent1);
        try {
            notificationManager.notify(downloadTask.notifyId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(new DownloadItem(downloadTask.name, DownloadItem.DownloadStatus.STATUS_FAIL, 0));
    }

    /**
     * Sets the paused flag and keeps the stored percentage. It switches the tap action to continue
     * and shows the continue prompt as content text. It publishes STATUS_PAUSE with 0 rather than
     * the stored percentage.
     */
    public void onDownloadPause(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }

        NotificationState notificationState = notificationStates.get(downloadTask.notifyId);
        if (notificationState == null) {
            notificationState = new NotificationState();
            notificationStates.put(downloadTask.notifyId, notificationState);
        }
        notificationState.paused = true;

        String tickerText = "downloadPause name=" + downloadTask.name + " notifyId=" + downloadTask.notifyId;

        Bitmap bigIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        //点击通知移除时
        Intent delIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.cancel");
        delIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        delIntent.setClass(context, DownloadAppNotificationReceiver.class);
        PendingIntent intent1 = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), delIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder = notificationBuilders.get(downloadTask.notifyId);
        if (notificationBuilder == null) {
            notificationBuilder = NotificationUtils.createNotificationBuilder(context);
            notificationBuilders.put(downloadTask.notifyId, notificationBuilder);
        }

        //点击通知时
        Intent notifyIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.continue");
        notifyIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        notifyIntent.setClass(context, DownloadAppNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder
                .setDeleteIntent(intent1)
                .setContentTitle(context.getString(R.string.str_topbar_downloading_app_pause) + downloadTask.name)
                .setContentIntent(pendingIntent)
                .setContentText(context.getString(R.string.str_topbar_downloading_app_click_continue))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bigIconBitmap)
                .setTicker(context.getString(R.string.str_topbar_begin_downloading));

        try {
            notificationManager.notify(downloadTask.notifyId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(new DownloadItem(downloadTask.name, DownloadItem.DownloadStatus.STATUS_PAUSE, 0));
    }

    /**
     * Cancels the notification and removes both map entries, so a later callback with the same
     * notifyId starts with a fresh state and a new builder. Only STATUS_FINISH is published, and
     * no finished notification is shown.
     */
    public void onDownloadFinish(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        notificationManager.cancel(downloadTask.notifyId);
        notificationStates.remove(downloadTask.notifyId);
        notificationBuilders.remove(downloadTask.notifyId);

        EventBus.getDefault().post(new DownloadItem(downloadTask.name, DownloadItem.DownloadStatus.STATUS_FINISH, 0));
    }

    /**
     * Converts the byte counts to a whole percentage and updates the notification only when it
     * rises. It also sets the tap action back to pause. The stored value changes after posting,
     * even if posting threw.
     */
    public void onDownloadProgress(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }

        NotificationState notificationState = notificationStates.get(downloadTask.notifyId);
        if (notificationState == null) {
            notificationState = new NotificationState();
            notificationStates.put(downloadTask.notifyId, notificationState);
        }

        // A paused id ignores progress until onDownloadBegin or onDownloadWait clears the flag.
        if (notificationState.paused) {
            return;
        }

        // 100L makes the product long before the division, so large byte counts do not overflow
        // int. The result truncates: 1,536 of 4,096 bytes gives 153600 / 4096 = 37. totalBytes
        // must be non-zero, because long division by zero throws.
        int progress = (int) (downloadTask.downloadedBytes * 100L / downloadTask.totalBytes);
        // Counts past the total, which would give over 100%, are dropped without an update.
        if (progress > 100) {
            return;
        }
        if (notificationState.progress == progress) {
            return;
        }
        // Equal or lower values are skipped. After a reset the stored value is -1, so the first 0%
        // is still shown.
        if (progress <= notificationState.progress) {
            return;
        }
        String title = context.getString(R.string.str_topbar_downloading_app) + downloadTask.name + context.getString(R.string.str_topbar_download_app_percent, progress);

        NotificationCompat.Builder notificationBuilder = notificationBuilders.get(downloadTask.notifyId);
        if (notificationBuilder == null) {
            notificationBuilder = NotificationUtils.createNotificationBuilder(context);
            notificationBuilders.put(downloadTask.notifyId, notificationBuilder);
        }

        //点击通知时
        Intent notifyIntent = new Intent("com.tencent.gallerymanager.downloadapp.notification.pause");
        notifyIntent.putExtra("downloadapp_notify_id", downloadTask.notifyId);
        notifyIntent.setClass(context, DownloadAppNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A max of 100 gives a determinate bar. The bar stays on the reused builder for later
        // callbacks that do not replace it.
        notificationBuilder
                .setContentIntent(pendingIntent)
                .setProgress(100, progress, false)
                .setContentTitle(title)
                .setContentText("");

        try {
            notificationManager.notify(downloadTask.notifyId, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Stored after the post, so the next callback compares against the value just displayed.
        notificationState.progress = progress;

        EventBus.getDefault().post(new DownloadItem(downloadTask.name, DownloadItem.DownloadStatus.STATUS_DOWNLOADING, progress));
    }
}
