/*
 * Schedules three daily alarms, one at a random minute inside each of the morning, noon and
 * evening ranges from QuietHoursConfig, and receives their broadcasts.
 * scheduleDesktopNotifications stores each chosen minute as "HH:mm" and registers repeating
 * RTC_WAKEUP alarms that target this receiver. onReceive passes any non-empty action to
 * DesktopNotificationHelper.handleDesktopAction, but only once DeviceInfo2.hasAgreed() is true.
 */
package com.tencent.gallerymanager.notification.desktop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.cloudconfig.quiethours.QuietHoursConfig;
import com.tencent.gallerymanager.util.DeviceInfo2;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class DesktopNotificationReceiver extends BroadcastReceiver {

    /**
     * The three intents are otherwise identical, so these distinct request codes are what keep the
     * alarms as separate PendingIntents.
     */
    private static int requestCodeFirst = 11;
    private static int requestCodeSecond = 12;
    private static int requestCodeThird = 13;
    /**
     * One day (86,400,000 ms), the repeat interval for every alarm.
     */
    private static long dayInMillonSecond = 24 * 60 * 60 * 1000;

    /**
     * Picks a random time inside each configured range, stores it and schedules a daily alarm for it.
     */
    public static void scheduleDesktopNotifications() {
        PendingIntent pendingIntent = createPendingIntent(AppContextHolder.appContext, "com.tencent.gallerymanager.notification.desktop.action.ACTION_DESKTOP_NOTIFICATION", requestCodeFirst);
        PendingIntent pendingIntent_b = createPendingIntent(AppContextHolder.appContext, "com.tencent.gallerymanager.notification.desktop.action.ACTION_DESKTOP_NOTIFICATION", requestCodeSecond);
        PendingIntent pendingIntent_c = createPendingIntent(AppContextHolder.appContext, "com.tencent.gallerymanager.notification.desktop.action.ACTION_DESKTOP_NOTIFICATION", requestCodeThird);

        // If any PendingIntent could not be created, nothing is scheduled.
        if (pendingIntent == null || pendingIntent_b == null || pendingIntent_c == null)
            return;

        try {
            Random random = new Random();
            // Each range bound is read as "HH:mm" and placed on today's date. A bound without a
            // colon or with non-numeric parts throws, and the exception is caught below.
            String timec[] =  QuietHoursConfig.getMorningBeginTime().split(":");
            Calendar calendarc = Calendar.getInstance();
            calendarc.setTimeInMillis(System.currentTimeMillis());
            calendarc.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timec[0]));
            calendarc.set(Calendar.MINUTE, Integer.valueOf(timec[1]));
            calendarc.set(Calendar.SECOND, 0);
            calendarc.set(Calendar.MILLISECOND, 0);
            String timec2[] =  QuietHoursConfig.getMorningEndTime().split(":");
            Calendar calendarc2 = Calendar.getInstance();
            calendarc2.setTimeInMillis(System.currentTimeMillis());
            calendarc2.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timec2[0]));
            calendarc2.set(Calendar.MINUTE, Integer.valueOf(timec2[1]));
            calendarc2.set(Calendar.SECOND, 0);
            calendarc2.set(Calendar.MILLISECOND, 0);
            // Example: 08:00 to 10:00 gives 7,200,000 ms. nextInt then picks an offset below
            // 7,140,000, so the chosen time falls at least a minute before the end; an offset of
            // 3,000,000 gives 08:50. An end less than a minute after the start makes nextInt
            // throw.
            int timecDiff =(int)(calendarc2.getTimeInMillis() - calendarc.getTimeInMillis());
            int timecDiffRandom = random.nextInt(timecDiff - 60 * 1000);
            calendarc.setTimeInMillis(calendarc.getTimeInMillis() + timecDiffRandom);
            // Stored as "HH:mm" (9:05 becomes "09:05"), the form QuietHoursConfig compares with.
            String cString = String.format(Locale.US, "%02d:%02d", calendarc.get(Calendar.HOUR_OF_DAY), calendarc.get(Calendar.MINUTE));
            QuietHoursConfig.saveTime("C_D_N_N_R_T_N", cString);
            String timeb[] =  QuietHoursConfig.getNoonBeginTime().split(":");
            Calendar calendarb = Calendar.getInstance();
            calendarb.setTimeInMillis(System.currentTimeMillis());
            calendarb.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeb[0]));
            calendarb.set(Calendar.MINUTE, Integer.valueOf(timeb[1]));
            calendarb.set(Calendar.SECOND, 0);
            calendarb.set(Calendar.MILLISECOND, 0);
            String timeb2[] =  QuietHoursConfig.getNoonEndTime().split(":");
            Calendar calendarb2 = Calendar.getInstance();
            calendarb2.setTimeInMillis(System.currentTimeMillis());
            calendarb2.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeb2[0]));
            calendarb2.set(Calendar.MINUTE, Integer.valueOf(timeb2[1]));
            calendarb2.set(Calendar.SECOND, 0);
            calendarb2.set(Calendar.MILLISECOND, 0);

            // Same steps for the noon range, saved under its own key.
            int timebDiff =(int)(calendarb2.getTimeInMillis() - calendarb.getTimeInMillis());
            int timebDiffRandom = random.nextInt(timebDiff - 60 * 1000);
            calendarb.setTimeInMillis(calendarb.getTimeInMillis() + timebDiffRandom);
            String bString = String.format(Locale.US, "%02d:%02d", calendarb.get(Calendar.HOUR_OF_DAY), calendarb.get(Calendar.MINUTE));
            QuietHoursConfig.saveTime("C_D_N_C_R_T_N", bString);
            String timea[] =  QuietHoursConfig.getEveningBeginTime().split(":");
            Calendar calendara = Calendar.getInstance();
            calendara.setTimeInMillis(System.currentTimeMillis());
            calendara.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timea[0]));
            calendara.set(Calendar.MINUTE, Integer.valueOf(timea[1]));
            calendara.set(Calendar.SECOND, 0);
            calendara.set(Calendar.MILLISECOND, 0);
            String timea2[] =  QuietHoursConfig.getEveningEndTime().split(":");
            Calendar calendara2 = Calendar.getInstance();
            calendara2.setTimeInMillis(System.currentTimeMillis());
            calendara2.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timea2[0]));
            calendara2.set(Calendar.MINUTE, Integer.valueOf(timea2[1]));
            calendara2.set(Calendar.SECOND, 0);
            calendara2.set(Calendar.MILLISECOND, 0);

            // Same steps for the evening range. Because all three alarms are registered only after
            // this point, a failure in any range leaves all three unscheduled.
            int timeaDiff =(int)(calendara2.getTimeInMillis() - calendara.getTimeInMillis());
            int timeaDiffRandom = random.nextInt(timeaDiff - 60 * 1000);
            calendara.setTimeInMillis(calendara.getTimeInMillis() + timeaDiffRandom);
            String aString = String.format(Locale.US, "%02d:%02d", calendara.get(Calendar.HOUR_OF_DAY), calendara.get(Calendar.MINUTE));
            QuietHoursConfig.saveTime("C_D_N_B_R_T_N", aString);
            AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Each alarm fires 30 seconds after its chosen minute and repeats every day. A time
            // that has already passed today fires right away, as AlarmManager does for past
            // trigger times.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarc.getTimeInMillis()+ 30 * 1000, dayInMillonSecond, pendingIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarb.getTimeInMillis()+ 30 * 1000, dayInMillonSecond, pendingIntent_b);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendara.getTimeInMillis()+ 30 * 1000, dayInMillonSecond, pendingIntent_c);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and intent
     * before creating a new one, so scheduling again replaces the earlier alarms' intents.
     */
    private static PendingIntent createPendingIntent(Context context, String action, int requestCode) {
        Intent i = new Intent();
        i.setClass(context, DesktopNotificationReceiver.class);
        i.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;

        String x = "DesktopNotificationReceiver  onReceive(): "+action;
        // Nothing runs until the user has agreed, and the action is passed on without checking its
        // value.
        if (DeviceInfo2.hasAgreed()) {
            DesktopNotificationHelper.handleDesktopAction(context, action);
        }
    }
}
