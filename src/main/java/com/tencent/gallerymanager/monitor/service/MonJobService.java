/*
 * Runs scheduled jobs that start MonService. Job id 2 and job id 3 each start it with their own
 * action string, and any other id is only logged. The job counts as finished as soon as the start
 * request is made.
 */
package com.tencent.gallerymanager.monitor.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.wscl.base.log.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MonJobService extends JobService {

    private final static String logTag = MonJobService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the shared application context only when nothing has set it yet, so code reached
        // from the job can rely on it.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = getApplicationContext();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info(logTag, "ALIVE_CHECK: Job started " + params.getJobId());

        if (params.getJobId() == 2) {
            Logger.info(logTag, "ALIVE_CHECK: Job params.getJobId() == JOB_ID_MAKE_ALIVE MonService.startService(this);");
            MonService.startMonServiceWithType(this, "com.tencent.gallery.MON_JOB_MAKE_ALIVE");
        } else if (params.getJobId() == 3) {
            Logger.info(logTag, "ALIVE_CHECK: Job params.getJobId() == MON_JOB_CHANGE_WALL_PAPER");
            MonService.startMonServiceWithType(this, "com.tencent.gallery.MON_JOB_CHANGE_WALL_PAPER");
        }
        // Returning false tells JobScheduler the work is already done, so jobFinished is never
        // called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that is stopped.
        return false;
    }
}
