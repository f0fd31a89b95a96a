// Stand-in for the Huawei HMS push SDK's PushReceiver (vendor push, not available here): plain, the SDK's callbacks are called directly.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // no vendor push channel here: nothing arrives through the broadcast
    }

    public void onToken(Context context, String token) {
    }

    public void onPushState(Context context, boolean pushConnected) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
