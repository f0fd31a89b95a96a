package shark.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver base of the Shark layer: each broadcast goes to handleReceive, and a failure there
 * never escapes onReceive.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            handleReceive(context, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public abstract void handleReceive(Context context, Intent intent);
}
