/*
 * Handles alarm broadcasts by their action string. Only the notification-click action has an
 * effect: it opens UserGuideActivity with a source extra and reports event 80120. The start action
 * is only logged, and the GIF-scan action does nothing.
 */
package com.tencent.gallerymanager.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.util.LogUtil;

public class NotificaitonAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log("SmartChoiceService", "NotificaitonAlarmReceiver onReceive");
        String action = intent.getAction();
        // Because the constant comes first in each equals call, a null action matches no branch.
        if ("com.tencent.gallerymanage.android.action.ALARM_START_SMART_CHOICE".equals(action)) {
            LogUtil.log("SmartChoiceService", "NotificaitonAlarmReceiver ACTION_ALARM_START_SMART_CHOICE");
        } else if ("com.tencent.gallerymanage.android.action.ALARM_SMART_CHOICE_NOTIFICAITON_CLICKED".equals(action)){
            Intent showIntent = new Intent(context, UserGuideActivity.class);
            // NEW_TASK is required to start an activity from a receiver's context, which is not an
            // Activity. SINGLE_TOP reuses an instance that is already on top.
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            showIntent.putExtra("data", "source_notification_clicked");
            context.startActivity(showIntent);
            ReportFacade.report(80120);
        } else if ("com.tencent.gallerymanage.android.action.ALARM_START_SMART_CHOICE_GIF_SCAN".equals(action)) {
        }
    }
}
