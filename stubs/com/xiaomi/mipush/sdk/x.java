// Stand-in for the Xiaomi push SDK's receiver base under its shipped shrunk name (vendor push, not available here): plain.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class x extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // no vendor push channel here: nothing arrives through the broadcast
    }

    public void onNotificationMessageArrived(Context context, t message) {
    }

    public void onNotificationMessageClicked(Context context, t message) {
    }

    public void onReceivePassThroughMessage(Context context, t message) {
    }

    public void onCommandResult(Context context, s message) {
    }

    public void onReceiveRegisterResult(Context context, s message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
