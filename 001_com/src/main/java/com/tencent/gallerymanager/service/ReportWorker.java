package com.tencent.gallerymanager.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * Runs a data-report pass in the background: the work starts ReportService with the report flag
 * as its "upLoadReportInService" extra, the way the callers used to start it themselves.
 */
public class ReportWorker extends Worker {
    static final String KEY_FLAG = "upLoadReportInService";

    public ReportWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(int flag) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ReportWorker.class)
                .setInputData(new Data.Builder().putInt(KEY_FLAG, flag).build())
                .build();
        WorkManager.getInstance(AppContextHolder.appContext).enqueue(request);
    }

    public static void schedule(int flag) {
        enqueue(flag);
    }

    public static void startWork(int flag) {
        enqueue(flag);
    }

    @NonNull
    @Override
    public Result doWork() {
        Intent intent = new Intent(getApplicationContext(), ReportService.class);
        intent.putExtra(KEY_FLAG, getInputData().getInt(KEY_FLAG, 0));
        try {
            getApplicationContext().startService(intent);
            return Result.success();
        } catch (IllegalStateException e) {
            // The system refused a background service start; WorkManager tries again later.
            return Result.retry();
        }
    }
}
