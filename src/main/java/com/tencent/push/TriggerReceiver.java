/*
 * On a USER_PRESENT or USER_UNLOCKED broadcast, fires trigger 1002 on the push core and records
 * report item 85021. A null intent and other actions do nothing.
 */
package com.tencent.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.trigger.TriggerServiceImpl;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.qqpimsecure.pushcore.api.PushServiceCenter;

public class TriggerReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            new StringBuilder("TriggerReceiver onReceive action =").append(intent.getAction());
            if (intent.getAction().equals("android.intent.action.USER_PRESENT") || intent.getAction().equals("android.intent.action.USER_UNLOCKED")) {
                ((TriggerServiceImpl) PushServiceCenter.getInstance().getService(10001)).trigger(1002);
                ReportFacade.addItem(85021);
            }
        }
    }
}
