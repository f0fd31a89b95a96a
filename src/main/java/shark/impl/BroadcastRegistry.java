/*
 * Runs a callback once when a named broadcast action arrives, with an alarm set to deliver that
 * broadcast after a timeout. register installs a receiver for the action and asks AlarmScheduler
 * to fire the action after the delay. When the matching intent arrives, the receiver posts the
 * callback to a handler on ThreadPools' looper and unregisters itself, which also cancels the
 * alarm. The receivers map holds one receiver per action, so registering an action again first
 * removes the earlier receiver and alarm.
 */
package shark.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

public class BroadcastRegistry {

    /**
     * Maps each action to its live receiver; unregister uses this entry to decide whether there is
     * anything to cancel.
     */
    private ConcurrentHashMap<String, ActionReceiver> receivers = new ConcurrentHashMap();
    private Context context = com.tencent.tmf.shark.api.SharkContext.getContext();
    private Handler handler = new Handler(ThreadPools.getLooper());
    private AlarmScheduler alarmScheduler;

    public BroadcastRegistry(AlarmScheduler alarmScheduler) {
        this.alarmScheduler = alarmScheduler;
    }

    public void register(String action, long timeout, Runnable runnable) {
        ActionReceiver sharkReceiver = new ActionReceiver(action, runnable);
        try {
            // Clears any earlier receiver and alarm for the same action, so a repeated register
            // replaces the old one instead of adding a second.
            unregister(action);
            // The receiver is registered before the alarm is scheduled and requires SharkContext's
            // broadcast permission. On a failure the receiver is dropped and the error passed on.
            this.context.registerReceiver(sharkReceiver, new IntentFilter(action),
                    com.tencent.tmf.shark.api.SharkContext.getBroadcastPermission(), null);
            this.receivers.put(action, sharkReceiver);
            this.alarmScheduler.scheduleBroadcast(this.context, action, timeout);
        } catch (Throwable e)
        {
            // The two-argument remove succeeds only if this receiver was stored. If
            // registerReceiver itself threw, nothing was stored and nothing is unregistered.
            if (this.receivers.remove(action, sharkReceiver)) {
                this.context.unregisterReceiver(sharkReceiver);
            }
            throw e;
        }
    }


    /**
     * Does nothing when no receiver is stored for the action; otherwise it cancels the alarm and
     * removes the receiver from the context.
     */
    public void unregister(String action) {
        ActionReceiver sharkReceiver = (ActionReceiver) this.receivers.remove(action);
        if (sharkReceiver != null) {
            this.alarmScheduler.cancelBroadcast(this.context, action);
            this.context.unregisterReceiver(sharkReceiver);
        }
    }

    /**
     * Receiver bound to one action; it ignores intents without an action or with a different one.
     */
    private class ActionReceiver extends BaseReceiver {

        private String action = null;
        private Runnable callback = null;

        private ActionReceiver(String actionName, Runnable runnable) {
            this.action = actionName;
            this.callback = runnable;
        }

        @Override
        public void handleReceive(Context context, Intent intent) {
            String Action = intent.getAction();
            if (Action == null) {
                return;
            }
            if (this.action.equals(Action) && this.callback != null) {
                // The callback runs on the handler thread, not in the receiver. The following
                // unregister removes the entry and the alarm, so later broadcasts of this action
                // reach no receiver.
                BroadcastRegistry.this.handler.post(this.callback);
                BroadcastRegistry.this.unregister(Action);
            }
        }
    }
}
