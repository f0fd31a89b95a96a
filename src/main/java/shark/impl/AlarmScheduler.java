package shark.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules and cancels one-shot alarms that broadcast an action to this app's own package.
 */
public class AlarmScheduler {
    private int alarmType;

    public AlarmScheduler(int alarmType) {
        this.alarmType = alarmType;
    }

    /**
     * The trigger time is wall-clock based (currentTimeMillis + delayMs), which matches the RTC
     * alarm types.
     */
    public PendingIntent scheduleBroadcast(Context context, String action, long delayMs) {
        PendingIntent pendingIntent = null;
        try {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            // Request code 0 and the same flags make every call for the same action resolve to an
            // equal PendingIntent; Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
            // If any step throws, the method returns null and schedules nothing.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) context.getSystemService("alarm")).set(this.alarmType,
                    System.currentTimeMillis() + delayMs, pendingIntent);
        } catch (Exception e) {
        }
        return pendingIntent;
    }

    public void cancelBroadcast(Context context, String action) {
        PendingIntent pendingIntent = null;
        AlarmManager alarmManager = null;
        try {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            // An intent with the same action and package matches the one scheduleBroadcast used,
            // so its pending alarm is cancelled. Errors are ignored.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager = (AlarmManager) context.getSystemService("alarm");
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
        }
    }
}
