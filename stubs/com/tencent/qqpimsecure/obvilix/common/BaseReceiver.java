// Stand-in for the push core's receiver base (com.tencent.qqpimsecure.obvilix.common.BaseReceiver): onReceive hands
// each broadcast to doOnReceive, and an exception there does not reach the system.
package com.tencent.qqpimsecure.obvilix.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseReceiver extends BroadcastReceiver {
    public abstract void doOnReceive(Context context, Intent intent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            doOnReceive(context, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
