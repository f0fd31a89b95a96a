/*
 * Broadcast receiver that turns each connectivity broadcast into a MediaEvent carrying the current
 * network type, posted on the default EventBus.
 */
package com.tencent.gallerymanager.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.event2.MediaEvent;
import com.tencent.gallerymanager.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts at NONE so a disconnected device reports NONE without asking NetworkUtils for a
        // type.
        NetworkUtils.NetworkType2 networkType = NetworkUtils.NetworkType2.NONE;
        if (NetworkUtils.isNetConnected(context)) {
            networkType = NetworkUtils.getNetType(context);
        }
        // Posts on every broadcast, even when the type has not changed since the last one.
        EventBus.getDefault().post(new MediaEvent(networkType));
    }
}
