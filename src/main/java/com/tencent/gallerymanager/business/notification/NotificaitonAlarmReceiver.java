/*
 * Handles alarm broadcasts by action string: only the notification-click action does anything,
 * opening the guide screen and adding a report item, while the other two known actions and any
 * unknown action return with no effect.
 */
package com.tencent.gallerymanager.business.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.UserGuideActivity;

public class NotificaitonAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.tencent.gallerymanage.android.action.ALARM_START_SMART_CHOICE".equals(action)) {
            // nothing to do for this action
        } else if ("com.tencent.gallerymanage.android.action.ALARM_SMART_CHOICE_NOTIFICAITON_CLICKED".equals(action)) {
            Intent guideIntent = new Intent(context, UserGuideActivity.class);
            // A receiver's context is not an activity, so NEW_TASK is required to start one;
            // SINGLE_TOP reuses the guide screen if it is already on top instead of stacking a
            // second copy.
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            guideIntent.putExtra("data", "source_notification_clicked");
            context.startActivity(guideIntent);
            ReportFacade.addItem(80120);
        } else if ("com.tencent.gallerymanage.android.action.ALARM_START_SMART_CHOICE_GIF_SCAN".equals(action)) {
            // nothing to do for this action
        }
    }
}
