/*
 * Keeps one wake-up alarm that sends the MON_ALARM_MAKE_ALIVE action to MonReceiver. The delay is
 * chosen from the app-lock setting, the screen state and the hour. keepAlive is the entry point,
 * and it reschedules at most once per minute, measured against lastAlarmTime. Each scheduling
 * cancels the alarm set before it, so only one is pending.
 */
package com.tencent.gallerymanager.keepalive;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.gallerymanager.applock.guard.LockManager;
import com.tencent.gallerymanager.monitor.receiver.MonReceiver;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepAliveAlarm {

    /**
     * Delay in milliseconds, static and shared by every instance. It starts at 2 minutes and is
     * overwritten before each use.
     */
    private static long alarmInterval = 120000;

    /**
     * Starts at 0, so the first keepAlive call always schedules.
     */
    private static long lastAlarmTime = 0;


    private void updateAlarmInterval(Context context) {

        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight. For example, 06:30 gives 390, which falls in the 0–420 night
        // window, while 07:01 gives 421, which falls outside it.
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        boolean lockEnabled = LockManager.getInstance().getLockEnabled();//是否开启了应用锁
        boolean isScreenOn = GalleryActionUtils.isScreenOn(context);//屏幕是否亮
        //开启了应用锁且屏幕是灭的，保持间隔 60 min
        if (lockEnabled && !isScreenOn) {
            // When the lock is enabled and the screen is off, the 60 minute delay applies at any
            // hour.
            alarmInterval = 3600000;
        } else {
            // 00:00 - 07:00
            if(time>=0&&time<=420){
                // With the screen on the delay is 2 minutes in both windows. Only screen-off
                // delays differ by time: 15 minutes at night and 5 minutes otherwise.
                if (isScreenOn) {//屏幕亮起，保持间隔 2 min
                    alarmInterval = 120000;
                } else {//屏幕灭了，保持间隔 15 min
                    alarmInterval = 900000;
                }
            }else {
                if (isScreenOn) {//屏幕亮起，保持间隔 2 min
                    alarmInterval = 120000;
                } else {//屏幕灭了，保持间隔 5 min
                    alarmInterval = 300000;
                }
            }
        }
    }

    private void scheduleAlarmIfDue(Context c) {
        // Throttle: calls at 0 s and 30 s schedule once, and a call at 61 s schedules again.
        if (System.currentTimeMillis() - lastAlarmTime > 60 * 1000) {
            scheduleAlarm(c);
        }
    }

    private void scheduleAlarm(Context c) {

        // The timestamp is taken before scheduling, so the throttle counts from the attempt even
        // if setting the alarm fails.
        lastAlarmTime = System.currentTimeMillis();
        updateAlarmInterval(c);
        setAlarm(c, System.currentTimeMillis() + alarmInterval);
    }

    /**
     * The second argument is an absolute wall-clock trigger time in milliseconds, not a delay.
     */
    private void setAlarm(Context context, long interval) {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setClass(context, MonReceiver.class);
            intent.setAction("com.tencent.gallery.MON_ALARM_MAKE_ALIVE");
            // 先取消上一次的闹钟，再设置新的时间
            alarm.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            intent = new Intent();
            intent.setClass(context, MonReceiver.class);
            intent.setAction("com.tencent.gallery.MON_ALARM_MAKE_ALIVE");
            // RTC_WAKEUP wakes the device at the given time. The alarm fires once, and a later
            // keepAlive call schedules the next one.
            alarm.set(AlarmManager.RTC_WAKEUP, interval, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void keepAlive(Context context) {
        scheduleAlarmIfDue(context);
    }


}
