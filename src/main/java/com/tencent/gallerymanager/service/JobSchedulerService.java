package com.tencent.gallerymanager.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * A periodic system job (about once a day, on any network) that starts a data-report pass
 * through ReportWorker, so the daily report also runs when the report alarm is not delivered.
 */
public class JobSchedulerService extends JobService {
    static final int JOB_ID = 0x5e9;
    private static final long PERIOD_MS = 24L * 60 * 60 * 1000;

    /** Schedules the job once; an existing schedule is kept. */
    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null || scheduler.getPendingJob(JOB_ID) != null) {
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobSchedulerService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(PERIOD_MS)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ReportWorker.enqueue(0);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
