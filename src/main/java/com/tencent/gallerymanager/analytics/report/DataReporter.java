/*
 * Coordinates periodic data reporting. report records a flag key through ReportFacade, commits it
 * and enqueues a ReportWorker job. scheduleAlarm arms a repeating AlarmManager alarm that
 * broadcasts to AlarmReceiver, and startJobScheduler offers a JobScheduler path. The preference
 * value stored under S_U_A_L links them: report with flag 2 writes the current time into it, and
 * scheduleAlarm reads it to place the next alarm. Flags 5, 6, 7 and 11 are reported only when
 * UserInfoUploader says an upload is due.
 */
package com.tencent.gallerymanager.analytics.report;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.report.log.UserInfoUploader;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.receiver.AlarmReceiver;
import com.tencent.gallerymanager.service.JobSchedulerService;
import com.tencent.gallerymanager.service.ReportWorker;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 数据上报门面。
 */
public class DataReporter {

    /**
     * Created once, under the class lock in getInstance.
     */
    private volatile static DataReporter instance;

    /**
     * Takes the class lock on every call, so creation and setup happen at most once even when
     * several threads make the first call together.
     */
    public static DataReporter getInstance() {
        synchronized (DataReporter.class) {
            if (null == instance) {
                instance = new DataReporter();
                instance.setup();
            }
        }
        return instance;
    }

    private void setup() {

    }

    /**
     * Builds a broadcast PendingIntent aimed at AlarmReceiver, with the given action and request
     * code 0. FLAG_CANCEL_CURRENT cancels any existing matching intent first, so each scheduling
     * pass carries a fresh one.
     */
    private PendingIntent createAlarmIntent(Context context, String action) {
        Intent intent = new Intent();
        intent.setClass(context, AlarmReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void report(int reportFlag) {
        StringBuilder sb = new StringBuilder("dataReport test");
        sb.append(" reportFlag = ").append(reportFlag);

        // Flag 2 stamps the last-report time that scheduleAlarm reads. Flags 11, 5, 6 and 7 return
        // without reporting unless an upload is due. Every other flag goes straight to reporting.
        switch (reportFlag){
            case 2:
                PrefStore.getInstance().putLongValue("S_U_A_L", System.currentTimeMillis());
                break;
            case 11:
            case 5:
            case 6:
            case 7:
                if(!UserInfoUploader.isUploadDue()){
                    return;
                }
                break;
        }

        StringBuilder sb2 = new StringBuilder("dataReport do");
        sb2.append(" reportFlag = ").append(reportFlag);

        // Tracks whether the flag key was already committed, so the catch block does not add it a
        // second time when the failure came from the worker enqueue.
        boolean flagCommitted = false;
        try {
            // The flag key depends on both the flag and whether this is a new install, and it is
            // committed before the worker job is enqueued.
            ReportFacade.addParamValues(81294, ReportKeys.buildFlagKey(reportFlag, VersionStateHelper.isNewInstall()));
            ReportFacade.commit();
            flagCommitted = true;
            ReportWorker.enqueue(reportFlag);
        } catch (Exception e) {
            // On failure the flag key is recorded if not yet committed, and an error entry
            // carrying the exception message is committed.
            BeaconReporter.reportCommonResult("ReportService", "start", 0, e.toString());
            if (!flagCommitted) {
                ReportFacade.addParamValues(81294, ReportKeys.buildFlagKey(reportFlag, VersionStateHelper.isNewInstall()));
            }
            // The error entry puts the exception message after the data## prefix; a null message
            // becomes data##null through string concatenation.
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(34, 1, "data##" + e.getMessage()));
            ReportFacade.commit();
        }
    }

    /**
     * Schedules the job through JobSchedulerService with the application context; any exception is
     * printed and swallowed.
     */
    public void startJobScheduler() {
        try {
            JobSchedulerService.schedule(AppContextHolder.appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleAlarm() {
        // Defaults to 0 when no report has been stamped, which puts lastTime + interval in the
        // past, so the alarm starts 5 seconds from now.
        long lastTime = PrefStore.getInstance().getLong("S_U_A_L", 0L);
        PendingIntent pendingIntent = createAlarmIntent(AppContextHolder.appContext, "com.tencent.gallerymanager.action.ALARM_NETWORK_SOFTWARE_REPORT");
        if (null == pendingIntent) {
            return;
        }

        // The same value serves as the offset for the first run and as the repeat period of the
        // alarm.
        long interval = UserInfoUploader.getRandomInterval();
        long currentTime = System.currentTimeMillis();
        // Example: lastTime 1,000,000 and interval 3,600,000 give 4,600,000. If now is 5,000,000
        // the alarm begins at 5,005,000; if now is earlier, it begins at 4,600,000.
        long lastExecuteBeforeTime = lastTime + interval;

        StringBuilder sb1 = new StringBuilder();
        sb1.append("lastTime=").append(lastTime);

        // 已错过下次执行时间则 5 秒后开始
        long beginTime = lastExecuteBeforeTime < currentTime ? currentTime + 5000 : lastExecuteBeforeTime;

        try {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("now=").append(currentTime);
            sb2.append(" beginTime=").append(beginTime);
            sb2.append(" interval=").append(interval);
            AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts wall-clock time and wakes the device. A failure here is caught, so
            // the one-shot alarm below is still attempted.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, beginTime,interval,pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 允许在 Doze 模式下触发
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Draws its own random interval from lastTime, independent of the beginTime used by
            // the repeating alarm.
            long triggerTime = lastTime + UserInfoUploader.getRandomInterval();
            try {
                AlarmManager alarmManager = (AlarmManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime,pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
