/*
 * Base for reminder tasks. Subclasses decide in tryPush whether to show a reminder and call
 * sendPush, which builds a notification that opens FrameActivity and reports the push type.
 * toWorkResult turns a task's result code into a WorkManager result, and getPriority sets the
 * order in which a caller tries the tasks.
 */
package com.tencent.goldsystem.work.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.util.NotificationUtils;

public abstract class PushTask {
    /**
     * 0 返回成功
     * 1 返回彻底失败
     * 2 返回失败，但以后可重试
     *
     * @return 结果码
     */
    public abstract int tryPush();

    /**
     * 优先级，值越小越先尝试
     *
     * @return int
     */
    public abstract int getPriority();

    public static ListenableWorker.Result toWorkResult(int taskResultCode) {
        switch (taskResultCode) {
            case 0:
                return ListenableWorker.Result.success();
            case 1:
                return ListenableWorker.Result.failure();
            case 2:
                return ListenableWorker.Result.retry();
            // Any code other than 0, 1 or 2 is treated like 2 and retried.
            default:
                return ListenableWorker.Result.retry();
        }
    }

    /**
     * Builds an auto-cancelling, non-ongoing notification with default lights and the launcher
     * icon; nothing is posted if the NotificationManager is unavailable.
     */
    private static void showNotification(Context context, int pushType, String title, String message, PendingIntent pendingIntent, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder build = NotificationUtils.createNotificationBuilder(context.getApplicationContext());
        build.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setTicker(message)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.ic_launcher);
        build.setWhen(System.currentTimeMillis());
        Notification notify = build.build();
        if (notificationManager != null) {
            try {
                notificationManager.notify(notifyId, notify);
                // The push type is reported only after notify succeeds; an exception from either
                // call is printed and not rethrown.
                ReportFacade.addParamValues(83166, String.valueOf(pushType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void sendPush(Context context, String collapseKey, String message, int pushType, int notifyId) {
        // The collapseKey argument is used as the notification title and falls back to the app
        // name when empty; a null or empty message becomes an empty body.
        String appName = TextUtils.isEmpty(collapseKey) ? context.getResources().getString(R.string.app_name) : collapseKey;
        String content = TextUtils.isEmpty(message) ? "" : message;

        final Intent intent = new Intent(context, FrameActivity.class);
        intent.putExtra("extra_from", "gold_push_notificaiton");
        intent.putExtra("extra_psuh_type", pushType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using notifyId as the request code keeps a separate PendingIntent per notification id,
        // for example 1010 and 1012. FLAG_UPDATE_CURRENT then replaces the extras of an existing
        // one with this push type.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(context, pushType, appName, content, pendingIntent, notifyId);

    }
}
