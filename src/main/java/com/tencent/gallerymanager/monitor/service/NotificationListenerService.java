/*
 * Registers as a system notification listener; each callback only logs the event, so posted and
 * removed notifications are otherwise ignored.
 */
package com.tencent.gallerymanager.monitor.service;

import android.annotation.TargetApi;
import android.service.notification.StatusBarNotification;

import com.tencent.wscl.common.log.Logger;

/**
 * The annotation only quiets lint's API-level checks and adds no runtime version guard.
 */
@TargetApi(18)
public class NotificationListenerService extends android.service.notification.NotificationListenerService {

    @Override
    public void onCreate() {
        Logger.log("NotificationListenerService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Logger.log("NotificationListenerService", "onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Logger.log("NotificationListenerService", "onNotificationRemoved");
    }
}
