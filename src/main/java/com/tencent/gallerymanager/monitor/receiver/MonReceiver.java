/*
 * Turns every received broadcast into a start of MonService, passing the broadcast action as the
 * start type.
 */
package com.tencent.gallerymanager.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.wscl.common.log.Logger;
import com.tencent.gallerymanager.monitor.service.MonService;

/**
 * 监听广播
 *
 */
public class MonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            // An empty action becomes null, so MonService gets the same value for a missing action
            // and an empty one.
            if (TextUtils.isEmpty(action)) {
                action = null;
            }
        } else {
            Logger.log("MonReceiver", "MonReceiver: action = NULL");
            // A null intent still starts the service, but with a fixed fallback action that marks
            // the trigger as unknown.
            action = "com.tencent.gallery.MON_MAKE_ALIVE_UNKNOWN";
        }
        Logger.log("MonReceiver", "MonReceiver: startService MonService");
        MonService.startMonServiceWithType(context, action);
    }
}
