/*
 * Turns taps on download notification actions into PairEvents on the default EventBus, with the
 * notify ID as the second value: 1 pause, 2 continue, 3 retry, 4 cancel. Intents with no action,
 * or with an ID outside 3..100, the range the download service assigns, are ignored. Any exception
 * while handling is passed to CrashReporter.
 */
package com.tencent.gallerymanager.service.downloadapp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.lib.crash.report.CrashReporter;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.event2.PairEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载应用通知栏点击的Receiver
 */
public class DownloadAppNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadAppNotificationReceiver.class.getSimpleName();
    /**
     * Filled on first use by getNotificationManager, not at construction.
     */
    NotificationManager notificationManager;

    /**
     * Uses the application context from the holder, not the one passed to onReceive. It is read
     * when a notification is cancelled, not when the receiver is created: a test host may create
     * manifest receivers before the application fills the holder.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppContextHolder.context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;
        // Defaults to 0 when the extra is missing, which lies outside the accepted range, so the
        // intent is dropped.
        int notifyId = intent.getIntExtra("downloadapp_notify_id", 0);

        if (notifyId >= 3 && notifyId <= 100) {// 过滤合法notifyId
            try {
                if (action.equals("com.tencent.gallerymanager.downloadapp.notification.pause")) {
                    onPause(notifyId);
                } else if (action.equals("com.tencent.gallerymanager.downloadapp.notification.continue")) {
                    onContinue(notifyId);
                } else if (action.equals("com.tencent.gallerymanager.downloadapp.notification.cancel")) {
                    cancelNotification(notifyId);
                } else if (action.equals("com.tencent.gallerymanager.downloadapp.notification.retry")) {
                    onRetry(notifyId);
                }
            } catch (Exception e) {
                // Failures are reported instead of rethrown, so onReceive returns normally.
                CrashReporter.report(Thread.currentThread(), e, null, null);
            }
        }
    }

    /**
     * 点击了取消安装的回调
     */
    private void cancelNotification(int notifyId) {
        // Cancelled here before posting, so the notification goes away even though the service's
        // handler for event 4 only reports.
        getNotificationManager().cancel(notifyId);
        EventBus.getDefault().post(new PairEvent(4, notifyId));
    }

    /**
     * 点击了继续下载的回调
     */
    private void onContinue(int notifyId) {
        EventBus.getDefault().post(new PairEvent(2, notifyId));
    }

    /**
     * 点击了暂停下载的回调
     */
    private void onPause(int notifyId) {
        EventBus.getDefault().post(new PairEvent(1, notifyId));
    }

    /**
     * 点击了重试的回调
     */
    private void onRetry(int notifyId) {
        EventBus.getDefault().post(new PairEvent(3, notifyId));
    }
}
