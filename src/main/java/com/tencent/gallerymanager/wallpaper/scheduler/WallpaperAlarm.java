/*
 * Schedules and cancels one alarm that broadcasts a wallpaper-change action to MonReceiver.
 * scheduleAlarm goes through setAlarm, which first cancels any earlier alarm so that only the
 * newest one stays pending.
 */
package com.tencent.gallerymanager.wallpaper.scheduler;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.gallerymanager.monitor.receiver.MonReceiver;

@TargetApi(21)
public class WallpaperAlarm {

    /**
     * 设置定时时间
     * @param interval 定时时间间隔
     */
    private void setAlarm(Context context, long interval) {
        if (context == null) {
            return;
        }
        try {
            cancelAlarm(context);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setClass(context, MonReceiver.class);
            intent.setAction("com.tencent.gallery.MON_ALARM_CHANGE_WALL_PAPER");
            // The intent must keep the same component and action as in cancelAlarm, or the cancel
            // will not match this alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Wall-clock trigger, e.g. an interval of 3,600,000 ms fires one hour from now; type 0
            // is RTC_WAKEUP, and set fires only once.
            long firstTime = System.currentTimeMillis() + interval;
            alarm.set(0, firstTime, sender);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void cancelAlarm(Context context) {
        // Unlike setAlarm, a null context is not checked here and errors are not caught.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setClass(context, MonReceiver.class);
        intent.setAction("com.tencent.gallery.MON_ALARM_CHANGE_WALL_PAPER");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 定时更换壁纸
     * @param interval 定时时间间隔
     */
    public void scheduleAlarm(Context context, long interval) {
        setAlarm(context, interval);
    }
}
