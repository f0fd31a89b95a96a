/*
 * Answers every broadcast it receives, whatever its action, by starting the transmit service with
 * what set to 1, which makes the service re-check the network type.
 */
package com.tencent.gallerymanager.transmitcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.util.NetworkUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String netWorkState = "checkNetWork netType = " + NetworkUtils.getNetType(context);

        // Any failure to start the service is dropped.
        try {
            TransmitService.startWithWhat(context, 1);
        } catch (Exception e) {
        }
    }
}
